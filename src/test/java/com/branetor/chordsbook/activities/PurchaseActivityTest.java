/*
 * Checks the buy button. While BillingStandIn reports unpaid, a click shows a toast, keeps the
 * default saved-songs limit and leaves the screen open. Once paid, the limit becomes
 * Integer.MAX_VALUE and the screen finishes.
 */
package com.branetor.chordsbook.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branetor.chordsbook.AppDriver;
import com.branetor.chordsbook.R;
import com.branetor.chordsbook.models.AppSettings;

import billing.BillingStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    @Rule
    public AppDriver driver = new AppDriver();

    /**
     * Resets the static paid flag after each test, since it outlives the test and would carry into
     * later ones.
     */
    @After
    public void unpaid() {
        BillingStandIn.setPaidForTest(false);
    }

    @Test
    public void unpaidPurchaseKeepsTheLimitAndPaidOneLiftsIt() {
        PurchaseActivity activity = driver.launch(PurchaseActivity.class, null);
        activity.findViewById(R.id.buyButton).performClick();
        assertEquals(activity.getString(R.string.purchase_not_paid), ShadowToast.getTextOfLatestToast());
        assertEquals(AppSettings.DEFAULT_MAX_FAVORITE_SONGS, AppSettings.getInstance().getMaxFavoriteSongsConstraint());
        assertFalse(activity.isFinishing());

        // The same activity is clicked again after paying, so the second click alone must lift the
        // limit.
        BillingStandIn.setPaidForTest(true);
        activity.findViewById(R.id.buyButton).performClick();
        assertEquals(Integer.MAX_VALUE, AppSettings.getInstance().getMaxFavoriteSongsConstraint());
        assertTrue(activity.isFinishing());
    }
}
