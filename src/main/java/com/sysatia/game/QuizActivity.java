/*
 * Runs a quiz one question at a time. It fetches a question from the server, shows the possible
 * answers as buttons under a 60-second countdown, sends the chosen answer or a timeout, and passes
 * the updated quiz to QuestionResultActivity. That screen's result (code 345 plus one key) decides
 * whether to load the next question, go home, report the question, open the summary or start a new
 * challenge. The network callbacks share currentQuiz, currentQuestion and currentUser, and mDialog
 * holds the progress dialog shown while a request runs.
 */
package com.sysatia.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.sysatia.doctortrivia.NewChallengeActivity;
import com.sysatia.doctortrivia.R;
import com.sysatia.latteforandroid.datalatte.Answer;
import com.sysatia.latteforandroid.datalatte.Question;
import com.sysatia.latteforandroid.datalatte.Quiz;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnNextQuestionListener;
import com.sysatia.latteforandroid.interfaces.OnSendAnswerResponseListener;
import com.dalnonor.secureprefmanager.SecurePrefManager;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import mehdi.sakout.fancybuttons.FancyButton;

public class QuizActivity extends AppCompatActivity {

    private AnimateHorizontalProgressBar progressBar;
    private AutofitTextView txtQuestion;
    private Quiz currentQuiz;
    private Question currentQuestion;
    /**
     * Only the most recent progress dialog is kept here, so each showIndeterminateDialog has to be
     * closed with dimissDialog before the next one is shown.
     */
    private MaterialDialog mDialog;
    private CountDownTimer mTimer;
    private User currentUser;

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    public Question getCurrentQuestion() {
        return currentQuestion;
    }

    public void setCurrentQuestion(Question currentQuestion) {
        this.currentQuestion = currentQuestion;
    }

    public Quiz getCurrentQuiz() {
        return currentQuiz;
    }

    public void setCurrentQuiz(Quiz currentQuiz) {
        this.currentQuiz = currentQuiz;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        txtQuestion = (AutofitTextView) findViewById(R.id.txtQuestion);
        progressBar = (AnimateHorizontalProgressBar) findViewById(R.id.progressBar);
        // The bar's maximum equals the 60000 ms countdown, so it can be fed elapsed milliseconds
        // directly.
        progressBar.setMax(60000);
        progressBar.setProgress(0);


        Bundle extras = getIntent().getExtras();

        // Both extras must be present: the quiz is used right below and in every request.
        setCurrentQuiz(extras.getParcelable("quiz"));
        setCurrentUser(extras.getParcelable("user"));

        getCurrentQuiz().getCategory().getName();


        // This progress dialog is closed by nextQuestion's success or failure callback.
        showIndeterminateDialog("Cargando", "Por favor, espere...");
        nextQuestion();

    }


