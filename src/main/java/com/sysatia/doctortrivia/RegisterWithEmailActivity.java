/*
 * First step of email sign-up. The typed address is checked with the server, and SignUpActivity
 * opens with it in the "email" extra only when the server accepts it. When sign-up returns result
 * code 2, that code and its Intent are passed back to MainActivity, which starts the Intent.
 */
package com.sysatia.doctortrivia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnSignInValidatorListener;
import com.sysatia.user.SignUpActivity;

import mehdi.sakout.fancybuttons.FancyButton;

public class RegisterWithEmailActivity extends AppCompatActivity {
    private EditText txtEmail;
    private FancyButton btValidateEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_with_email);
        Toolbar t = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(t);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Registro con email");

        txtEmail = (EditText)findViewById(R.id.txtEmail);
        btValidateEmail = (FancyButton)findViewById(R.id.btValidateEmail);
        btValidateEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = txtEmail.getText().toString();
                // Empty input is ignored without feedback; the text is not trimmed, so spaces
                // alone still reach the server check.
                if (email.length() > 0){
                    validateEmail(email);
                }
            }
        });
    }

    private void validateEmail(final String email) {
        // The second argument is null, so only the email is checked. The replies "Only email" and
        // "GOOD!" count as available; any other reply is reported as an existing address.
        User.isDataForSignInAvailable(this, email, null, new OnSignInValidatorListener() {
            @Override
            public void onDataAvailable(String message) {
                //Validate only email
                System.out.println(message);
                if (message.equals("Only email")  || message.equals("GOOD!")){
                    startActivityForResult(new Intent(getApplicationContext(), SignUpActivity.class).putExtra("email", email), 2);
                }else {
                    showAlertDialog("DrTrivia", "El correo electrónico ya existe");
                }
            }

            @Override
            public void onFailed(String error) {
                // Request failures show a generic message rather than the error text.
                showAlertDialog("Error", "Hubo un error al procesar la petición");
            }
        });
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
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 is forwarded, with the same Intent, and this screen closes so
        // MainActivity receives it; other results leave this screen open.
        if (resultCode == 2){
            setResult(2, data);
            finish();
        }
    }
}
