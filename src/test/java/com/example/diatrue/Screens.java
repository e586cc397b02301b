package com.example.diatrue;

import android.app.Activity;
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
}
