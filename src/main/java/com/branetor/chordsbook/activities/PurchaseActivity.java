/*
 * Shows the purchase layout and, when the buy button is tapped, asks the billing call for the
 * unlimited-songs product. A true answer lifts the saved-song limit, shows a toast and closes the
 * screen. A false answer only shows a toast and leaves the screen open.
 */
package com.branetor.chordsbook.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import billing.BillingStandIn;

import com.branetor.chordsbook.R;
import com.branetor.chordsbook.models.AppSettings;

/**
 * Offers unlimited saved songs; the limit is lifted only when the store answers that it is paid.
 */
public class PurchaseActivity extends NavigationDrawerActivity {

    public static final String PRODUCT_UNLIMITED_SAVED_SONGS = "unlimited_saved_songs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.buyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppSettings.getInstance() must already have been created by getOrCreateInstance.
                // Integer.MAX_VALUE makes the favourites limit effectively unbounded.
                if (BillingStandIn.purchase(PRODUCT_UNLIMITED_SAVED_SONGS)) {
                    AppSettings.getInstance().setMaxFavoriteSongsConstraint(Integer.MAX_VALUE);
                    Toast.makeText(PurchaseActivity.this, R.string.purchase_done, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(PurchaseActivity.this, R.string.purchase_not_paid, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_purchase;
    }
}
