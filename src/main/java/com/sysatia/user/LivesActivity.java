/*
 * Shows the player's life count and the time until the next life, and sells lives through five
 * buttons. A button click runs purchaseItem, which asks the BillingUtil singleton to buy one SKU.
 * When the store reports success, a blocking progress dialog appears and purchaseLives sends the
 * SKU name and order ID to Life.purchaseLives. That callback closes the dialog and writes the new
 * count. onActivityResult hands qualifying store results back to the billing helper, and the User
 * shown comes from the "user" parcelable extra.
 */
package com.sysatia.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.sysatia.billing.IabResult;
import com.sysatia.billing.Purchase;
import com.sysatia.doctortrivia.R;
import com.sysatia.latteforandroid.datalatte.Life;
import com.sysatia.latteforandroid.datalatte.User;
import com.sysatia.latteforandroid.interfaces.OnPurchaseLivesListener;
import com.sysatia.utils.BillingUtil;
import com.sysatia.utils.OnPurchaseListener;
import com.sysatia.utils.SKU;

import mehdi.sakout.fancybuttons.FancyButton;

public class LivesActivity extends AppCompatActivity {

    private FancyButton btLives1, btLives2, btLives3, btLives4, btLives5;
    private TextView txtCurrentLives;
    /**
     * Shows time relative to the user's next-life reference time, but onCreate only sets it up
     * when the user has two lives or fewer.
     */
    private RelativeTimeTextView nextLife;
    /**
     * Progress dialog from the latest showIndeterminateDialog call; it stays null until a purchase
     * succeeds, which is why dimissDialog checks it before dismissing.
     */
    private MaterialDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lives);

        // Gets the BillingUtil instance with this activity before any purchase button is wired, so
        // later calls in purchaseItem and onActivityResult reuse it.
        BillingUtil.instance(this);

        Toolbar t = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(t);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on API 16 through 18 is the up arrow replaced with a copy of the chevron drawable
        // tinted white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            final Drawable upArrow = getResources().getDrawable(R.drawable.ic_chevron_left_white_24dp);
            upArrow.setColorFilter(getResources().getColor(R.color.true_white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        txtCurrentLives = (TextView) findViewById(R.id.txtCurrentLives);
        nextLife = (RelativeTimeTextView) findViewById(R.id.nextLife);

        // The launching intent must carry extras with a "user" parcelable; with no extras
        // getExtras() returns null and this line throws.
        User user = getIntent().getExtras().getParcelable("user");
        txtCurrentLives.setText(String.valueOf(user.getLives()));

        // With 2 lives the countdown gets a prefix and a reference time; with 3 or more it keeps
        // whatever the layout gives it.
        if (user.getLives() <= 2) {
            nextLife.setTextSize(14);
            nextLife.setPrefix("Próxima vida: ");
            nextLife.setReferenceTime(user.getNextlife());
        }

        btLives1 = (FancyButton) findViewById(R.id.btLives1);
        btLives2 = (FancyButton) findViewById(R.id.btLives2);
        btLives3 = (FancyButton) findViewById(R.id.btLives3);
        btLives4 = (FancyButton) findViewById(R.id.btLives4);
        btLives5 = (FancyButton) findViewById(R.id.btLives5);

        // Each of the five buttons maps to exactly one SKU constant, so changing an offer means
        // changing the constant passed in its listener.
        btLives1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem(SKU.SKU_05);
            }
        });

        btLives2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem(SKU.SKU_16);
            }
        });

        btLives3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem(SKU.SKU_30);
            }
        });

        btLives4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem(SKU.SKU_42);
            }
        });

        btLives5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem(SKU.SKU_66);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * On success the store's order ID is credited server side through purchaseLives, with a
     * non-cancelable progress dialog up meanwhile; on failure only a short toast appears and
     * nothing is credited.
     */
    private void purchaseItem(final SKU sku){
        BillingUtil.instance(this).purchaseItem(sku, new OnPurchaseListener() {
            @Override
            public void onSuccess(IabResult result, Purchase info) {
                showIndeterminateDialog("Procesando", "Por favor, espere...");
                purchaseLives(sku, info.getOrderId());
            }

            @Override
            public void onFailed(String error) {
                // The raw error goes only to standard output; the user sees the generic toast
                // below.
                System.out.println("=== error:: " + error);
                Toast.makeText(LivesActivity.this, "Ha ocurrido un error, vuelve a intentar más tarde...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with request code 10001 is forwarded; any other result, a cancelled
        // one included, never reaches handleActivityResult.
        if (resultCode == Activity.RESULT_OK && requestCode == 10001){
            BillingUtil.instance(this).getBillingHelper().handleActivityResult(requestCode, resultCode, data );
        }
    }

    /**
     * Passes the SKU's toString() value and the order ID to Life.purchaseLives; either outcome
     * closes the progress dialog opened in purchaseItem.
     */
    private void purchaseLives(final SKU sku, String orderID){
        Life.purchaseLives(this, sku.toString(), orderID, new OnPurchaseLivesListener() {
            @Override
            public void onPurchase(final int currentLives) {
                // runOnUiThread keeps the dialog and text changes on the main thread, whatever
                // thread the listener is called on.
                LivesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimissDialog();
                        txtCurrentLives.setText(String.valueOf(currentLives));
                        // After a successful credit, the countdown is replaced with a fixed
                        // message whatever the new count is.
                        nextLife.setText("¡Tienes vidas para jugar!");
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                LivesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimissDialog();
                        showAlertDialog("Hubo un error en la transacción", "Intente más tarde");
                    }
                });
            }
        });
    }

    private void showAlertDialog(String title, String content){
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .cancelable(false)
                .positiveText("ACEPTAR")
                .show();
    }

    private void showIndeterminateDialog(String title, String content){
        mDialog = new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    /**
     * Any exception thrown by dismiss is swallowed, so calling this with no dialog or an already
     * closed one does nothing.
     */
    private void dimissDialog(){
        try{
            if (mDialog != null)
                mDialog.dismiss();
        }catch (Exception ex){}

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up button behaves like back; the item is still passed to super, and super's return
        // value is used.
        if (id == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }
}
