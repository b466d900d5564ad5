/*
 * Registers a new user from a user name, a repeated password and a country picked from a spinner,
 * starting from the register action in the toolbar menu. When the launching intent has extras, the
 * email extra (or an empty string) and the user name are checked together through
 * User.isDataForSignInAvailable, and register() builds the full User. With no extras, only the
 * user name is checked through User.isUserNameAvailable, and registerUserName() builds a User from
 * name, password and country. All paths share the mDialog progress dialog, which the callbacks
 * close before showing an alert or moving on. A successful registration returns result code 2 with
 * the User and a first_time flag, then finishes.
 */
package com.sysatia.user;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatia.doctortrivia.R;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnSignInValidatorListener;
import com.sysatia.latteforandroid.interfaces.OnUserNameAvailableListener;
import com.sysatia.latteforandroid.interfaces.OnUserRegistered;
import com.sysatia.latteforandroid.utils.LocaleUtils;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;

/**
 * Esta actividad es para registrar un nuevo usuario con nombre de usuario,
 * contraseña y país. Si se recibe un email, primero se valida que los datos
 * estén disponibles; si no, se valida solo el nombre de usuario.
 */

public class SignUpActivity extends AppCompatActivity {


    /**
     * Filled in the constructor, before onCreate. The spinner shows these entries in the same
     * order, so spinner.getSelectedIndex() indexes straight back into this list when the country
     * is read.
     */
    private ArrayList<String> countries;
    private MaterialSpinner spinner;
    private EditText lbUserNameReg, lbUserPassword, lbRepeatPassword, lbEmailReg;
    /**
     * Holds only the most recent progress dialog. Showing a new one overwrites the reference, so
     * dimissDialog closes just the latest one.
     */
    private MaterialDialog mDialog;

