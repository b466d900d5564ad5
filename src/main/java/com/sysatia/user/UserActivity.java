/*
 * Home screen after sign-in: it shows the user's name, picture, lives and number of open
 * challenges, and wires its seven buttons to the other screens. The user comes from the "user"
 * extra and is replaced on each onResume by the copy that a lives request returns, so labels and
 * buttons follow the latest server data. Both refresh requests post their view updates to the UI
 * thread. Failures are only logged, and the last shown values stay.
 */
package com.sysatia.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatia.doctortrivia.ChangePasswordActivity;
import com.sysatia.doctortrivia.FeedbackActivity;
import com.sysatia.doctortrivia.NewChallengeActivity;
import com.sysatia.doctortrivia.R;
import com.sysatia.doctortrivia.statistics.StatisticsActivity;
import com.sysatia.game.CurrentGamesActivity;
import com.sysatia.latteforandroid.datalatte.Challenge;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnAvailableLivesUpdateListener;
import com.sysatia.latteforandroid.interfaces.OnCountOpenChallengesListener;
import com.sysatia.latteforandroid.utils.LatteLog;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

/**
 * The signed-in home: the user, lives and open challenges, and the way to every other screen,
 * each of which gets the user as the "user" extra.
 */
public class UserActivity extends AppCompatActivity {

    private TextView lbUserName, txtCurrentLives, lbOpenChallenges;
    private CircularImageView userPic;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(t);

        Bundle b = getIntent().getExtras();
        user = b.getParcelable("user");
        // MainActivity finishes on 200, so after a stored sign-in leaving this screen leaves the app.
        if (b.getBoolean("fromLoading")) setResult(200);

        lbUserName = (TextView) findViewById(R.id.lbUserName);
        txtCurrentLives = (TextView) findViewById(R.id.txtCurrentLives);
        lbOpenChallenges = (TextView) findViewById(R.id.lbOpenChallenges);
        userPic = (CircularImageView) findViewById(R.id.userPic);

        // Each button starts its screen without asking for a result, so result codes from those
        // screens are not seen here.
        button(R.id.btNewChallenge, NewChallengeActivity.class);
        button(R.id.btCurrentGames, CurrentGamesActivity.class);
        button(R.id.btProfile, ProfileActivity.class);
        button(R.id.btLives, LivesActivity.class);
        button(R.id.btStatistics, StatisticsActivity.class);
        button(R.id.btFeedback, FeedbackActivity.class);
        button(R.id.btChangePassword, ChangePasswordActivity.class);

        // showUser() uses the user from the extra until onResume brings a refreshed one.
        showUser();
        // The welcome dialog shows only when the intent sets "first_time"; getBoolean gives false
        // when the key is missing.
        if (b.getBoolean("first_time")) {
            new MaterialDialog.Builder(this)
                    .title("¡Bienvenido!")
                    .content("Reta a tus amigos o juega solo, conserva tus vidas y sube de nivel.")
                    .positiveText("ACEPTAR")
                    .show();
        }
    }

    private void button(int id, final Class<?> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a screen opened after a refresh gets the
                // user from the latest lives request.
                startActivity(new Intent(getApplicationContext(), screen).putExtra("user", user));
            }
        });
    }

    private void showUser() {
        lbUserName.setText(user.getUserName());
        txtCurrentLives.setText(String.valueOf(user.getLives()));
        // A null or empty picture URL loads nothing, and userPic keeps whatever image it had.
        if (user.getPicURL() != null && user.getPicURL().length() != 0) Picasso.with(this).load(user.getPicURL()).into(userPic);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lives and the user come back fresh after every other screen.
        User.getMyAvailableLivesUpdate(this, new OnAvailableLivesUpdateListener() {
            @Override
            public void onAvailableLivesUpdate(int availableLives, final User u) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The lives label comes from the returned user's getLives(), not from
                        // availableLives; replacing user also changes what the buttons pass on.
                        user = u;
                        showUser();
                    }
                });
            }

            @Override
            public void onFailed(String reason) {
                // A failed refresh leaves the labels as they were.
                LatteLog.errorMessage("UserActivity lives: " + reason);
            }
        });
        // This request runs alongside the lives request and is sent with user as it stands before
        // that one answers.
        Challenge.countOpenChallenges(this, user, new OnCountOpenChallengesListener() {
            @Override
            public void onCount(final int result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lbOpenChallenges.setText(String.valueOf(result));
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                LatteLog.errorMessage("UserActivity open challenges: " + error);
            }
        });
    }
}
