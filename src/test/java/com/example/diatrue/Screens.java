package com.example.diatrue;

import android.app.Activity;
import android.widget.EditText;

import com.example.host.AppHost;
import com.example.host.UsbBox;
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

    /** A new install with the USB box plugged in, logged in as a user: the main screen, unlocked. */
    public static MainActivity loginWithBox() {
        AppHost.prepare();
        UsbBox box = UsbBox.plugIn();
        MainActivity main = (MainActivity) typePassword(AppHost.launch(), OgiStoreParams.m_sNeedPSW);
        box.settle();
        return main;
    }

    /** Logged in with the box, Settings opened from the main screen, then the admin login: Settings with the admin part. */
    public static Activity loginAsAdmin() {
        Activity settings = AppHost.tap(loginWithBox(), R.id.btnSettings);
        Activity admin = AppHost.tap(settings, R.id.btnSetLogin);
        ((EditText) admin.findViewById(R.id.editTextPSW)).setText(OgiStoreParams.m_sNeedPSW2);
        return AppHost.tap(admin, "OK");
    }
}
