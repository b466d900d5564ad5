/*
 * Shows a per-question summary of a quiz. onCreate sets up the toolbar and a progress dialog,
 * reads the user and quiz IDs from the extras, and calls getResume. That request fills the
 * RecyclerView through ResumeItemSectionedAdapter on success, or shows an error toast on failure,
 * and closes the dialog in both cases. No result is set, so the caller receives the default
 * canceled result.
 */
package com.sysatia.game;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatia.doctortrivia.R;
import com.sysatia.latteforandroid.datalatte.Question;
import com.sysatia.latteforandroid.datalatte.Quiz;
import com.sysatia.latteforandroid.interfaces.OnQuizResumeListener;

import java.util.ArrayList;

public class ResumeActivity extends AppCompatActivity {


    private RecyclerView recyclerListView;
    private MaterialDialog mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Resumen del juego");
        showIndeterminateDialog("Cargando","Por favor, espere...");

        // The up arrow is tinted white only from API 16 up to API 18 (JELLY_BEAN inclusive, KITKAT
        // exclusive). Other versions keep the toolbar's default indicator.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            Drawable upArrow = getResources().getDrawable(R.drawable.ic_chevron_left_white_24dp);
            upArrow.setColorFilter(getResources().getColor(R.color.true_white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }



        recyclerListView=(RecyclerView)findViewById(R.id.resumeListTest);

        final Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 when a key is missing or holds another type, so callers must put
        // both IDs as ints.
        final int userID = extras.getInt("userID");
        final int quizID = extras.getInt("quizID");

        //Llamado al Dataset
        getResume(userID,quizID);

    }

    private void getResume(int userID, int quizID){

        // Both callbacks post their work with runOnUiThread, so the dialog and the RecyclerView
        // are only touched on the UI thread.
        Quiz.getResumeOf(this, quizID, userID, new OnQuizResumeListener() {
            @Override
            public void onResponse(final ArrayList<Question> resumeData) {

                runOnUiThread(new Runnable() {
                    public void run() {


                        dimissDialog();

                        // A new layout manager and adapter are built for each response, so a
                        // repeated call replaces the list rather than adding to it.
                        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
                        recyclerListView.setLayoutManager(llm);

                        ResumeItemSectionedAdapter mAdapter = new ResumeItemSectionedAdapter(getApplicationContext(),resumeData);
                        recyclerListView.setAdapter(mAdapter);




                    }

                });

            }

            @Override
            public void onFailed(String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dimissDialog();
                        Toast.makeText(ResumeActivity.this, "Hubo un error al procesar la petición", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }





    private void dimissDialog() {
        // Failures from dismiss are caught and ignored, so onDestroy and the callbacks can't throw
        // from here.
        try {
            if(mDialog!=null){
                mDialog.dismiss();
            }

        }catch (Exception e){

        }
    }

    private void showIndeterminateDialog(String title, String content){
        mDialog =new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }


    @Override
    protected void onDestroy() {
        // Closing the dialog here stops a still-loading progress dialog from outliving the
        // activity.
        dimissDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves like the back button and returns to the screen that
        // opened the summary.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
