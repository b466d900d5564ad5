/*
 * Challenge picker that must be opened with the current User in the "user" extra. It offers solo
 * play, searching for a user, a Facebook friend list and a random opponent. Each choice launches
 * its screen with the user under the key "currentUser". The launch is either direct or, when the
 * matching first-time check says so, follows an explanatory bottom dialog whose CONTINUAR button
 * launches the same Intent. All launches use request code 200, and any child returning result code
 * 200 closes this screen too.
 */
package com.sysatia.doctortrivia;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.user.CategoriesActivity;
import com.sysatia.user.ListUsersActivity;
import com.sysatia.user.SearchUserActivity;
import com.sysatia.utils.SystemUtils;

import mehdi.sakout.fancybuttons.FancyButton;

public class NewChallengeActivity extends AppCompatActivity {
    private FancyButton btSolitaire, btSearchUser, btFacebookFriend, btRandomUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_challenge);
        Toolbar t = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(t);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Nuevo Reto");

        // The white chevron tint is applied only on API 16 to 18, the range from JELLY_BEAN
        // inclusive to KITKAT exclusive; other versions keep the default up indicator.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_chevron_left_white_24dp);
            upArrow.setColorFilter(getResources().getColor(R.color.true_white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        btSolitaire = (FancyButton)findViewById(R.id.btSolitaire);
        btSearchUser = (FancyButton)findViewById(R.id.btSearchUser);
        btFacebookFriend = (FancyButton)findViewById(R.id.btFacebookFriend);
        btRandomUser = (FancyButton)findViewById(R.id.btRandomUser);
        // The launching screen must put a User under "user"; without an extras bundle this line
        // throws.
        final User currentUser = getIntent().getExtras().getParcelable("user");

        // With an empty Facebook id the friends option is dimmed with translucent white and
        // disabled, so its listener cannot fire; the id must not be null.
        if (currentUser.getFacebookID().length() == 0){
            btFacebookFriend.setBackgroundColor(Color.parseColor("#30FFFFFF"));
            btFacebookFriend.setTextColor(Color.parseColor("#50FFFFFF"));
            btFacebookFriend.setEnabled(false);
        }

        btSolitaire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first-time helper decides whether the rules text is shown first; either way
                // CategoriesActivity ends up launched with request code 200.
                if (SystemUtils.isSolitaireChallengeFirstTime(getApplicationContext())){
                    showBottomDialog("¡Reta tu inteligencia!", "Inicia una partida de cinco preguntas, si contestas más de 3 correctamente conservarás tu vida.\nAcumula puntos y victorias y sube de nivel en la tabla de estadísticas.\n¡Suerte!", new Intent(getApplicationContext(), CategoriesActivity.class).putExtra("currentUser", currentUser));
                }else{
                    startActivityForResult(new Intent(getApplicationContext(), CategoriesActivity.class).putExtra("currentUser", currentUser), 200);
                }
            }
        });

        btSearchUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemUtils.isSearchUserChallengeFirstTime(getApplicationContext())){
                    showBottomDialog("¡Busca un amigo!", "Encuentra tus amigos por nombre de usuario o correo electrónico.\nAcumula puntaje, victorias y ¡conserva tu vida!\nJueguen una partida de cinco preguntas del tema que elijan o al azar.\nEl que conteste más preguntas correctas gana.\n¡A jugar!", new Intent(getApplicationContext(), SearchUserActivity.class).putExtra("currentUser", currentUser));
                }else{
                    startActivityForResult(new Intent(getApplicationContext(), SearchUserActivity.class).putExtra("currentUser", currentUser), 200);
                }
            }
        });

        btFacebookFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemUtils.isFacebookChallengeFirstTime(getApplicationContext())){
                    // ListUsersActivity is told to list Facebook friends through the boolean extra
                    // BY_FACEBOOK_FRIENDS, whereas the random option below sends search_type
                    // "random" instead.
                    showBottomDialog( "!Busca un amigo!", "Conectados con Facebook es más fácil encontrarlos.\nBusca a quien quieras retar y ¡jueguen a muerte!\nJueguen una partida de cinco preguntas del tema que elijan o al azar.\nEl que conteste más preguntas correctas gana y conserva su vida.\n¿Listos?¡A ganar!", new Intent(getApplicationContext(), ListUsersActivity.class).putExtra("BY_FACEBOOK_FRIENDS", true).putExtra("currentUser", currentUser));
                }else{
                    startActivityForResult(new Intent(getApplicationContext(), ListUsersActivity.class).putExtra("BY_FACEBOOK_FRIENDS", true).putExtra("currentUser", currentUser), 200);
                }
            }
        });

        btRandomUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemUtils.isRandomChallengeFirstTime(getApplicationContext())){
                    showBottomDialog( "¡Juega al azar!", "Reta a un jugador aleatorio y ¡desafía su conocimiento!\nJueguen una partida de cinco preguntas del tema que elijan o al azar.\nEl que conteste más preguntas correctas gana y conserva su vida.\n¡Comienza ahora!", new Intent(getApplicationContext(), ListUsersActivity.class).putExtra("search_type", "random").putExtra("currentUser", currentUser));
                }else{
                    startActivityForResult(new Intent(getApplicationContext(), ListUsersActivity.class).putExtra("search_type", "random").putExtra("currentUser", currentUser), 200);
                }
            }
        });
    }

    /**
     * Only the positive button launches the given Intent, with request code 200 like the direct
     * launches, so its result is handled the same way.
     */
    private void showBottomDialog(String title, String text, final Intent intent){
        new BottomDialog.Builder(this)
                .setTitle(title)
                .setContent(text)
                .setPositiveText("CONTINUAR")
                .onPositive(new BottomDialog.ButtonCallback() {
                    @Override
                    public void onClick(@NonNull BottomDialog bottomDialog) {
                        startActivityForResult(intent, 200);
                    }
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like Back; the event is still passed to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 200 from any challenge screen, whatever the request, closes this picker too,
        // so the user lands on the screen that opened it.
        if (resultCode == 200){
            finish();
        }
    }
}
