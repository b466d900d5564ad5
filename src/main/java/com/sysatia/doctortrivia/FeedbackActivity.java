/*
 * Feedback screen with a single comment field. The toolbar send action passes non-empty text to
 * Feedback.sendFeedback. A success response posts a confirmation toast to the UI thread. The up
 * action behaves like the back button.
 */
package com.sysatia.doctortrivia;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.sysatia.latteforandroid.datalatte.Feedback;
import com.sysatia.latteforandroid.interfaces.OnFeedbackReturnListener;

public class FeedbackActivity extends AppCompatActivity {

    private EditText txtComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        Toolbar t = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(t);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Feedback");
        // Unlike the password screen, the tinted up arrow is applied on every version from
        // JELLY_BEAN (API 16) upward.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_chevron_left_white_24dp);
            upArrow.setColorFilter(getResources().getColor(R.color.true_white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        txtComment = (EditText)findViewById(R.id.txtComment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == android.R.id.home){
            onBackPressed();
        }else if(id == R.id.action_send_feedback){
            String message = txtComment.getText().toString();
            // Only an empty string is rejected; a comment made only of spaces still passes and is
            // sent.
            if(message.length() > 0){
                // The application context goes to the sender, while the toasts use the activity
                // itself.
                Feedback.sendFeedback(getApplicationContext(), message, new OnFeedbackReturnListener() {
                    @Override
                    public void onResponse(boolean isSuccess) {
                        // Only a successful response gives feedback to the user; an unsuccessful
                        // response and onFailed show nothing.
                        if(isSuccess){
                            // The toast is posted to the UI thread so it appears on the main
                            // thread whatever thread delivers the response.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FeedbackActivity.this, "Tu comentario ha sido enviado correctamente", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(String error) {

                    }
                });
            }else{
                Toast.makeText(FeedbackActivity.this, "Se requiere el campo de comentario", Toast.LENGTH_SHORT).show();

            }


        }

        return super.onOptionsItemSelected(item);
    }
}
