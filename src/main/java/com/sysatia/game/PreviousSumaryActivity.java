/*
 * Shows one quiz from the signed-in user's side and offers the next step. onCreate reads the quiz
 * and user extras and judges from the quiz's state whether it is finished, rejected, awaiting this
 * user's acceptance or playable, then sets up the buttons to match. accept and reject call
 * Challenge.acceptChallenge or rejectChallenge and switch back to the UI thread to close the
 * progress dialog. ResumeActivity and QuizActivity are started with request code 200, and a 200
 * result from either one closes this screen with 200 too.
 */
package com.sysatia.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatia.doctortrivia.R;
import com.sysatia.latteforandroid.datalatte.Challenge;
import com.sysatia.latteforandroid.datalatte.Quiz;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnChallengeAcceptListener;
import com.sysatia.latteforandroid.interfaces.OnChallengeRejectListener;
import com.sysatia.latteforandroid.utils.DateUtils;

import java.util.Date;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * One open challenge before playing: the challenged accepts or rejects it, a pending quiz is
 * played and a finished one shows its summary. A 200 from those screens goes back up.
 */
public class PreviousSumaryActivity extends AppCompatActivity {

    /**
     * Progress dialog of the running accept or reject request; each new request replaces it, and
     * it is closed through dimissDialog.
     */
    private MaterialDialog mDialog;
    private Quiz quiz;
    private User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previous_summary);

        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(t);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Reto");

        // The caller passes the quiz and the signed-in user as parcelables under "quiz" and
        // "user".
        Bundle b = getIntent().getExtras();
        quiz = b.getParcelable("quiz");
        currentUser = b.getParcelable("user");

        TextView lbCategory = (TextView) findViewById(R.id.lbCategory);
        TextView lbType = (TextView) findViewById(R.id.lbType);
        TextView lbMessage = (TextView) findViewById(R.id.lbMessage);
        FancyButton btAccept = (FancyButton) findViewById(R.id.btAccept);
        FancyButton btReject = (FancyButton) findViewById(R.id.btReject);
        FancyButton btPlay = (FancyButton) findViewById(R.id.btPlay);
        btAccept.setBackgroundColor(getResources().getColor(R.color.acceptColor));
        btReject.setBackgroundColor(getResources().getColor(R.color.rejectColor));

        lbCategory.setText(quiz.getCategory().getName());
        // Who is who, as CurrentGamesAdapter tells it.
        boolean challenged = false;
        // Solitaire is tested first, so a solitaire quiz never counts as challenged and never
        // offers accept or reject.
        if (quiz.isSolitaire()) {
            lbType.setText("Solitario");
        } else if (currentUser.getIdUser() == quiz.getChallenge().getUserChallenged().getIdUser()) {
            challenged = true;
            lbType.setText("Te retó " + quiz.getChallenge().getUserChallenger().getUserName());
        } else {
            lbType.setText("Retaste a " + quiz.getChallenge().getUserChallenged().getUserName());
        }

        // Pending exactly as CurrentGamesActivity sorts its sections; anything else is finished.
        boolean pending = (quiz.getStarted() == 0 || quiz.getStarted() == 1) && quiz.getEnded() == 0
                && new Date().compareTo(new Date(DateUtils.getRemainingTime(quiz.getCreated()))) == -1;

        // The order of the branches matters. A finished quiz shows its summary even if it was
        // rejected or never accepted, and rejection is tested before acceptance so a rejected
        // challenge gets no buttons. Example: started 1, ended 0, before the deadline, not
        // rejected, accepted and answered 2 reaches the last branch and shows "Llevas 2
        // contestadas de 5".
        if (!pending) {
            lbMessage.setText("Acertaste " + quiz.getCorrect() + " de 5");
            btPlay.setText("Ver Resumen");
            btPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 200; onActivityResult looks only at the result code.
                    startActivityForResult(new Intent(getApplicationContext(), ResumeActivity.class)
                            .putExtra("quizID", quiz.getQuizID())
                            .putExtra("userID", currentUser.getIdUser()), 200);
                }
            });
        } else if (quiz.isRejected()) {
            lbMessage.setText("Reto Rechazado");
            btPlay.setVisibility(View.GONE);
        } else if (challenged && !quiz.isAccepted()) {
            lbMessage.setText("¿Aceptas el reto?");
            btPlay.setVisibility(View.GONE);
            // Accept and reject replace the play button only for the challenged player, and only
            // before acceptance.
            btAccept.setVisibility(View.VISIBLE);
            btReject.setVisibility(View.VISIBLE);
            btAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accept();
                }
            });
            btReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reject();
                }
            });
        } else {
            lbMessage.setText("Llevas " + quiz.getAnswered() + " contestadas de 5");
            btPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play();
                }
            });
        }
    }

    /**
     * Hands QuizActivity the same quiz and user that this screen received.
     */
    private void play() {
        startActivityForResult(new Intent(getApplicationContext(), QuizActivity.class)
                .putExtra("quiz", quiz)
                .putExtra("user", currentUser), 200);
    }

    /**
     * The progress dialog cannot be cancelled, so the user waits for the reply. The listener's
     * callbacks arrive off the UI thread, which is why they go through runOnUiThread before
     * touching dialogs.
     */
    private void accept() {
        showIndeterminateDialog("Aceptando reto", "Por favor, espere...");
        Challenge.acceptChallenge(this, quiz.getChallenge().getChallengeID(), new OnChallengeAcceptListener() {
            @Override
            public void onAccept(final boolean success, Quiz q) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimissDialog();
                        // On success, play starts at once with the quiz this screen holds.
                        if (success) play();
                        else showAlertDialog("Error", "No se pudo aceptar el reto");
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                // showFailure switches to the UI thread itself.
                showFailure();
            }
        });
    }

    private void reject() {
        showIndeterminateDialog("Rechazando reto", "Por favor, espere...");
        Challenge.rejectChallenge(this, quiz.getChallenge().getChallengeID(), new OnChallengeRejectListener() {
            @Override
            public void onReject(final boolean rejected) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimissDialog();
                        if (rejected) {
                            Toast.makeText(PreviousSumaryActivity.this, "El reto ha sido rechazado", Toast.LENGTH_SHORT).show();
                            // Finishes without setResult, so the caller gets the default cancelled
                            // result rather than 200.
                            finish();
                        } else {
                            showAlertDialog("Error", "No se pudo rechazar el reto");
                        }
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                showFailure();
            }
        });
    }

    private void showFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dimissDialog();
                showAlertDialog("Error", "Hubo un error al procesar la petición");
            }
        });
    }

    /**
     * Any exception from dismiss is swallowed; mDialog still holds its reference afterwards.
     */
    private void dimissDialog() {
        try {
            if (mDialog != null) mDialog.dismiss();
        } catch (Exception e) {}
    }

    /**
     * Each call replaces mDialog, so only the latest progress dialog can be dismissed.
     */
    private void showIndeterminateDialog(String title, String content) {
        mDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    /**
     * Alerts are not kept in mDialog, so dimissDialog never closes them; the user closes them with
     * ACEPTAR.
     */
    private void showAlertDialog(String title, String content) {
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .cancelable(false)
                .positiveText("ACEPTAR")
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 200 from either child passes straight up: this screen sets 200 and closes, so its own
        // caller can react the same way.
        if (resultCode == 200) {
            setResult(200);
            finish();
        }
    }
}
