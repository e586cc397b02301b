package com.example.diatrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.example.host.AppHost;
import com.example.ogivitlib3.OgiStoreParams;

/** Test steps a user takes through the screens. */
public class Screens {
    /** Types a password on the login screen and presses OK; returns the screen in front. */
    public static Activity typePassword(Activity i_Login, String i_sPassword) {
        ((EditText) i_Login.findViewById(R.id.editTextPSW)).setText(i_sPassword);
        return AppHost.tap(i_Login, "OK");
    }

    /** A new install started from the launcher, logged in as a user: the main screen. */
    public static MainActivity loginAsUser() {
        AppHost.prepare();
        return (MainActivity) typePassword(AppHost.launch(), OgiStoreParams.m_sNeedPSW);
    }

    /** Logged in as user, Settings opened from the main screen, then the admin login: Settings with the admin part. */
    public static Activity loginAsAdmin() {
        MainActivity main = loginAsUser();
        // Until the USB box stand-in lands the main screen is locked and onClickSettings refuses:
        // the host starts the intent that onClickSettings sends.
        Activity settings = AppHost.start(new Intent(main, MainSettings.class));
        Activity admin = AppHost.tap(settings, R.id.btnSetLogin);
        ((EditText) admin.findViewById(R.id.editTextPSW)).setText(OgiStoreParams.m_sNeedPSW2);
        return AppHost.tap(admin, "OK");
    }
}
