/*
 * Shows the result of one answered question, or of the whole quiz once the server reports nothing
 * left unanswered, using extras set by QuizActivity.showInfoDialog. onCreate reads the quiz, user,
 * question ID, answer status and finished flag, then fills one of two layouts: in progress it
 * shows the counts and the time left, and when finished it relabels the three buttons and shows a
 * win, lose or end header. Each button that closes this screen returns result code 345 with one
 * boolean extra naming the choice. QuizActivity.onActivityResult branches on which extra key is
 * present, and a back press follows the same rule using goToHome.
 */
package com.sysatia.game;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.sysatia.doctortrivia.R;
import com.sysatia.latteforandroid.datalatte.Quiz;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.utils.DateUtils;
import com.squareup.picasso.Picasso;

import mehdi.sakout.fancybuttons.FancyButton;

public class QuestionResultActivity extends AppCompatActivity {


    private ImageView imgAnswerStatus;
    private FancyButton btNextQuestion,btGoToHome,btReport;
    private TextView lbUnansweredQuestions,lbCorrectAnswers,tagCategory,lbIncorrectAnswers,lbHeader,lbHeaderMessage;
    private RelativeTimeTextView txtRemainingTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_result);

         lbUnansweredQuestions = (TextView) findViewById(R.id.lbUnansweredQuestions);
         lbCorrectAnswers = (TextView) findViewById(R.id.lbCorrectAnswers);
         tagCategory = (TextView) findViewById(R.id.tagCategory);
         lbIncorrectAnswers = (TextView)findViewById(R.id.lbIncorrectAnswers);
         txtRemainingTime = (RelativeTimeTextView)findViewById(R.id.txtRemainingTime);
         btNextQuestion = (FancyButton)findViewById(R.id.btNextQuestion);
         btGoToHome = (FancyButton)findViewById(R.id.btGoToHome);
         btReport = (FancyButton)findViewById(R.id.btReport);
         imgAnswerStatus=(ImageView)findViewById(R.id.imgAnswerStatus);
         lbHeader=(TextView)findViewById(R.id.lbHeader);
         lbHeaderMessage=(TextView)findViewById(R.id.lbHeaderMessage);
        // The custom font is applied only to lbHeader, which carries the win, lose or end text in
        // the finished layout.
        Typeface typed = Typeface.createFromAsset(getAssets(), "fonts/Cartoonist_Kooky.ttf");
        lbHeader.setTypeface(typed);

        // All five extras are read without null checks, so this screen has to be started through
        // QuizActivity.showInfoDialog, which puts every one of them.
        Bundle extras = getIntent().getExtras();

        // A value of 1 marks a correct answer. A value of 0 marks a wrong answer or a timeout,
        // because QuizActivity sends status 0 when its countdown runs out.
        final int answerStatus=extras.getInt("answerStatus");
        final boolean isFinished = extras.getBoolean("isFinished");
        final User currentUser=extras.getParcelable("currentUser");
        final Quiz q=extras.getParcelable("quiz");
        final String questionID=extras.getString("questionID");
        tagCategory.setText(q.getCategory().getName());


        // isFinished is true when the quiz returned by the server has zero unanswered questions.
        if(!isFinished){
            btNextQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 345 is the result code QuizActivity checks. It then tests the extra keys in
                    // the order nextQuestion, goToHome, reportQuestion, showResume, newChallenge,
                    // so each button sets exactly one of them.
                    setResult(345,new Intent().putExtra("nextQuestion",true));
                    finish();
                }
            });

            btGoToHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    setResult(345,new Intent().putExtra("goToHome",true));
                    finish();
                }
            });

            btReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The question ID is returned with the result because QuizActivity files the
                    // report after this screen has finished.
                    setResult(345,new Intent().putExtra("reportQuestion",true).putExtra("questionID",questionID));
                    finish();
                }
            });


            lbUnansweredQuestions.setText("Preguntas por contestar: "+String.valueOf(q.getUnanswered()));
            lbCorrectAnswers.setText("Aciertos: "+String.valueOf(q.getCorrect()));
            lbIncorrectAnswers.setText("Errores: "+String.valueOf(q.getIncorrect()));
            txtRemainingTime.setPrefix("Finaliza ");
            txtRemainingTime.setReferenceTime(DateUtils.getRemainingTime(q.getCreated()));

            // A status other than 1 or 0 leaves the image view without a picture.
            if(answerStatus==1){
                Picasso.with(this).load(R.drawable.question_correct).into(imgAnswerStatus);
            }else if(answerStatus==0){
                Picasso.with(this).load(R.drawable.question_incorrect).into(imgAnswerStatus);
            }


        }else{

            //Modificar Next Question para mandar a ResumeActivity
            btNextQuestion.setText("Ver Resumen");
            btNextQuestion.setBackgroundColor(getResources().getColor(R.color.showResumeColor));
            btNextQuestion.setFocusBackgroundColor(getResources().getColor(R.color.focusShowResumeColor));

            // In the finished layout this button opens ResumeActivity on top of this screen
            // without finishing it, so leaving the summary returns here rather than to
            // QuizActivity.
            btNextQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(
                            new Intent(getApplicationContext(),ResumeActivity.class)
                                    .putExtra("quizID",q.getQuizID())
                                    .putExtra("userID",currentUser.getIdUser())
                    );
                }
            });

            // "Nuevo Reto" returns newChallenge, which makes QuizActivity open
            // NewChallengeActivity and then finish itself with result 200.
            btGoToHome.setText("Nuevo Reto");
            btGoToHome.setBackgroundColor(getResources().getColor(R.color.acceptColor));
            btGoToHome.setFocusBackgroundColor(getResources().getColor(R.color.focusAcceptColor));

            btGoToHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    setResult(345,new Intent().putExtra("newChallenge",true));
                    finish();

                }
            });

            // The report button becomes a home button here, so a finished quiz can't be reported
            // from this screen.
            btReport.setText("Ir a Home");
            btReport.setBackgroundColor(getResources().getColor(R.color.goToHomeColor));
            btReport.setFocusBackgroundColor(getResources().getColor(R.color.focusGoToHomeColor));

            btReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    setResult(345,new Intent().putExtra("goToHome",true));
                    finish();
                }
            });

            // The finished layout keeps only the hit and miss counts, so the unanswered count and
            // the countdown label are hidden.
            lbUnansweredQuestions.setVisibility(View.GONE);
            txtRemainingTime.setVisibility(View.GONE);

            lbCorrectAnswers.setText("Aciertos: "+String.valueOf(q.getCorrect()));
            lbIncorrectAnswers.setText("Errores: "+String.valueOf(q.getIncorrect()));

            String msj="";
            // Solo games are judged against three correct answers: with ended 1, two correct shows
            // "Perdiste" and three or more show "Ganaste". If ended is anything other than 1,
            // neither branch runs, so the header gets msj's initial value and no image is loaded.
            if(q.isSolitaire()){
                if(q.getEnded()==1 && q.getCorrect()<3){
                    msj="Perdiste";
                    Picasso.with(this).load(R.drawable.game_lose).into(imgAnswerStatus);

                }else if(q.getEnded()==1 && q.getCorrect()>=3){
                    msj="Ganaste";
                    Picasso.with(this).load(R.drawable.game_win).into(imgAnswerStatus);
                }
            }else{
                // A winner ID of 0 shows the neutral "Fin del Reto" header, hides the image and
                // shows the header message. Otherwise the user wins only when their ID equals the
                // winner ID; for example, user 7 against winner 9 sees "Perdiste".
                if(q.getUserIDWinner()!=0) {
                    if(currentUser.getIdUser()==q.getUserIDWinner()){
                        msj="Ganaste";
                        Picasso.with(this).load(R.drawable.game_win).into(imgAnswerStatus);

                    }else{
                        msj="Perdiste";
                        Picasso.with(this).load(R.drawable.game_lose).into(imgAnswerStatus);

                    }
                }else{
                    msj="Fin del Reto";
                    lbHeader.setVisibility(View.VISIBLE);
                    imgAnswerStatus.setVisibility(View.GONE);
                   lbHeaderMessage.setVisibility(View.VISIBLE);
                }
            }

            lbHeader.setText(msj);

        }



    }

    @Override
    public void onBackPressed() {
        // Back behaves like the home button. Without this, the default canceled result matches
        // neither 345 nor 200, and QuizActivity would stay on the question that was already
        // answered.
        setResult(345,new Intent().putExtra("goToHome",true));
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);




    }
}
