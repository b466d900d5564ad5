/*
 * Signs the user in with a typed name and password, and hands the resulting User back to the
 * activity that started it. The sign-in button checks both fields, shows a progress dialog, and
 * calls login, which wraps Session.login. Each of its three outcomes closes that dialog on the UI
 * thread. On success the credentials and an auto-login flag go into SecurePrefManager, and the
 * activity finishes with result code 1. A password-recovery screen can be opened too, and its
 * result can close this screen as well.
 */
package com.sysatia.user;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatia.doctortrivia.R;
import com.sysatia.latteforandroid.datalatte.Session;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnSessionListener;
import com.dalnonor.secureprefmanager.SecurePrefManager;

import mehdi.sakout.fancybuttons.FancyButton;

public class LoginActivity extends AppCompatActivity {

    private FancyButton btSingIn, btRecoverPassword;
    private EditText txtUserName, txtUserPassword;
    /**
     * Progress dialog created by showIndeterminateDialog and closed by dimissDialog once
     * Session.login answers.
     */
    private MaterialDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(t);

        getSupportActionBar().setTitle("Iniciar Sesión");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on API 16 through 18 is the up arrow swapped for a copy of the chevron tinted
        // white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            final Drawable upArrow = getResources().getDrawable(R.drawable.ic_chevron_left_white_24dp);
            upArrow.setColorFilter(getResources().getColor(R.color.true_white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        btSingIn = (FancyButton) findViewById(R.id.btSingIn);
        txtUserName = (EditText) findViewById(R.id.txtUserName);
        txtUserPassword = (EditText) findViewById(R.id.txtUserPassword);

        btSingIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty, but the text is not trimmed, so a value of only
                // spaces passes. The dialog is shown before login so it is up for the whole
                // request.
                if(!txtUserName.getText().toString().isEmpty() && !txtUserPassword.getText().toString().isEmpty()){
                    showIndeterminateDialog("Iniciando sesión", "Espera un momento...");
                    String userName = txtUserName.getText().toString();
                    String userPassword = txtUserPassword.getText().toString();
                    login(userName, userPassword);
                }else{
                    showAlertDialog("Error", "Rellene los campos de usuario y contraseña correctamente");
                }
            }
        });

        btRecoverPassword = (FancyButton) findViewById(R.id.btRecoverPassword);

        btRecoverPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens recovery with request code 20; onActivityResult checks the result code,
                // not the request code.
                startActivityForResult(new Intent(getApplicationContext(), RecoverPasswordActivity.class), 20);
            }
        });
    }

    /**
     * The null check covers the case where no progress dialog has been shown yet; any exception
     * from dismiss is ignored.
     */
    private void dimissDialog(){
        try{
            if (mDialog != null)
                mDialog.dismiss();
        }catch (Exception ex){}
    }

    private void login(final String userName, final String userPassword){
        // Builds a new User from the typed name and password; exactly one of the three listener
        // methods below ends the request and closes the dialog.
        Session.login(this, new User(userName, userPassword), new OnSessionListener() {
            @Override
            public void onSuccess(final User user) {

                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimissDialog();
                        // Each set(...).value(...).go() chain stores one key: the auto-login flag
                        // and the plain name and password exactly as typed.
                        SecurePrefManager.with(getApplicationContext()).set("is_auto_login").value(true).go();
                        SecurePrefManager.with(getApplicationContext()).set("user_name").value(userName).go();
                        SecurePrefManager.with(getApplicationContext()).set("user_password").value(userPassword).go();
                        // Returns result code 1 with the logged-in User and first_time set to
                        // false. The UserActivity component on the intent is only data for the
                        // caller, since setResult does not start anything.
                        setResult(1, new Intent(getApplicationContext(), UserActivity.class)
                                .putExtra("user", user)
                                .putExtra("first_time", false));
                        finish();
                    }
                });
            }

            @Override
            public void onDenied(String response) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimissDialog();
                        // A denial and an error differ only in the message shown; the response and
                        // error strings are not displayed.
                        showAlertDialog("Contraseña o email inválidos", "Por favor revisa que tu email y contraseña sean correctos o regresa a obtener una cuenta nueva desde la pantalla inicial.");
                    }
                });

            }

            @Override
            public void onError(String error) {
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimissDialog();
                        showAlertDialog("Error", "Hubo un error al procesar la petición");
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any child that returns result code 20 closes this screen too, whatever request it
        // answers.
        if (resultCode == 20)
            finish();
    }

    private void showIndeterminateDialog(String title, String content){
        mDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    private void showAlertDialog(String title, String content){
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .cancelable(false)
                .positiveText("ACEPTAR")
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home){
            // Only the toolbar up button sets 123456 before leaving; a system back press leaves
            // the default result, RESULT_CANCELED.
            setResult(123456);
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
