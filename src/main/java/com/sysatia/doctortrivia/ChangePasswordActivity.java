/*
 * Change-password screen: the toolbar action checks three text fields and, if they pass, starts
 * User.changePassword behind a progress dialog. The progress dialog is kept in mDialog by
 * showIndeterminateDialog so that the listener callbacks can close it through dimissDialog. Each
 * outcome ends in a non-cancelable alert. The success, failure and error alerts are posted with
 * runOnUiThread. No input is sent when validation fails; an alert is shown instead.
 */
package com.sysatia.doctortrivia;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnChangePasswordListener;

public class ChangePasswordActivity extends ActionBarActivity {


    /**
     * Holds only the most recent progress dialog; showing a new one replaces the reference without
     * closing the old one.
     */
    private MaterialDialog mDialog;
    private EditText txtCurrentPassword,txtNewPassword,txtConfirmPassword;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        Toolbar t = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(t);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Contraseña");
        // The white up-arrow tint is applied only from JELLY_BEAN (API 16) up to but not including
        // KITKAT (API 19), that is API 16 to 18.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_chevron_left_white_24dp);
            upArrow.setColorFilter(getResources().getColor(R.color.true_white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
        txtCurrentPassword = (EditText)findViewById(R.id.txtCurrentPassword);
        txtNewPassword = (EditText)findViewById(R.id.txtNewPassword);
        txtConfirmPassword = (EditText)findViewById(R.id.txtConfirmPassword);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_change_password, menu);
        return true;
    }

    /**
     * Sends the current and new password; exactly one of onChanged or onFailed decides which alert
     * replaces the progress dialog.
     */
    private void change(String current, String newPassword){
        User.changePassword(this,current,newPassword,new OnChangePasswordListener() {
            @Override
            public void onChanged(final boolean isSuccess) {
                dimissDialog();
                // The alert is posted to the UI thread so the dialog is built on the main thread,
                // whatever thread invokes the listener.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       // onChanged also reports a false outcome, which gets its own message,
                       // distinct from the onFailed error text.
                       if(isSuccess){
                           showAlertDialog("Mensaje", "Contraseña cambiada correctamente");
                       }else{
                           showAlertDialog("Mensaje", "Hubo un problema al cambiar la contraseña");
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
                        showAlertDialog("Mensaje", "Hubo un error al cambiar la contraseña");
                    }
                });

            }
        });
    }

    /**
     * Not cancelable, so the user cannot dismiss it while the request is pending; only
     * dimissDialog closes it.
     */
    private void showIndeterminateDialog(String title, String content){
        mDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .progress(true, 0)
                .cancelable(false)
                .progressIndeterminateStyle(true)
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

    /**
     * The null check covers the case where no progress dialog was ever shown; any exception from
     * dismiss is caught and ignored.
     */
    private void dimissDialog(){
        try{
            if(mDialog != null) mDialog.dismiss();
        }catch (Exception e){

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == android.R.id.home){
            onBackPressed();
        }else if(id == R.id.action_change_password) {

            String newPass = txtNewPassword.getText().toString();
            String newPassConfirm = txtConfirmPassword.getText().toString();
            String currentPassword = txtCurrentPassword.getText().toString();
            // Both new-password fields must be longer than 4 characters ("abcd" fails, "abcde"
            // passes), match exactly, and the current password must be non-empty. Every failed
            // check shows the same alert.
            if(newPass.length() > 4 && newPassConfirm.length() > 4 && currentPassword.length() > 0
                    && newPass.equals(newPassConfirm)){
                showIndeterminateDialog("Cambiando contraseña","Por favor, espere...");
                change(currentPassword, newPass);
            }else{
                showAlertDialog("Las contraseñas no coinciden", "Llene los campos correctamente");
            }


        }

        // Every item, including the handled ones, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
