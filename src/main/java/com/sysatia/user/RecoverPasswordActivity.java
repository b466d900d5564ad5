/*
 * Lets the user ask for a password reset for an email address. A click on the recover button
 * checks that the email field is not empty, shows a non-cancelable progress dialog held in
 * mDialog, and passes the email to User.recoverUserPassword. The listener callbacks close that
 * dialog and then show an alert. Only a positive recovery result leads to an alert whose button
 * sets result code 20 and closes the activity; every other outcome leaves the user on the form.
 */
package com.sysatia.user;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatia.doctortrivia.R;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnRecoverPasswordListener;
import com.sysatia.latteforandroid.utils.LatteLog;

import mehdi.sakout.fancybuttons.FancyButton;

public class RecoverPasswordActivity extends AppCompatActivity {

    private FancyButton btRecover;
    private EditText txtEmailRecover;
    /**
     * Latest progress dialog. The recovery callbacks dismiss it, so it must be assigned before the
     * request starts.
     */
    private MaterialDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);
        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(t);
        getSupportActionBar().setTitle("Recuperar contraseña");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on API levels 16 through 18 (JELLY_BEAN up to but not including KITKAT) is the up
        // indicator replaced by the chevron icon, tinted white with SRC_ATOP; other levels keep
        // the toolbar's own arrow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_chevron_left_white_24dp);
            upArrow.setColorFilter(getResources().getColor(R.color.true_white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
        txtEmailRecover = (EditText) findViewById(R.id.txtEmailRecover);
        btRecover = (FancyButton) findViewById(R.id.btRecover);
        btRecover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, so a single space still goes to the service. The
                // progress dialog is shown before the request so mDialog exists when a callback
                // arrives.
                if (txtEmailRecover.getText().toString().length() != 0) {
                    showIndeterminateDialog("Conectando", "Creando una nueva contraseña");
                    recoverMyPassword(txtEmailRecover.getText().toString());
                } else {
                    showAlertDialog("Error", "Llene el campo de email", false);

                }
            }
        });
    }


    /**
     * Setting cancelable to false stops the user from closing the spinner while the request runs,
     * and progress(true, 0) makes it indeterminate.
     */
    private void showIndeterminateDialog(String title, String content){
        mDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .progress(true,0)
                .cancelable(false)
                .show();
    }

    private void recoverMyPassword(String email){
        User.recoverUserPassword(this, email, new OnRecoverPasswordListener() {
            @Override
            public void onSuccess(final boolean isRecovered) {
                // The dialog is closed whatever the outcome. The alert is then built inside
                // runOnUiThread, so it is created on the UI thread whichever thread calls the
                // listener.
                if(mDialog!=null)
                    mDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A true result means the request was accepted, and ACEPTAR on this alert
                        // finishes the activity. A false result shows a generic no-response error
                        // and keeps the form open for another try.
                        if(isRecovered){
                            showAlertDialog("Revisa tu buzón", "Si tenemos una cuenta con el email que nos" +
                                    " has especificado, una contraseña temporal" +
                                    " será enviada a tu buzón.", true);
                        }

                        else
                            showAlertDialog("Error", "No hubo respuesta del servicio, intente más tarde", false);
                    }
                });

            }

            // On failure the error is logged and the user is told, back on the form with the
            // progress dialog gone.
            @Override
            public void onFailed(String error) {
                if(mDialog!=null)
                    mDialog.dismiss();
                // The logged line reads "Error en", the package name, a bar, then the error text.
                LatteLog.errorMessage("Error en "+ getPackageName() + " | "+error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlertDialog("Error", "No hubo respuesta del servicio, intente más tarde", false);
                    }
                });
            }
        });
    }

    /**
     * With isFinish true, the ACEPTAR button sets result code 20 and finishes the activity;
     * otherwise it only closes the dialog. Both variants are non-cancelable, so the button is the
     * only way to close them.
     */
    private void showAlertDialog(String title, String content, boolean isFinish){
        if(isFinish){
            new MaterialDialog.Builder(this)
                    .title(title)
                    .content(content)
                    .cancelable(false)
                    .positiveText("ACEPTAR")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            setResult(20);
                            finish();
                        }
                    })
                    .show();
        } else{
            new MaterialDialog.Builder(this)
                    .title(title)
                    .content(content)
                    .cancelable(false)
                    .positiveText("ACEPTAR")
                    .show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like the back button, and the item is still passed to the
        // superclass afterwards.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
