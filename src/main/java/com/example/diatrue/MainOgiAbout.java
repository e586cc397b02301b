/*
 * Shows the about screen in full screen with the action bar hidden. onCreate reads the app name
 * from resources and loads the stored user parameters once. onStart uses those parameters to
 * choose normal or reverse portrait orientation. The back button starts MainActivity. The browser
 * button opens whatever URL is stored as the tapped view's tag.
 */
package com.example.diatrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.example.ogivitlib3.OgiStoreParams;

//------------------------------------------
// Shows about message :)
//------------------------------------------
public class MainOgiAbout extends AppCompatActivity
{
    String m_sLog = "VLG-OgiAbout";
    String m_sAppName = "";
    OgiStoreParams m_Params = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // remove title and notification bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main_ogi_about);
        ActionBar actBar = getSupportActionBar();
        actBar.hide();

        // Read from the app_name string resource.
        m_sAppName  = getResources().getString(R.string.app_name);
        m_Params = new OgiStoreParams(this);
        m_Params.getOrCreateDataDir();
        // Parameters are loaded only here, so each onStart uses the values as they stood when this
        // activity was created.
        m_Params.loadUserParams();
    }
    //-------------------
    // OnStart
    //-------------------
    @Override
    public void onStart()
    {
        super.onStart();

        if ( m_Params.isReversePortraitScreen() ) {
            this.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
        } else
        {
            this.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
    }

    public void onClickToBack(View i_VW)
    {
        // Starts MainActivity through a new intent instead of finishing this activity.
        Intent obIntentMain = new Intent(this, MainActivity.class);
        startActivity(obIntentMain);
    }

    // -- Opens default browser to show the URL held in the view's tag
    public void onClickOpenBrowser(View i_VW)
    {
        // The tag is cast to String, so a view whose tag holds another type fails here with a
        // ClassCastException.
        String sURL = (String)i_VW.getTag();

        Intent obIntent = new Intent();
        obIntent.setAction(Intent.ACTION_VIEW);
        // CATEGORY_BROWSABLE limits the match to activities that accept browsable links. If none
        // can handle the URI, startActivity throws ActivityNotFoundException.
        obIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        obIntent.setData(Uri.parse(sURL));

        startActivity(obIntent);
    }
}  // end class
