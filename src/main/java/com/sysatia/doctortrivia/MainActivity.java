/*
 * Entry screen that offers four ways in: Facebook sign-in, email registration, plain login and
 * sign-up without email. It also drives app start-up. On creation it launches a splash screen.
 * When a child returns result code 350, it sets up encrypted preferences and, if the stored
 * auto-login flag is set, launches a loading screen. The Intent that screen returns with 1350 is
 * itself launched expecting 200, which closes this screen. Facebook sign-in runs as a chain of
 * callbacks: login stores the token, the profile fetch checks whether the Facebook id is known,
 * and the user is then logged in or registered before the user screen opens. Results 1 and 2 carry
 * an Intent that is started as is.
 */
package com.sysatia.doctortrivia;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatia.latteforandroid.datalatte.Session;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnSessionListener;
import com.sysatia.latteforandroid.interfaces.OnSignInValidatorListener;
import com.sysatia.latteforandroid.interfaces.OnUserRegistered;
import com.sysatia.user.LoginActivity;
import com.sysatia.user.SignUpActivity;
import com.sysatia.user.UserActivity;
import com.dalnonor.secureprefmanager.SecurePrefManager;
import com.dalnonor.secureprefmanager.SecurePrefManagerInit;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class MainActivity extends AppCompatActivity {

    private FancyButton btFacebookLogin, btEmailLogin, btSimpleLogin, btWithoutEmail;
    /**
     * Most recent progress dialog; each showIndeterminateDialog call replaces it, so dimissDialog
     * only closes the latest one.
     */
    private MaterialDialog mDialog;
    /**
     * Copy of the stored is_auto_login flag, read after a child returns result code 350; false
     * until then.
     */
    private boolean autoLogin;

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btFacebookLogin = (FancyButton) findViewById(R.id.btFacebookLogin);
        btFacebookLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signWithFacebook();
            }
        });

        btEmailLogin = (FancyButton) findViewById(R.id.btEmailLogin);
        btEmailLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request codes are never checked in onActivityResult, only result codes;
                // RegisterWithEmailActivity answers with result code 2, which onActivityResult
                // turns into startActivity of the returned Intent.
                startActivityForResult(new Intent(getApplicationContext(), RegisterWithEmailActivity.class), 2);
            }
        });

        btSimpleLogin = (FancyButton) findViewById(R.id.btSimpleLogin);
        btSimpleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If this screen returns result code 1, onActivityResult starts the Intent it
                // hands back; the request code 1 itself is not read.
                startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), 1);
            }
        });

        btWithoutEmail = (FancyButton) findViewById(R.id.btWithoutEmail);
        btWithoutEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), SignUpActivity.class), 2);
            }
        });

        // The request code 350 is not read back; the branch keyed on result code 350 in
        // onActivityResult is where encrypted preferences are initialised and auto-login is
        // decided.
        startActivityForResult(new Intent(this, SplashScreenActivity.class), 350);
    }

    /**
     * Logs, for each signing certificate of this package, a Base64 string of its SHA digest. Both
     * exceptions are caught and ignored, so on failure nothing is logged.
     */
    public void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.sysatia.doctortrivia",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest per signature keeps each logged hash independent of the earlier
                // ones.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("HASH KEY:",
                        Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }

    //******************************************************************************************************************
    //*********   LOGIN FACEBOOK METHODS   ***************************************************************************** START
    //******************************************************************************************************************

    /**
     * Facade for the Facebook API, obtained in {@link #onResume()}.
     */
    SimpleFacebook mSimpleFacebook;

    /**
     * Configures the Facebook facade with the app id, the namespace and the two requested
     * permissions, then starts login; all further work happens in onLogin. Failure, exception and
     * cancel do nothing, so the user stays on this screen.
     */
    private void signWithFacebook() {

        // Login listener
        final OnLoginListener onLoginListener = new OnLoginListener() {

            @Override
            public void onFail(String reason) {
            }

            @Override
            public void onException(Throwable throwable) {
            }

            @Override
            public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
                // Save the facebook token secure to the phone
                SecurePrefManager.with(getApplicationContext()).set("fb_access_token").value(accessToken).go();

                //Get profile
                PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
                // Asks for a 500 by 500 square profile picture; its value later becomes the urlPic
                // passed on to registration.
                pictureAttributes.setHeight(500);
                pictureAttributes.setWidth(500);
                pictureAttributes.setType(PictureAttributes.PictureType.SQUARE);

                // checkDataAvailable receives the id, first name, email and picture from this set
                // of requested fields.
                Profile.Properties properties = new Profile.Properties.Builder()
                        .add(Profile.Properties.ID)
                        .add(Profile.Properties.FIRST_NAME)
                        .add(Profile.Properties.COVER)
                        .add(Profile.Properties.WORK)
                        .add(Profile.Properties.EDUCATION)
                        .add(Profile.Properties.EMAIL)
                        .add(Profile.Properties.PICTURE,pictureAttributes)
                        .build();

                // Relies on mSimpleFacebook having been set in onResume; the profile callback
                // opens the progress dialog that checkDataAvailable later dismisses.
                mSimpleFacebook.getProfile(properties, new OnProfileListener() {
                    @Override
                    public void onComplete(final Profile response) {
                        super.onComplete(response);

                        //Check whether the Facebook account is already registered
                        showIndeterminateDialog("Conectando", "Por favor, espere...");

                        // The first name is passed in the user-name position.
                        checkDataAvailable(response.getId(), response.getFirstName(), response.getEmail(), response.getPicture());
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        };

        // Login
        Permission[] permissions = new Permission[]{
                Permission.USER_ABOUT_ME,
                Permission.EMAIL
        };

        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getResources().getString(R.string.facebook_app_id))
                .setNamespace(getResources().getString(R.string.facebook_namespace))
                .setPermissions(permissions)
                .build();

        // The configuration is set globally before each login, so every sign-in attempt uses the
        // current resource values.
        SimpleFacebook.setConfiguration(configuration);
        mSimpleFacebook.login(onLoginListener);
    }

    /**
     * Make login by facebookID
     * @param facebookID the Facebook user id
     */
    private void loginByFacebookID(final String facebookID) {
        // Login for a Facebook id the server already knows. On success, three encrypted
        // preferences are written before the user screen opens: is_auto_login and
        // is_auto_login_by_facebook set to true, and the id itself. The start-up branch of
        // onActivityResult later reads is_auto_login back.
        Session.loginByFacebookID(this, facebookID, new OnSessionListener() {
            @Override
            public void onSuccess(final User user) {
                dimissDialog();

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

                // first_time is false here, while both success paths in register pass true.
                startActivity(new Intent(getApplicationContext(), UserActivity.class)
                                .putExtra("user", user)
                                .putExtra("first_time", false)
                );
            }

            @Override
            public void onDenied(final String response) {
                // Denial and error both close the progress dialog and show an alert on the UI
                // thread; the server's denial text is shown as is.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimissDialog();
                        showAlertDialog("Acceso denegado", response);
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimissDialog();
                        showAlertDialog("Error", "Hubo un error al procesar la petición");
                    }
                });
            }
        });
    }

    /**
     * Make register by facebookID
     * @param email the user's email
     * @param userName the user's name
     * @param country the user's country
     * @param facebookID the Facebook user id
     * @param urlPic the profile picture url
     */
    private void register (final String email, final String userName, final String country, final String facebookID, final String urlPic){
        // Re-checks the id before registering, so an id the server already knows leads to a login
        // rather than a second registration. Unlike checkDataAvailable, this compares with
        // message.equals, so the message is expected to be non-null here.
        User.facebookIdExists(this, facebookID, new OnSignInValidatorListener() {
            @Override
            public void onDataAvailable(String message) {
                if(message.equals("FacebookExist")){
                    Session.loginByFacebookID(getApplicationContext(), facebookID, new OnSessionListener() {
                        @Override
                        public void onSuccess(final User user) {
                            dimissDialog();
                            if (user != null){
                                // Unlike loginByFacebookID, this path stores no auto-login
                                // preferences and marks the visit as first_time true; a null user
                                // just closes the dialog.
                                startActivity(new Intent(getApplicationContext(), UserActivity.class).putExtra("user", user).putExtra("first_time", true));
                            }
                        }

                        @Override
                        public void onDenied(String response) {
                            dimissDialog();
                            showAlertDialog("Error", "Acceso denegado para el usuario de Facebook");
                        }

                        @Override
                        public void onError(String error) {
                            dimissDialog();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAlertDialog("Error", "Hubo un error al iniciar con sesión con Facebook.");
                                }
                            });
                        }
                    });
                }else{
                    // The new User gets an empty fourth argument and the country, which
                    // checkDataAvailable, the only caller, always passes as an empty string.
                    User.register(getApplicationContext(), new User(facebookID, email, userName, "", urlPic, country), new OnUserRegistered() {
                        @Override
                        public void onSuccess(final User userData) {
                            dimissDialog();
                            if (userData != null) {
                                startActivity(new Intent(getApplicationContext(), UserActivity.class).putExtra("user", userData).putExtra("first_time", true));
                            }
                        }

                        @Override
                        public void onFailed(final String error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dimissDialog();
                                    // The server's failure text is shown to the user directly.
                                    showAlertDialog("DrTrivia", error);
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onFailed(String error) {
                // The error text goes to standard output, while the user sees only a generic
                // message.
                dimissDialog();
                System.out.println(error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog("Error", "Hubo un error al procesar la petición");
                    }
                });
            }
        });
    }

    /**
     * Check if data are available for auto login or register
     */
    private void checkDataAvailable(final String id, final String userName, final String email, final String urlPic){
        // First of two existence checks. The progress dialog shown after the profile fetch is
        // closed. Then, on the UI thread, a known id goes to loginByFacebookID, and an unknown one
        // gets a new "Registrando" dialog and a registration. Comparing with the constant first
        // tolerates a null message, which falls through to registration.
        User.facebookIdExists(this, id, new OnSignInValidatorListener() {
            @Override
            public void onDataAvailable(final String message) {
                dimissDialog();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if ("FacebookExist".equals(message)) {
                            loginByFacebookID(id);
                        } else {
                            showIndeterminateDialog("Registrando", "Un momento por favor...");
                            // No country is requested from the profile, so an empty string is
                            // sent.
                            register(email, userName, "", id, urlPic);
                        }
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimissDialog();
                        showAlertDialog("Error", "Hubo un error al procesar la petición");
                    }
                });
            }
        });
    }

    //******************************************************************************************************************
    //*********   LOGIN FACEBOOK METHODS   ******************************************************************************* END
    //******************************************************************************************************************

    // Calling a new SimpleFacebook object
    @Override
    public void onResume() {
        super.onResume();
        // Obtained on each resume; signWithFacebook and the result forwarding both use this field,
        // which stays null until the first resume.
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    /**
     * Closes the latest progress dialog, if any; any exception from dismiss is ignored.
     */
    private void dimissDialog(){
        try {
            if (mDialog != null) mDialog.dismiss();
        }catch (Exception e){}
    }

    /**
     * Non-cancelable spinner stored in mDialog; the user cannot close it, so every path that opens
     * it has to end in dimissDialog.
     */
    private void showIndeterminateDialog(String title, String content){
        mDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    /**
     * Alert dialogs are not stored, so dimissDialog never closes them; the user closes them with
     * the ACEPTAR button.
     */
    private void showAlertDialog(String title, String content){
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .cancelable(false)
                .positiveText("ACEPTAR")
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forward the result to the Facebook login handler
        if (mSimpleFacebook != null) mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        // Branches on the result code, not the request code. The standard RESULT_OK (-1) and
        // RESULT_CANCELED (0) match none of the branches, so a Facebook login result, or a screen
        // closed with Back, changes nothing here. Result code 200 closes this screen.
        if (resultCode == 200){
            finish();
        }else if (resultCode == 350){
            // SecurePrefManager is initialised with encryption in this branch, before the
            // is_auto_login read below.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    /**
                     * Initialization the encryption security
                     */
                    new SecurePrefManagerInit.Initializer(getApplicationContext())
                            .useEncryption(true)
                            .initialize();

                /*
                 * Read the stored auto login flag, false by default
                 */
                    setAutoLogin(
                            SecurePrefManager.with(getApplicationContext())
                                .get("is_auto_login")
                                .defaultValue(false)
                                .go()
                    );

                    // With auto-login on, a loading screen runs next; its 1350 result carries an
                    // Intent that the branch below handles.
                    if (isAutoLogin()) startActivityForResult(new Intent(getApplicationContext(), LoadingActivity.class), 1350);
                }
            });
        }else if (resultCode == 1350){
            // The Intent returned with 1350 is launched expecting 200, the code that finishes this
            // screen in the first branch.
            startActivityForResult(data, 200);
        }else if (resultCode == 1){
            // For results 1 and 2 the returned Intent is started directly, and this screen stays
            // underneath. For example, RegisterWithEmailActivity passes back, with code 2, the
            // Intent it got from SignUpActivity.
            startActivity(data);
        }else if (resultCode == 2){
            startActivity(data);
        }
    }
}