    public SignUpActivity(){
        this.countries = LocaleUtils.getAllCountries();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(t);
        getSupportActionBar().setTitle("Nuevo usuario");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on API levels 16 through 18 is the up indicator replaced by the white-tinted
        // chevron; other levels keep the default arrow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_chevron_left_white_24dp);
            upArrow.setColorFilter(getResources().getColor(R.color.true_white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
        lbUserNameReg = (EditText) findViewById(R.id.lbUserNameReg);
        lbUserPassword = (EditText) findViewById(R.id.lbUserPassword);
        lbRepeatPassword = (EditText) findViewById(R.id.lbRepeatPassword);

        spinner = (MaterialSpinner) findViewById(R.id.countrySpinner);
        spinner.setItems(countries);
        spinner.setTextColor(getResources().getColor(R.color.colorAccent));
        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                //OnItemSelected. Listener for Material Spinner
            }
        });
    }

    /**
     * Any exception from dismiss is swallowed, so callers go on to show their alert even if the
     * dialog could not be closed.
     */
    private void dimissDialog() {
        try {
            if (mDialog != null)
                mDialog.dismiss();
        } catch (Exception e) {

        }
    }

    private void checkDataAvailable(String email, String userName){
        User.isDataForSignInAvailable(this, email, userName, new OnSignInValidatorListener() {
            @Override
            public void onDataAvailable(String message) {
                dimissDialog();
                // The messages "GOOD!", "Only email" and "Only User Name" all lead to the same
                // step: the validating dialog, already closed above, is replaced by a
                // "Registrando" dialog and register() runs. Any other message is shown to the user
                // as received, and registration stops there.
                if(!"GOOD!".equals(message)) {
                    if(message.equals("Only email") || message.equals("Only User Name")){
                        if(message.equals("Only email")) {
                            showIndeterminateDialog("Registrando", "Un momento por favor...");
                            register();
                        } else{
                            showIndeterminateDialog("Registrando", "Un momento por favor...");
                            register();
                        }
                    } else{
                        showAlertDialog("DrTrivia", message);
                    }
                } else{
                    showIndeterminateDialog("Registrando", "Un momento por favor...");
                    register(); //El usuario es valido para registrarse
                }
            }

            @Override
            public void onFailed(String error) {
                dimissDialog();
                showAlertDialog("Error", "Hubo un error al procesar la petición");
            }
        });
    }

    /**
     * The email comes from the intent extras when the "email" key is present and stays empty
     * otherwise. The fields and spinner are read again here, at callback time, so edits made while
     * validation ran are what get sent. The passwords are compared again, and a mismatch shows an
     * alert instead of calling the service.
     */
    private void register(){
        String email = "";
        Bundle b = getIntent().getExtras();
        if(b.containsKey("email"))
            email = b.getString("email");
        String userName = lbUserNameReg.getText().toString();
        String country = countries.get(spinner.getSelectedIndex());
        String uPassword1 = lbUserPassword.getText().toString();
        String uPassword2 = lbRepeatPassword.getText().toString();
        if(uPassword1.equals(uPassword2)){
            User.register(this, new User("", email, userName, uPassword1, "", country), new OnUserRegistered() {
                @Override
                public void onSuccess(User userData) {
                    dimissDialog();
                    // A null user closes the dialog but leaves the activity open with no message.
                    // Only a non-null user sets result code 2, with the user and first_time true
                    // in the intent, and finishes.
                    if(userData!=null){
                        setResult(2, new Intent(getApplicationContext(), UserActivity.class).putExtra("user", userData).putExtra("first_time", true));
                        finish();
                    }
                }

                @Override
                public void onFailed(String error) {
                    dimissDialog();
                    showAlertDialog("DrTrivia", error);
                }
            });
        } else{
            showAlertDialog("DrTrivia", "Las contraseñas no coinciden.");
        }
    }

    /**
     * Both dialog helpers go through runOnUiThread because they are called from service callbacks
     * as well as from menu handling. When the caller is already on the UI thread the runnable runs
     * at once, so mDialog is set before the call returns.
     */
    private void showIndeterminateDialog(final String title, final String content){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog = new MaterialDialog.Builder(SignUpActivity.this)
                        .title(title)
                        .content(content)
                        .cancelable(false)
                        .progress(true,0)
                        .show();
            }
        });
    }

    private void showAlertDialog(final String title, final String content){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(SignUpActivity.this)
                        .title(title)
                        .content(content)
                        .cancelable(false)
                        .positiveText("ACEPTAR")
                        .show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_user, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            // Leaving through the up arrow sets result code 123456 before going back, and the item
            // still reaches the superclass.
            setResult(123456);
            onBackPressed();
        } else if(id == R.id.action_register){
            // The register action needs a non-empty user name and identical passwords. For
            // example, user name "ana" with passwords "abc" and "abd" gives the "Llene los campos
            // correctamente" alert and sends no request. Only when both checks pass does the
            // "Validando" dialog appear and a check start.
            if(lbUserNameReg.getText().toString().length()!=0) {
                if(lbUserPassword.getText().toString().equals(lbRepeatPassword.getText().toString())) {
                    showIndeterminateDialog("Validando", "Un momento por favor...");
                    Bundle b = getIntent().getExtras();
                    // With extras present, the combined check runs, using an empty email when the
                    // key is missing. With no extras, only the user name is checked.
                    if(b!=null) {
                        if (b.containsKey("email")) {
                            checkDataAvailable(b.getString("email"), lbUserNameReg.getText().toString());
                        } else{
                            checkDataAvailable("", lbUserNameReg.getText().toString());
                        }
                    }else {
                        checkUserNameAvailable(lbUserNameReg.getText().toString());
                    }
                } else{
                    showAlertDialog("Error", "Llene los campos correctamente");
                }
            }
            else {
                showAlertDialog("Error", "Llene los campos correctamente");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Used on the path without intent extras, it builds the User from name, password and country
     * alone. Results are handled as in register(): code 2 with the user and first_time for a
     * non-null user, and the error text as an alert on failure.
     */
    private void registerUserName(String userName, String country) {
        String uPassword1 = lbUserPassword.getText().toString();
        String uPassword2 = lbRepeatPassword.getText().toString();
        if(uPassword1.equals(uPassword2)){
            User.register(this, new User(userName, uPassword1, country), new OnUserRegistered() {
                @Override
                public void onSuccess(User userData) {
                    dimissDialog();
                    if(userData!=null){
                        setResult(2, new Intent(getApplicationContext(), UserActivity.class).putExtra("user", userData).putExtra("first_time", true));
                        finish();
                    }
                }

                @Override
                public void onFailed(String error) {
                    dimissDialog();
                    // The error is also printed to standard output before the alert shows it.
                    System.out.println(error);
                    showAlertDialog("DrTrivia", error);
                }
            });
        } else{
            showAlertDialog("DrTrivia", "Las contraseñas no coinciden.");
        }
    }

    private void checkUserNameAvailable(final String userName) {
        User.isUserNameAvailable(this, userName, new OnUserNameAvailableListener() {
            @Override
            public void onAvailable() {
                // onAvailable does not close the "Validando" dialog, so it stays up through
                // registration until registerUserName's callbacks close it. The country is read
                // from the spinner at this moment.
                String country = countries.get(spinner.getSelectedIndex());
                registerUserName(userName, country);
            }

            @Override
            public void onFailed(Exception e) {
                // The exception itself is not shown; the user gets a generic try-later message.
                dimissDialog();
                showAlertDialog("DrTrivia", "Ha ocurrido un error, intenta más tarde.");
            }
        });
    }
}
