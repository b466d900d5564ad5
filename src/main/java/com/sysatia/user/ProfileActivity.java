/*
 * Shows a player's profile (name, lives, level, points, XP, victories and the targets for the next
 * level) from the "user" parcelable extra, which loadData reads once in onCreate. Tapping the
 * picture opens a gallery-or-camera chooser. The chosen image is uploaded through
 * User.changeUserPicture behind a progress dialog and shown only when the upload reports a change.
 * When the "isChallenge" extra is true, a challenge button opens CategoriesActivity. A result code
 * of 200 from that chain is passed back to this screen's caller, and the screen closes.
 */
package com.sysatia.user;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatia.doctortrivia.R;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnPictureChangeListener;
import com.sysatia.latteforandroid.utils.UserUtils;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.mlsdev.rximagepicker.RxImagePicker;
import com.mlsdev.rximagepicker.Sources;
import com.squareup.picasso.Picasso;

import mehdi.sakout.fancybuttons.FancyButton;

import rx.functions.Action1;

public class ProfileActivity extends AppCompatActivity {

    /**
     * The labels are filled once by loadData; nothing here refreshes them after onCreate.
     */
    private TextView lbUserName, txtCurrentLives, txtCurrentLevel, lbPoints, lbXP, lbVictories,
            lbNextLevelPoints, lbNextLevelXP, lbNextLevelVictories;
    private FancyButton btChallengeNow;
    private CircularImageView userPic;
    /**
     * Progress dialog shown during a picture upload; dimissDialog closes it from the upload
     * callback.
     */
    private MaterialDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(t);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Perfil de Usuario");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            final Drawable upArrow = getResources().getDrawable(R.drawable.ic_chevron_left_white_24dp);
            upArrow.setColorFilter(getResources().getColor(R.color.true_white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        lbUserName = (TextView) findViewById(R.id.lbUserName);
        txtCurrentLives = (TextView) findViewById(R.id.txtCurrentLives);
        txtCurrentLevel = (TextView) findViewById(R.id.txtCurrentLevel);
        lbPoints = (TextView) findViewById(R.id.lbPoints);
        lbXP = (TextView) findViewById(R.id.lbXP);
        lbVictories = (TextView) findViewById(R.id.lbVictories);
        btChallengeNow = (FancyButton) findViewById(R.id.btChallengeNow);
        lbNextLevelPoints = (TextView) findViewById(R.id.lbNextLevelPoints);
        lbNextLevelXP = (TextView) findViewById(R.id.lbNextLevelXP);
        lbNextLevelVictories = (TextView) findViewById(R.id.lbNextLevelVictories);
        userPic = (CircularImageView) findViewById(R.id.userPic);
        // Tapping the picture opens a single-choice list; the picker runs from the list callback,
        // not from this click.
        userPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] options = new String[]{"Galería", "Cámara"};
                new MaterialDialog.Builder(ProfileActivity.this)
                        .title("Obtener desde")
                        .items(options)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // The branch is picked by comparing the displayed text with the
                                // option strings, so renaming an entry in options without changing
                                // these comparisons makes that choice do nothing.
                                if(text != null){
                                    try {
                                        if(text.equals("Galería")){
                                            // Only the gallery branch clears the view's drawing
                                            // cache before picking.
                                            userPic.destroyDrawingCache();
                                            RxImagePicker.with(getApplicationContext()).requestImage(Sources.GALLERY)
                                                    .subscribe(new Action1<Uri>() {
                                                        @Override
                                                        public void call(final Uri uri) {
                                                            // The dialog opens only once a Uri arrives, so if no
                                                            // image is delivered, no dialog is left open.
                                                            showIndeterminateDialog("DrTrivia", "Subiendo foto de perfil...");
                                                            // Uploads the picked Uri and reports through
                                                            // onChange whether the picture was changed.
                                                            User.changeUserPicture(getApplicationContext(), uri, new OnPictureChangeListener() {
                                                                @Override
                                                                public void onChange(final boolean changed) {
                                                                    ProfileActivity.this.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            dimissDialog();
                                                                            // When changed is false, the dialog closes and the
                                                                            // old picture stays, with no message.
                                                                            if(changed){
                                                                                // The new picture is shown from the local Uri, not
                                                                                // reloaded from a server URL.
                                                                                Picasso.with(getApplicationContext()).load(uri).into(userPic);
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    });
                                        }else if(text.equals("Cámara")){
                                            // Same flow as the gallery branch, except the image
                                            // comes from the camera and the drawing cache is not
                                            // cleared first.
                                            RxImagePicker.with(getApplicationContext()).requestImage(Sources.CAMERA)
                                                    .subscribe(new Action1<Uri>() {
                                                        @Override
                                                        public void call(final Uri uri) {
                                                            showIndeterminateDialog("DrTrivia", "Subiendo foto de perfil...");
                                                            User.changeUserPicture(getApplicationContext(), uri, new OnPictureChangeListener() {
                                                                @Override
                                                                public void onChange(final boolean changed) {
                                                                    ProfileActivity.this.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            dimissDialog();
                                                                            if(changed){
                                                                                Picasso.with(getApplicationContext()).load(uri).into(userPic);
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    });

                                        }
                                    }catch (OutOfMemoryError ex){
                                        // Only OutOfMemoryError is caught; it turns into a short
                                        // toast, and no dialog has been opened at that point.
                                        Toast.makeText(ProfileActivity.this, "Memoria RAM insuficiente...", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // Returning true lets the choice stand whether or not it matched
                                // one of the options.
                                return true;
                            }
                        })
                        .positiveText("ACEPTAR")
                        .show();
            }
        });
        loadData();
    }

    /**
     * Stores the dialog in mDialog so the upload callback can close it; a second call replaces the
     * reference without closing the earlier dialog.
     */
    private void showIndeterminateDialog(String title, String content){
        mDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    private void showAlertDialog(String title, String content){
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .cancelable(false)
                .positiveText("ACEPTAR")
                .show();
    }

    /**
     * Null-checked so it is harmless before any upload; any exception from dismiss is swallowed.
     */
    private void dimissDialog(){
        try{
            if (mDialog != null)
                mDialog.dismiss();
        }catch (Exception ex){}
    }

    private void loadData() {
        // Requires extras holding a "user" parcelable; "isChallenge" and "currentUser" are read
        // from the same bundle later.
        final Bundle b = getIntent().getExtras();
        final User currentUser = b.getParcelable("user");
        lbUserName.setText(currentUser.getUserName());
        txtCurrentLives.setText(String.valueOf(currentUser.getLives()));
        txtCurrentLevel.setText(String.valueOf(currentUser.getLevel()));

        lbPoints.setText(String.valueOf(currentUser.getPoints()));
        lbXP.setText(String.valueOf(currentUser.getXp()));
        lbVictories.setText(String.valueOf(currentUser.getVictories()));

        // The three next-level targets depend only on the current level, passed to UserUtils.
        lbNextLevelPoints.setText(String.valueOf(UserUtils.getNextLevelPoints(currentUser.getLevel())));
        lbNextLevelXP.setText(String.valueOf(UserUtils.getNextLevelXP(currentUser.getLevel())));
        lbNextLevelVictories.setText(String.valueOf(UserUtils.getNextLevelVictories(currentUser.getLevel())));

        // If picURL is non-empty it is loaded. If it is an empty string nothing loads, and the
        // Facebook fallback is skipped too, because that branch needs picURL to be null.
        if(currentUser.getPicURL() != null){
            if(currentUser.getPicURL().length() != 0){
                Picasso.with(this).load(currentUser.getPicURL()).into(userPic);
            }
        }else{
            // Used only when picURL is null and a non-empty Facebook ID exists; it builds the
            // public Graph picture URL for that ID.
            if(currentUser.getFacebookID() != null && currentUser.getFacebookID().length() > 0){
                String pictureURL = "https://graph.facebook.com/"+currentUser.getFacebookID()+"/picture?type=large";
                Picasso.with(this).load(pictureURL).into(userPic);
            }
        }

        // A missing "isChallenge" key reads as false, which hides the button.
        if(b.getBoolean("isChallenge")){
            btChallengeNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the profile's user as "user" and forwards the caller's own
                    // "currentUser" extra unchanged, using request code 200.
                    startActivityForResult(new Intent(getApplicationContext(), CategoriesActivity.class).putExtra("user", currentUser).putExtra("currentUser", b.<Parcelable>getParcelable("currentUser")), 200);
                }
            });
        }else{
            btChallengeNow.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button behaves like back; the item is still passed to super, and super's return
        // value is used.
        if (id == android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 200 from the categories chain is set as this screen's result and the screen
        // finishes, so it travels one more level back; other codes leave the profile open.
        if(resultCode == 200){
            setResult(200);
            finish();
        }
    }
}