    /**
     * Asks the server for the next question of the current quiz. Both outcomes run their work
     * through runOnUiThread before touching views or the dialog. On failure only the dialog is
     * closed, and the previous question's views stay on screen.
     */
    private void nextQuestion() {
        Quiz.nextQuestion(this, String.valueOf(getCurrentQuiz().getQuizID()), new OnNextQuestionListener() {
            @Override
            public void onNext(final Question question) {

                runOnUiThread(new Runnable(){
                    public void run() {

                        // A fresh timer is started for each question. An answer click cancels it,
                        // and so does leaving the screen (onDestroy).
                        mTimer = new CountDownTimer(60000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Elapsed time drives the bar: with 45000 ms left, progressTime is
                                // 15000, a quarter of the 60000 maximum.
                                float progressTime = 60000 - millisUntilFinished;
                                progressBar.setProgressWithAnim((int) progressTime);
                            }

                            @Override
                            public void onFinish() {
                                // onFinish reads getCurrentQuestion(), which is set near the end
                                // of this same Runnable, so by the time the countdown ends it
                                // refers to the question on screen. A timeout is sent as answer ID
                                // 0 with status 0, which the result screen shows as a wrong
                                // answer.
                                Toast.makeText(QuizActivity.this, "Tiempo finalizado", Toast.LENGTH_SHORT).show();
                                showIndeterminateDialog("Cargando", "Por favor, espere...");
                                sendAnswer(String.valueOf(getCurrentQuestion().getQuestionID()), String.valueOf(0), 0);
                            }
                        }.start();

                        //Fill Question
                        txtQuestion.setText(question.getText());
                        //Crear botones de pregunta dependiendo de cuantas respuestas posibles
                        LinearLayout listA = (LinearLayout) findViewById(R.id.possibleAnswers);

                        // Clearing the container removes the previous question's buttons and their
                        // listeners.
                        listA.removeAllViews();
                        final ArrayList<FancyButton> buttons = new ArrayList<FancyButton>();

                        // correctIndex stays 0 if no possible answer has the correct answer's ID,
                        // and then the first button is treated as correct.
                        int correctIndex = 0;

                        for (int i = 0; i < question.getPossibleAnswers().size(); i++) {
                            View itemAnswer = getLayoutInflater().inflate(R.layout.item_possible_answer, null);
                            FancyButton btAnswer = (FancyButton) itemAnswer.findViewById(R.id.btAnswer);

                            // Answers are matched by ID: with possible IDs 11, 14 and 17 and a
                            // correct ID of 14, correctIndex becomes 1.
                            if (question.getCorrectAnswer().getAnswerID() == question.getPossibleAnswers().get(i).getAnswerID()) {
                                correctIndex = i;

                                // When the stored "trick" preference is true, the correct answer's
                                // text is tinted with acceptColor before any click. If the
                                // preference is unset, it reads as false.
                                boolean trick = SecurePrefManager
                                        .with(getApplicationContext())
                                        .<Boolean>get("trick")
                                        .defaultValue(false)
                                        .go();

                                if(trick){
                                    btAnswer.setTextColor(getResources().getColor(R.color.acceptColor));
                                }
                            }

                            btAnswer.setText(question.getPossibleAnswers().get(i).getText());

                            listA.addView(itemAnswer);
                            buttons.add(btAnswer);

                        }

                        for (int j = 0; j < buttons.size(); j++) {
                            final FancyButton bt = buttons.get(j);
                            // The loop values are copied into final locals so that each anonymous
                            // listener keeps its own index.
                            final int finalJ = j;
                            final int finalCorrectIndex = correctIndex;
                            bt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Cancelling first stops onFinish from sending a second,
                                    // timeout answer for the same question.
                                    mTimer.cancel();

                                    int status = 0;

                                    // A correct pick turns its own button green. A wrong pick
                                    // turns it red and also turns the correct button green, so the
                                    // player sees the right answer. Status 1 or 0 goes only to the
                                    // result screen, not to the server.
                                    if (finalJ == finalCorrectIndex) {
                                        status = 1;

                                        bt.setBackgroundColor(getResources().getColor(R.color.acceptColor));
                                        bt.setTextColor(getResources().getColor(R.color.true_white));

                                    } else {
                                        bt.setBackgroundColor(getResources().getColor(R.color.red));
                                        bt.setTextColor(getResources().getColor(R.color.true_white));

                                        buttons.get(finalCorrectIndex).setBackgroundColor(getResources().getColor(R.color.acceptColor));
                                        buttons.get(finalCorrectIndex).setTextColor(getResources().getColor(R.color.true_white));

                                    }

                                    showIndeterminateDialog("Cargando", "Por favor, espere...");
                                    sendAnswer(String.valueOf(getCurrentQuestion().getQuestionID()), String.valueOf(question.getPossibleAnswers().get(finalJ).getAnswerID()), status);


                                }
                            });
                        }

                        // The question is stored after its buttons and timer exist, and the answer
                        // and timeout paths read its ID through getCurrentQuestion().
                        setCurrentQuestion(question);
                        getCurrentQuestion().setCorrectAnswer(question.getCorrectAnswer());

                        dimissDialog();

                    }
                });
            }

            @Override
            public void onFailed(String error) {

                runOnUiThread(new Runnable(){
                    public void run() {
                        dimissDialog();
                    }
                });
            }
        });
    }

    /**
     * A server quiz with 0 unanswered questions opens the result screen in its finished layout.
     * onActivityResult checks only the result code, not request code 345.
     */
    private void showInfoDialog(int answerStatus, Quiz quiz, String questionID) {

        boolean isFinished = false;

        if (quiz.getUnanswered() == 0)
            isFinished = true;

        startActivityForResult(new Intent(getApplicationContext(), QuestionResultActivity.class)
                .putExtra("quiz", quiz)
                .putExtra("isFinished", isFinished)
                .putExtra("answerStatus", answerStatus)
                .putExtra("currentUser", getCurrentUser())
                .putExtra("questionID", questionID)
                , 345);

    }

    /**
     * Posts the answer for the current quiz. On response it closes the progress dialog and opens
     * the result screen with the quiz the server returned. statusAnswer is passed on to choose the
     * result image.
     */
    private void sendAnswer(final String questionID, String answerID, final int statusAnswer) {

        Quiz.sendAnswer(this, questionID, answerID, String.valueOf(getCurrentQuiz().getQuizID()), new OnSendAnswerResponseListener() {
            @Override
            public void onResponse(final Quiz quiz) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimissDialog();
                        showInfoDialog(statusAnswer, quiz, questionID);
                    }
                });

            }

            @Override
            public void onFailed(String error) {
                // On failure only the dialog is closed, so the player stays on the answered
                // question, whose timer was already cancelled or has finished.
                dimissDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // mTimer is null until the first question arrives. Cancelling it stops onFinish from
        // sending a timeout after the screen is gone.
        if (mTimer != null) mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void dimissDialog() {
        // Any exception thrown by dismiss is caught and ignored, so it never reaches the network
        // callbacks that call this method.
        try {
            if (mDialog != null) {
                mDialog.dismiss();
            }

        } catch (Exception e) {

        }
    }

    private void showIndeterminateDialog(String title, String content) {
        // The dialog can't be cancelled by the user, so only dimissDialog removes it.
        mDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    private void showAlertDialog(String title, String content) {

        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .cancelable(false)
                .positiveText("ACEPTAR")
                .show();

    }


    private void sendReport(String text, final String questionID) {

        // Empty text sends nothing and shows nothing, leaving this screen on the answered
        // question. Otherwise the report is sent with no callback, and the thank-you dialog simply
        // appears after a fixed 3000 ms delay.
        if (text.length() > 0) {

            showIndeterminateDialog("Enviando reporte", "Por favor, espere...");
            Quiz.sendReport(this, questionID, text);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    new MaterialDialog.Builder(QuizActivity.this)
                            .title("¡Gracias por tu reporte!")
                            .content("Revisaremos que todo esté en orden con la pregunta que respondiste. Estamos innovando todos los días para mejorar.")
                            .positiveText("Aceptar")
                            .cancelable(false)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    super.onPositive(dialog);

                                    // The progress dialog stays open under the thank-you dialog
                                    // until Aceptar is pressed, which closes it and leaves with
                                    // result 200.
                                    dimissDialog();
                                    setResult(200);
                                    finish();
                                }
                            })
                            .show();


                }
            }, 3000);

        }


    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every 345 result from QuestionResultActivity carries an Intent with a boolean key, so
        // data has extras in this branch. The keys are tested in a fixed order, and the first
        // match wins.
        if (resultCode == 345) {

            if (data.getExtras().containsKey("nextQuestion")) {
                showIndeterminateDialog("Cargando", "Por favor, espere...");
                nextQuestion();
            } else if (data.getExtras().containsKey("goToHome")) {

                setResult(200);
                finish();

            } else if (data.getExtras().containsKey("reportQuestion")) {


                // The labels are also the report text. Any choice other than "Otro" sends its
                // label as written, while "Otro" opens a text input whose content is sent instead.
                String[] options = {"Error de Ortografía", "Error en la Respuesta", "Otro"};
                final String questionID = data.getExtras().getString("questionID");

                // The list starts with no item selected (-1), and the dialog can't be dismissed by
                // tapping outside it.
                new MaterialDialog.Builder(this)
                        .title("Reportar Pregunta")
                        .content("¿Qué deseas reportar?")
                        .cancelable(false)
                        .items(options)
                        .itemsCallbackSingleChoice(
                                -1,
                                new MaterialDialog.ListCallbackSingleChoice() {
                                    @Override
                                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {



                                        if(text.equals("Otro")){

                                            new MaterialDialog.Builder(QuizActivity.this)
                                                    .cancelable(false)
                                                    .title("Reportar Pregunta")
                                                    .content("Escribe la razón por la que reportas la pregunta")
                                                    .inputType(InputType.TYPE_CLASS_TEXT)
                                                    .input("Razón", "", new MaterialDialog.InputCallback() {
                                                        @Override
                                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                                            sendReport(input.toString(), questionID);
                                                        }
                                                    }).show();


                                        }else{
                                            sendReport(text.toString(), questionID);
                                        }

                                        return true;
                                    }
                                })
                        .negativeText("Cancelar")
                        .positiveText("Escoger")
                        .callback(new MaterialDialog.ButtonCallback() {
                            // Cancelling the report still closes the quiz with result 200, the
                            // same as going home.
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                super.onNegative(dialog);
                                    setResult(200);
                                    finish();
                            }
                        }).show();


            } else if (data.getExtras().containsKey("showResume")) {

                // ResumeActivity sets no result, so coming back from it matches neither 345 nor
                // 200, and this screen stays open.
                startActivityForResult(

                        new Intent(getApplicationContext(), ResumeActivity.class)
                                .putExtra("quizID", getCurrentQuiz().getQuizID())
                                .putExtra("userID", getCurrentUser().getIdUser())
                        , 200);


            }else if(data.getExtras().containsKey("newChallenge")){

                // NewChallengeActivity is started before this screen finishes with 200, so it
                // stays on top while the caller receives 200.
                startActivity(
                        new Intent(getApplicationContext(),NewChallengeActivity.class)
                                .putExtra("user",getCurrentUser())
                );
                setResult(200);
                finish();
            }

        } else

        if (resultCode == 200) {
            // A 200 result from a child screen is passed up unchanged, so the close spreads back
            // toward the caller.
            setResult(200);
            finish();
        }
    }
}
