/*
 * Lists the categories fetched from the server, and on a tap builds a challenge in that category
 * and opens QuizActivity for result. Both requests answer through callbacks that post back to the
 * UI thread before touching views. One progress dialog, held in mDialog, covers each wait; it is
 * dismissed on success or replaced by an error dialog on failure. The screen needs extras carrying
 * "currentUser", while "user" is optional. Apart from back and up, it closes only when a started
 * screen returns result code 200, which it then passes on.
 */
package com.sysatia.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatia.doctortrivia.R;
import com.sysatia.game.QuizActivity;
import com.sysatia.latteforandroid.datalatte.Category;
import com.sysatia.latteforandroid.datalatte.Challenge;
import com.sysatia.latteforandroid.datalatte.ChallengeCreator;
import com.sysatia.latteforandroid.datalatte.Quiz;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnCategoryListReceived;
import com.sysatia.latteforandroid.interfaces.OnChallengeCreated;

import java.util.ArrayList;

/**
 * Picks the category of a new challenge against "user", or of a solitaire one when there is no
 * "user", creates it and plays it; a 200 from the quiz goes back up.
 */
public class CategoriesActivity extends AppCompatActivity {

    private ListView listCategories;
    private MaterialDialog mDialog;
    private User currentUser, opponent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(t);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Categorías");

        // The starting intent must carry extras holding "currentUser", because the bundle is read
        // directly.
        Bundle b = getIntent().getExtras();
        currentUser = b.getParcelable("currentUser");
        // A solitaire challenge is made against the user himself.
        opponent = b.containsKey("user") ? b.getParcelable("user") : currentUser;
        listCategories = (ListView) findViewById(R.id.listCategories);

        showIndeterminateDialog("Cargando categorías", "Por favor, espere...");
        Category.getCategories(this, new OnCategoryListReceived() {
            @Override
            public void onReceived(final ArrayList<Category> categories) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimissDialog();
                        // The names are built in the same order as the categories, so a row
                        // position indexes straight into categories; in NewChallengeTest, row 0 is
                        // Historia and row 1 is Geografía.
                        ArrayList<String> names = new ArrayList<>();
                        for (Category c : categories) names.add(c.getName());
                        listCategories.setAdapter(new ArrayAdapter<>(CategoriesActivity.this, android.R.layout.simple_list_item_1, names));
                        listCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                createChallenge(categories.get(position));
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                // showError moves itself to the UI thread and dismisses the loading dialog, so it
                // can be called straight from this callback; the list is left without an adapter.
                showError("Hubo un error al cargar las categorías");
            }
        });
    }

    private void createChallenge(Category category) {
        showIndeterminateDialog("Creando reto", "Por favor, espere...");
        // The opponent, currentUser and category are handed to Challenge before
        // ChallengeCreator.createChallenge() starts the request. The listener is set only after
        // that, and NewChallengeTest checks that a failure arriving before it still reaches it.
        Challenge.createWith(this).withDataChallenge(opponent, currentUser, category);
        ChallengeCreator.createChallenge().setOnChallengeCreatedListener(new OnChallengeCreated() {
            @Override
            public void onCreate(final Quiz quiz) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimissDialog();
                        // onActivityResult goes by the result code alone, so request code 200 only
                        // tags the start.
                        startActivityForResult(new Intent(getApplicationContext(), QuizActivity.class)
                                .putExtra("quiz", quiz)
                                .putExtra("user", currentUser), 200);
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                showError("No se pudo crear el reto");
            }
        });
    }

    private void showError(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dimissDialog();
                new MaterialDialog.Builder(CategoriesActivity.this)
                        .title("Error")
                        .content(content)
                        .cancelable(false)
                        .positiveText("ACEPTAR")
                        .show();
            }
        });
    }

    /**
     * Any exception from dismiss is dropped, so the caller's next step still runs; mDialog keeps
     * referring to the dismissed dialog.
     */
    private void dimissDialog() {
        try {
            if (mDialog != null) mDialog.dismiss();
        } catch (Exception e) {}
    }

    /**
     * Each call replaces mDialog, so dimissDialog can close only the latest progress dialog.
     */
    private void showIndeterminateDialog(String title, String content) {
        mDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like back, and super still receives the item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Setting 200 and finishing unwinds each screen opened for result back to the first one
        // that asked, once the quiz ends with 200.
        if (resultCode == 200) {
            setResult(200);
            finish();
        }
    }
}
