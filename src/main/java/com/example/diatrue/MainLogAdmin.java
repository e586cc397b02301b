/*
 * Gates the admin settings screen behind a password. onCreate builds a full-screen layout with the
 * action bar hidden, creates the utility and parameter-store helpers, makes sure the data
 * directory exists, and then loads the stored user parameters. onStart applies the screen
 * orientation and the password masking mode from those parameters. The password button checks the
 * typed text against OgiStoreParams.m_sNeedPSW2 and, on a match, stores it and opens MainSettings
 * with an admin extra. onClickItemToSet opens MainSettings with no check and no extra.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiAppUtils;
import com.example.ogivitlib3.OgiStoreParams;

public class MainLogAdmin extends AppCompatActivity
{
    String m_sLog = "VLG-LogAdmin";
    EditText m_edPassword = null;
    OgiAppUtils m_AU = null;
    OgiStoreParams m_Params = null;
    /**
     * Copy of the stored m_sSetPSW value, filled by loadParams. It stays empty until onCreate
     * calls loadParams.
     */
    String m_sAdminPSW = "";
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

        // Window features must be requested before content is added, so requestWindowFeature has
        // to run before setContentView or Android throws.
        setContentView(R.layout.activity_main_log_admin);

        ActionBar actBar = getSupportActionBar();
        actBar.hide();

        m_edPassword =  (EditText) findViewById(R.id.editTextPSW);
        m_AU = new OgiAppUtils(this);
        m_Params = new OgiStoreParams(this);
        // The data directory is ensured before loadParams reads the stored parameters from it.
        m_Params.getOrCreateDataDir();
        loadParams();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Orientation and masking are re-read on every onStart, so a change made in MainSettings
        // takes effect when the user comes back.
        if ( m_Params.isReversePortraitScreen() ) {
            this.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
        } else
        {
            this.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }

        // Set PSW Type
        boolean bShowPSW = m_Params.isShowPassword();
        // HideReturnsTransformationMethod shows the typed characters in plain text, while
        // PasswordTransformationMethod replaces them with dots.
        if ( bShowPSW ) {
            m_edPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            m_edPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public void onClickItemToSet(View i_VW)
    {
        Intent obIntentSet = new Intent(this, MainSettings.class);
        startActivity(obIntentSet);
    }

    public void onBtnSetingPSW(View i_VW)
    {
        String sGetPsw = m_edPassword.getText().toString();
        // The match ignores case, so typing "Abc" is accepted when the required value is "aBC".
        boolean bEq = sGetPsw.equalsIgnoreCase( OgiStoreParams.m_sNeedPSW2 );
        Log.i(m_sLog, "071: onBtnSetingPSW, Eq=" + bEq );
        boolean bIsShowJustMsg = false;

        // On a mismatch the method only shows a toast and returns, so nothing is saved and no
        // screen opens.
        if ( bEq == false ) {
            m_AU.showToast("Admin Password is incorrect", bIsShowJustMsg);
            return;
        }

        m_AU.showToast("You can change Admin Settings", bIsShowJustMsg); // show message

        // -- Save Pass
        saveParams( sGetPsw );

        // Unlike onClickItemToSet, this launch carries the "ADMIN_OPTIONS" value under the key
        // OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID.
        Intent obIntentSet = new Intent(this, MainSettings.class);
        obIntentSet.putExtra(OgiAppUtils.m_sEXTRA_MSG_IMAGE_ID,"ADMIN_OPTIONS");
        startActivity(obIntentSet);
    }

    /**
     * Sets the shared field first, so the new password is already in m_Params when
     * updateUserParams runs.
     */
    public void saveParams( String i_sPSW )
    {
        m_Params.m_sSetPSW = i_sPSW;

        m_Params.updateUserParams();
    }

    /**
     * Reloads the user parameters and reports whether the stored admin password matches
     * m_sNeedPSW2, ignoring case. onCreate discards the returned result.
     */
    public boolean loadParams()
    {
        boolean bRet = false;

        m_Params.loadUserParams();
        m_sAdminPSW = m_Params.m_sSetPSW;

        bRet = m_sAdminPSW.equalsIgnoreCase( OgiStoreParams.m_sNeedPSW2 );
        return bRet;
    }
}
