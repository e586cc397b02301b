/*
 * Login screen that skips itself once a matching password has been stored. Each onStart reloads
 * the user parameters. If the stored m_sPSW equals OgiStoreParams.m_sNeedPSW, ignoring case, it
 * launches MainActivity with CLEAR_TOP and NEW_TASK. Otherwise the user types a password, and
 * onBtnPassword checks it, saves it through m_Params so the next onStart forwards automatically,
 * and opens MainActivity. onLoginToMain opens MainActivity with no password check at all.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiStoreParams;

public class MainLogin extends AppCompatActivity
{
    String m_sLog = "VLG-Login";
    EditText m_edPassword = null;
    OgiAppUtils m_AU = null;
    OgiStoreParams m_Params = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // To Hide Top Menu
        {
            // remove title
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // remove notification bar
            this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }

        setContentView(R.layout.activity_main_login);

        ActionBar actBar = getSupportActionBar();
        actBar.hide();

        m_edPassword =  (EditText) findViewById(R.id.editTextPSW);
        m_AU = new OgiAppUtils(this);
        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Load Params
        boolean bIsLog = loadParams();
        if ( bIsLog ) {
            Intent obIntentMain = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes any activities above an existing MainActivity in the task.
            // startActivity does not end this method, so the orientation below is still applied.
            obIntentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            obIntentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(obIntentMain);
        }

        if ( m_Params.isReversePortraitScreen() ) {
            this.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
        } else
        {
            this.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    // Regular log in
    public void onLoginToMain( View i_VW )
    {
        // Uses the same flags as the automatic forward in onStart, but nothing is read from or
        // checked against the stored parameters.
        Log.i(m_sLog,"onLoginToMain");
        Intent obIntentMain = new Intent(this, MainActivity.class);
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        obIntentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(obIntentMain);
    }

    public void onBtnPassword(View i_VW)
    {
        String sGetPsw = m_edPassword.getText().toString();
        // This is the user password m_sNeedPSW, which is separate from the admin password
        // m_sNeedPSW2 used in MainLogAdmin. The match ignores case.
        boolean bEq = sGetPsw.equalsIgnoreCase( OgiStoreParams.m_sNeedPSW );
        Log.i(m_sLog, "onBtnPassword, Eq=" + bEq );
        boolean bIsShowJustMsg = false;

        // A wrong entry only shows a toast; nothing is stored and no screen opens.
        if ( bEq == false ) {
            m_AU.showToast("User Password is incorrect", bIsShowJustMsg);
            return;
        }

        m_AU.showToast("Your Login is OK", bIsShowJustMsg); // show message

        // -- Save Pass
        saveParams( sGetPsw );

        // This launch adds no flags, unlike the other two launches of MainActivity.
        Intent obIntentMain = new Intent(this, MainActivity.class);
        startActivity(obIntentMain);
    }

    /**
     * Writes the accepted text into m_sPSW before updateUserParams, so that the next loadParams
     * call matches and onStart forwards straight to MainActivity.
     */
    public void saveParams( String i_sPSW )
    {
        m_Params.m_sPSW = i_sPSW;

        m_Params.updateUserParams();
    }

    /**
     * Reloads the user parameters and returns true only when the stored m_sPSW equals m_sNeedPSW,
     * ignoring case.
     */
    public boolean loadParams()
    {
        boolean bRet = false;

        m_Params.loadUserParams();
        String sLoadPSW = m_Params.m_sPSW;

        bRet = sLoadPSW.equalsIgnoreCase( OgiStoreParams.m_sNeedPSW );
        return bRet;
    }
}
