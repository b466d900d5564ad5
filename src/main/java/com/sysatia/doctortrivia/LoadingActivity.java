/*
 * Splash screen that bounces the logo and then tries an automatic login from values saved in
 * SecurePrefManager. After 2100 ms it reads "is_auto_login_by_facebook": if true it logs in with
 * the stored Facebook id, otherwise it waits 1800 ms more and logs in with the stored user name
 * and password. On success both paths save the login prefs again and set result code 1350 with the
 * user before finishing. On denial or error the activity finishes without setting a result.
 */
package com.sysatia.doctortrivia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.sysatia.latteforandroid.datalatte.Session;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnSessionListener;
import com.sysatia.latteforandroid.utils.LatteLog;
import com.sysatia.user.UserActivity;
import com.dalnonor.secureprefmanager.SecurePrefManager;

public class LoadingActivity extends AppCompatActivity {

    private ImageView logo;
    private boolean isUpdateAvailable;


    public boolean isUpdateAvailable() {
        return isUpdateAvailable;
    }

    public void setUpdateAvailable(boolean isUpdateAvailable) {
        this.isUpdateAvailable = isUpdateAvailable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        logo = (ImageView)findViewById(R.id.logo);
        animViews();
        // Debug logging is turned on before any Session call runs.
        LatteLog.setDebuggable(true);
        Handler handler = new Handler();
        // The timing chain: prefs are first read 2100 ms after onCreate, and the password path
        // adds 1800 ms, so its login starts about 3900 ms after launch.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {

                        // The false default sends a device with no saved flag down the
                        // user-name/password path.
                        boolean loginByFacebook = SecurePrefManager.with(getApplicationContext())
                                .get("is_auto_login_by_facebook")
                                .defaultValue(false).go();

                        if(loginByFacebook){
                            // A missing id defaults to an empty string and is still passed to the
                            // login call.
                            String fbID = SecurePrefManager.with(getApplicationContext())
                                    .get("facebook_id")
                                    .defaultValue("").go();

                            loginByFacebookID(fbID);
                        }else{
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Missing credentials default to empty strings, and login is
                                    // still attempted with them.
                                    String userName = SecurePrefManager.with(getApplicationContext())
                                            .get("user_name")
                                            .defaultValue("").go();
                                    String userPassword = SecurePrefManager.with(getApplicationContext())
                                            .get("user_password")
                                            .defaultValue("").go();
                                    login(userName,userPassword);
                                }
                            }, 1800);
                        }

                    }
                }, 2100);
    }

    /**
     * Re-saves the auto-login flags and the id on success, so the next launch takes the Facebook
     * path again.
     */
    private void loginByFacebookID(final String facebookID) {
        Session.loginByFacebookID(this, facebookID, new OnSessionListener() {
            @Override
            public void onSuccess(final User user) {
                SecurePrefManager.with(getApplicationContext())
                        .set("is_auto_login")
                        .value(true)
                        .go();

                SecurePrefManager.with(getApplicationContext())
                        .set("is_auto_login_by_facebook")
                        .value(true)
                        .go();

                SecurePrefManager.with(getApplicationContext())
                        .set("facebook_id")
                        .value(facebookID)
                        .go();

                // The intent only carries the result extras back to the caller; UserActivity is
                // named as its component, but it is not started here.
                setResult(1350, new Intent(getApplicationContext(), UserActivity.class)
                        .putExtra("user", user)
                        .putExtra("first_time", false)
                        .putExtra("fromLoading", true));
                finish();
            }

            @Override
            public void onDenied(String response) {
                // Denied and error results finish without setResult, so the caller gets the
                // default RESULT_CANCELED.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }

    private void animViews() {
        Animation animBounce = AnimationUtils.loadAnimation(this, R.anim.bounce);

        logo.startAnimation(animBounce);


    }

    /**
     * Here the success work runs inside runOnUiThread, while onDenied and onError call finish
     * directly from the listener.
     */
    private void login(final String userName, final String userPassword){
        Session.login(this, new User(userName,userPassword), new OnSessionListener() {
            @Override
            public void onSuccess(final User user) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user name and password are saved only after a successful login, so
                        // the next launch's password branch reads back values that worked.
                        SecurePrefManager.with(getApplicationContext())
                                .set("is_auto_login")
                                .value(true)
                                .go();
                        SecurePrefManager.with(getApplicationContext())
                                .set("user_name")
                                .value(userName)
                                .go();

                        SecurePrefManager.with(getApplicationContext())
                                .set("user_password")
                                .value(userPassword)
                                .go();

                        setResult(1350, new Intent(getApplicationContext(), UserActivity.class)
                                .putExtra("user", user)
                                .putExtra("first_time", false)
                                .putExtra("fromLoading", true));
                        finish();
                    }
                });
            }

            @Override
            public void onDenied(String response) {
                finish();
            }

            @Override
            public void onError(String error) {
                finish();
            }
        });
    }

}
