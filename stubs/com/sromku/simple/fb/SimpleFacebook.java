/*
 * Stand-in for the Simple Facebook sign-in library (com.sromku.simple.fb). Facebook is a sign-in
 * service not reachable here, so this stand-in signs in with the one account given to it on this
 * machine through giveAccount by whoever plays the user; with none given, login reports onFail.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.ArrayList;
import java.util.Arrays;

public class SimpleFacebook {
    private static final SimpleFacebook INSTANCE = new SimpleFacebook();
    private static SimpleFacebookConfiguration configuration;
    private static Profile account;
    private static String accountToken;
    private Profile signedIn;

    /** The Facebook account the user signs in with on this device, or null id for none. */
    public static void giveAccount(String id, String firstName, String email, String pictureUrl, String accessToken) {
        account = id == null ? null : new Profile(id, firstName, email, pictureUrl);
        accountToken = accessToken;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return INSTANCE;
    }

    public static void setConfiguration(SimpleFacebookConfiguration config) {
        configuration = config;
    }

    public void login(OnLoginListener listener) {
        if (configuration == null) {
            listener.onFail("SimpleFacebook is not configured");
        } else if (account == null) {
            listener.onFail("No Facebook account is given on this device");
        } else {
            signedIn = account;
            listener.onLogin(accountToken, new ArrayList<>(Arrays.asList(configuration.permissions)), new ArrayList<Permission>());
        }
    }

    public void getProfile(Profile.Properties properties, OnProfileListener listener) {
        if (signedIn == null) listener.onFail("Not logged in");
        else listener.onComplete(signedIn.with(properties));
    }

    /** The sign-in opens no other screen, so there is no result to take. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
