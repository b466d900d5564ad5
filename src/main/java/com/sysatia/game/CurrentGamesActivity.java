/*
 * Lists the user's pending and finished challenges in two sections and lets the user open a
 * challenge's summary or delete it. On each resume a progress dialog is shown and
 * loadCurrentChallenges fetches the quizzes and reorders them with pending ones first. It stores
 * that order in allData and the pending count in firstSection, which the touch handlers use to
 * turn a list row into a quiz index. A long press deletes through sendToTrash, which reloads the
 * list afterwards. The user comes from the "user" intent extra and sits in a static field shared
 * by all instances; one progress dialog at a time is tracked in mDialog.
 */
package com.sysatia.game;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.sysatia.latteforandroid.interfaces.OnCurrentChallengesListener;
import com.sysatia.latteforandroid.interfaces.OnSendToTrashListener;
import com.sysatia.latteforandroid.utils.DateUtils;
import com.sysatia.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Date;

public class CurrentGamesActivity extends AppCompatActivity {

    /**
     * Number of pending quizzes, set on each non-empty load; list rows up to this index belong to
     * the first section.
     */
    private int firstSection;
    private MaterialDialog mDialog;

    public int getFirstSection() {
        return firstSection;
    }

    public void setFirstSection(int firstSection) {
        this.firstSection = firstSection;
    }

    public ArrayList<Quiz> getAllData() {
        return allData;
    }

    public void setAllData(ArrayList<Quiz> allData) {
        this.allData = allData;
    }

    /**
     * Quizzes in display order, pending first; an index here is a list row minus the header
     * offset.
     */
    private ArrayList<Quiz> allData;

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(User currentUser) {
        CurrentGamesActivity.currentUser = currentUser;
    }

