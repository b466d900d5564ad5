/*
 * Shows a list of users to challenge, filled by one of two server lookups chosen by the
 * "BY_FACEBOOK_FRIENDS" extra. load() runs once from onCreate and may be overridden. Every lookup
 * reports through showUsers, the one place that turns a result list, or null for a failure, into
 * dialogs and list rows. A tap opens ProfileActivity for result with the tapped user,
 * "isChallenge" set to true and the current user. A result code of 200 coming back finishes this
 * screen with 200 as well.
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
import com.dalnonor.secureprefmanager.SecurePrefManager;
import com.sysatia.doctortrivia.R;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnFacebookFriendsListener;
import com.sysatia.latteforandroid.interfaces.OnRandomUserListener;

import java.util.ArrayList;

/**
 * Users to challenge: the Facebook friends (BY_FACEBOOK_FRIENDS) or a random user (search_type
 * "random"). A tap opens the user's profile as a challenge; a 200 from there goes back up.
 * SearchUserActivity shares this screen and replaces load() with its search.
 */
public class ListUsersActivity extends AppCompatActivity {

    protected User currentUser;
    private ListView listUsers;
    private MaterialDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_users);

        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(t);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // currentUser is protected so subclasses and their callbacks can read it; the intent must
        // carry extras holding it.
        currentUser = getIntent().getExtras().getParcelable("currentUser");
        listUsers = (ListView) findViewById(R.id.listUsers);
        // load() comes last because it uses the action bar, and its results fill listUsers.
        load();
    }

    protected void load() {
        showIndeterminateDialog("Buscando", "Por favor, espere...");
        if (getIntent().getBooleanExtra("BY_FACEBOOK_FRIENDS", false)) {
            getSupportActionBar().setTitle("Amigos de Facebook");
            // When no token is stored, the given default is sent rather than null.
            String token = SecurePrefManager.with(getApplicationContext()).get("fb_access_token").defaultValue("").go();
            User.getFacebookFriends(this, currentUser.getFacebookID(), token, new OnFacebookFriendsListener() {
                @Override
                public void onDataFound(ArrayList<User> userList) {
                    showUsers(userList);
                }

                @Override
                public void onFailed(String reason) {
                    // The failure reason is dropped; null tells showUsers to show its generic
                    // error.
                    showUsers(null);
                }
            });
        } else {
            getSupportActionBar().setTitle("Jugador al azar");
            User.getRandomUser(this, new OnRandomUserListener() {
                @Override
                public void onDataReceived(User user) {
                    // The single random user is wrapped in a one-item list so both lookups can
                    // share showUsers.
                    ArrayList<User> users = new ArrayList<>();
                    users.add(user);
                    showUsers(users);
                }

                @Override
                public void onFailed(String error) {
                    showUsers(null);
                }
            });
        }
    }

    /**
     * Called on the request's thread; null means the request failed.
     */
    protected void showUsers(final ArrayList<User> users) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dimissDialog();
                // On failure the list keeps whatever adapter it already had.
                if (users == null) {
                    showAlertDialog("Error", "Hubo un error al procesar la petición");
                    return;
                }
                // An empty result shows a notice and still falls through, so the adapter is
                // replaced by an empty list and any earlier rows disappear.
                if (users.isEmpty()) showAlertDialog("Usuarios", "No se encontraron usuarios");
                ArrayList<String> names = new ArrayList<>();
                for (User u : users) names.add(u.getUserName());
                listUsers.setAdapter(new ArrayAdapter<>(ListUsersActivity.this, android.R.layout.simple_list_item_1, names));
                listUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row position indexes users directly, the same list the names were
                        // built from, in the same order.
                        startActivityForResult(new Intent(getApplicationContext(), ProfileActivity.class)
                                .putExtra("user", users.get(position))
                                .putExtra("isChallenge", true)
                                .putExtra("currentUser", currentUser), 200);
                    }
                });
            }
        });
    }

    private void dimissDialog() {
        try {
            if (mDialog != null) mDialog.dismiss();
        } catch (Exception e) {}
    }

    /**
     * This is protected so a subclass can show the same progress dialog before its own request. It
     * sets mDialog, which the private dimissDialog later closes.
     */
    protected void showIndeterminateDialog(String title, String content) {
        mDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    /**
     * The alert cannot be cancelled, so the user must press ACEPTAR; it is not tracked in mDialog,
     * and dimissDialog leaves it open.
     */
    protected void showAlertDialog(String title, String content) {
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
        // Only the result code is checked: any child returning 200 closes this list and passes 200
        // on.
        if (resultCode == 200) {
            setResult(200);
            finish();
        }
    }
}