    /**
     * Static, so it outlives this activity and is shared with any other instance; each onCreate
     * overwrites it.
     */
    private static User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_current_games);
        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(t);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listCurrentGames = (RecyclerView) findViewById(R.id.listCurrentGames);
        lbListMessage = (TextView) findViewById(R.id.lbListMessage);
        getSupportActionBar().setTitle("Retos abiertos");
        // Only on API 16 to 18 is the up arrow replaced by a chevron tinted white.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN
                && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_chevron_left_white_24dp);
            upArrow.setColorFilter(getResources().getColor(R.color.true_white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        // Requires extras with a "user" parcelable; a missing bundle throws here.
        User user = getIntent().getExtras().getParcelable("user");
        setCurrentUser(user);

        listCurrentGames.addOnItemTouchListener(new RecyclerItemClickListener(this,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View childView, int position) {
                        if (getAllData() != null) {
                            int newPosition;
                            // The mapping assumes one row before the pending section and one
                            // before the finished one. With firstSection 3, rows 1 to 3 give
                            // indices 0 to 2 and row 5 gives 3; row 0 gives -1, which becomes
                            // index 0.
                            if (position > getFirstSection()) {
                                newPosition = position - 2;
                            } else {
                                newPosition = position - 1;
                            }
                            // An index outside allData throws and is ignored, so the tap does
                            // nothing.
                            try {
                                Quiz q = getAllData().get((newPosition == -1) ? 0 : newPosition);
                                // Request code 200; onActivityResult closes this screen when the
                                // summary returns result code 200.
                                startActivityForResult(new Intent(getApplicationContext(), PreviousSumaryActivity.class)
                                                .putExtra("quiz", q)
                                                .putExtra("user", getCurrentUser())
                                        , 200);
                            } catch (Exception e) {

                            }
                        }
                    }

                    @Override
                    public void onItemLongPress(View childView, int position) {
                        // Vibrates for 100 ms as feedback before any row check.
                        SystemUtils.vibrate(getApplicationContext(), 100L);
                        // Same row-to-index mapping as onItemClick, but without the exception
                        // guard; the two header rows offer nothing to delete.
                        if (getAllData() != null && position != 0 && position != getFirstSection() + 1) {
                            int newPosition;
                            if (position > getFirstSection()) {
                                newPosition = position - 2;
                            } else {
                                newPosition = position - 1;
                            }
                            newPosition = (newPosition == -1) ? 0 : newPosition;
                            final Quiz q = getAllData().get(newPosition);
                            System.out.println(q.getCategory().getName());
                            new MaterialDialog.Builder(CurrentGamesActivity.this)
                                    .title("Eliminar")
                                    .content("¿Deseas eliminar el reto?")
                                    .positiveText("ELIMINAR")
                                    .cancelable(false)
                                    .negativeText("CANCELAR")
                                    .callback(new MaterialDialog.ButtonCallback() {
                                                  @Override
                                                  public void onPositive(MaterialDialog dialog) {
                                                      super.onPositive(dialog);
                                                      // The progress dialog stays up until sendToTrash
                                                      // reports back.
                                                      showIndeterminateDialog("Eliminando reto", "Por favor, espere...");
                                                      sendToTrash(q.getChallenge());
                                                  }
                                              }
                                    ).show();

                        }
                    }
                }
        ));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; 200 from the summary screen closes this list too.
        if (resultCode == 200) {
            finish();
        }
    }

    private RecyclerView listCurrentGames;
    private TextView lbListMessage;

    @Override
    protected void onResume() {
        super.onResume();
        // Loads on every resume, so coming back from the summary screen shows fresh data.
        showIndeterminateDialog("Cargando datos de juego", "Por favor, espere...");
        loadCurrentChallenges();
    }

    private void sendToTrash(Challenge challenge) {
        Challenge.sendToTrash(this, challenge.getChallengeID(), new OnSendToTrashListener() {
            @Override
            public void onSend(final boolean isSucess) {
                // After a reported send the list is reloaded and the toast tells whether the
                // challenge was deleted.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimissDialog();
                        showIndeterminateDialog("Cargando datos de juego", "Por favor, espere...");
                        loadCurrentChallenges();
                        Toast.makeText(CurrentGamesActivity.this, isSucess ? "El reto ha sido eliminado correctamente" : "No se pudo eliminar el reto",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                // On failure only the progress dialog closes; the list is not reloaded and no
                // message is shown.
                dimissDialog();
            }
        });
    }

    private void loadCurrentChallenges() {
        Challenge.getCurrentChallenges(this, getCurrentUser(), new OnCurrentChallengesListener() {
            @Override
            public void onDataArrived(ArrayList<Quiz> activeList,
                                      final ArrayList<Quiz> finishedList, final ArrayList<Quiz> allData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result hides the list and shows the message label instead.
                        if (allData.size() != 0) {

                            ArrayList<Quiz> allDataRefactory = new ArrayList<Quiz>();

                            int firstSection = 0;
                            int secondSection = 0;
                            // One device time for both passes, so each quiz lands in one section.
                            Date deviceDate = new Date();

                            for(Quiz q : allData){
                                // Each quiz gets the current user attached before it reaches the
                                // adapter or the summary screen.
                                q.setUser(currentUser);
                                //Se comparan las fechas server con las fecha local
                                Date serverDate = new Date(DateUtils.getRemainingTime(q.getCreated()));

                                int equal = deviceDate.compareTo(serverDate);
                                // A quiz is pending when started is 0 or 1, ended is 0 and the
                                // device time is before the date built from getRemainingTime on
                                // its creation value; compareTo gives -1 for an earlier date.
                                if((q.getStarted() == 0 || q.getStarted() == 1) && q.getEnded() == 0 && equal == -1){
                                    firstSection++;
                                    allDataRefactory.add(q);
                                }else{
                                    secondSection++;
                                }
                            }

                            // The second pass appends every non-pending quiz, so pending quizzes
                            // come first and each group keeps server order. For [A finished, B
                            // pending, C pending] it yields [B, C, A] with firstSection 2 and
                            // secondSection 1.
                            for(Quiz q : allData){
                                q.setUser(currentUser);
                                //Se comparan las fechas server con las fecha local
                                Date serverDate = new Date(DateUtils.getRemainingTime(q.getCreated()));

                                int equal = deviceDate.compareTo(serverDate);
                                if((q.getStarted() == 0 || q.getStarted() == 1) && q.getEnded() == 0 && equal == -1){
                                }else{
                                    allDataRefactory.add(q);
                                }
                            }

                            System.out.println("FIRST_SECTION: PENDIENTES "+String.valueOf(firstSection));
                            System.out.println("SECOND_SECTION: TERMINADOS "+String.valueOf(secondSection));
                            System.out.println("SIZE_ALL_DATA: "+String.valueOf(allDataRefactory.size()));

                            // Both are set before the adapter is attached, so touch handlers map
                            // rows against this same ordering.
                            setFirstSection(firstSection);
                            setAllData(allDataRefactory);
                            CurrentGamesAdapter adapter = new CurrentGamesAdapter(getApplicationContext(), allDataRefactory, firstSection, secondSection);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                            listCurrentGames.setLayoutManager(layoutManager);
                            listCurrentGames.setAdapter(adapter);

                            listCurrentGames.setVisibility(View.VISIBLE);
                            lbListMessage.setVisibility(View.GONE);
                        } else {
                            // The adapter still gets the empty list with zero counts, so rows from
                            // an earlier load are replaced.
                            CurrentGamesAdapter adapter = new CurrentGamesAdapter(getApplicationContext(), allData, 0, 0);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                            listCurrentGames.setLayoutManager(layoutManager);
                            listCurrentGames.setAdapter(adapter);

                            listCurrentGames.setVisibility(View.GONE);
                            lbListMessage.setVisibility(View.VISIBLE);
                        }
                        // Dismisses the latest dialog in mDialog; each showIndeterminateDialog
                        // call first dismisses the one before.
                        dimissDialog();
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                dimissDialog();
            }
        });
    }

    /**
     * Any exception from dismiss is ignored, and a null mDialog is skipped.
     */
    private void dimissDialog() {
        try {
            if (mDialog != null)
                mDialog.dismiss();
        } catch (Exception e) {
        }
    }

    private void showIndeterminateDialog(String title, String content) {
        dimissDialog();
        // Indeterminate and not cancelable, so the user waits until dimissDialog runs.
        mDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    private void showAlertDialog(String title, String content) {
        // Not kept in mDialog, so dimissDialog never closes it.
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .cancelable(false)
                .positiveText("ACEPTAR")
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back; the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
