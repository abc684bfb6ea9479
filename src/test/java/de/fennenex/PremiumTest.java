/*
 * Checks how the app learns and records premium status under Robolectric: from the store's
 * inventory answer on the main screen, from a buy attempt with no purchase registered or with a
 * badly signed one, and from a promo code. Each test reads the outcome back from the Tray
 * preference "premium", the premium screen's views and the latest alert dialog. Answers that
 * arrive later are awaited by polling with short real sleeps while idling the main looper. The
 * purchase registered for premium_12 is reset after every test.
 */
package de.fennenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import net.grandcentrix.tray.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    @After
    public void clearStore() {
        // Runs after every test so a purchase registered by one test, such as the signed JSON one
        // below, is not set when the next test starts.
        InAppBillingService.setPurchase("premium_12", null, null);
    }

    /** Opens the premium screen and waits until setup and the inventory query have answered. */
    private static InAppBilling openPremiumScreen() throws InterruptedException {
        InAppBilling screen = Robolectric.buildActivity(InAppBilling.class).setup().get();
        // Polls at most 100 times with 20 ms sleeps, about 2 s of real time, and idles the main
        // looper each round so posted callbacks run. It returns even if the wait screen is still
        // shown, which leaves the failure to the assertions.
        for (int i = 0; i < 100 && screen.findViewById(R.id.wait_screen).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    private static boolean premium() {
        // Reads the flag from Tray storage, not from the default SharedPreferences, and gives
        // false when it was never written.
        return new AppPreferences(RuntimeEnvironment.getApplication()).getBoolean("premium", false);
    }

    @Test
    public void mainScreenLearnsFromTheStoreThatTheAppIsNotPremium() throws Exception {
        // These values are written before the activity is built so they are already present during
        // its setup.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("agreed", true).putString("version", "1.0").commit();
        FenneNexActivity main = Robolectric.buildActivity(FenneNexActivity.class).setup().get();
        // the inventory's answer is stored once it arrives
        for (int i = 0; i < 100 && new AppPreferences(main).getString("premium", null) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The loop above ends as soon as any value is stored. This checks that the value is the
        // string "false".
        assertEquals("false", new AppPreferences(main).getString("premium", null));
        assertFalse(main.getTitle().toString().contains("Premium"));
    }

    @Test
    public void storeAnswersNotPremiumAndPurchaseStaysUnpaid() throws Exception {
        InAppBilling screen = openPremiumScreen();
        assertEquals(screen.getString(R.string.premium_inactive), ((TextView) screen.findViewById(R.id.premium_status)).getText().toString());
        assertFalse(premium());

        screen.findViewById(R.id.button_buy).performClick();

        // No purchase is registered for premium_12 in this test, so the buy click ends in an error
        // dialog. The premium flag stays false and the buy button stays visible.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error: Error purchasing: Unable to buy item"));
        assertFalse(premium());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_buy).getVisibility());
    }

    @Test
    public void purchaseNotSignedByTheAppKeyIsRefused() throws Exception {
        InAppBilling screen = openPremiumScreen();
        // The purchase JSON is paired with a signature that the app's key did not produce, so
        // verification must reject it.
        InAppBillingService.setPurchase("premium_12",
                "{\"productId\":\"premium_12\",\"developerPayload\":\"de.fennenex\"}", "c2lnbmF0dXJl");

        screen.findViewById(R.id.button_buy).performClick();
        // The buy click starts the store screen for a result. That same intent is fed back as the
        // RESULT_OK data, which replays the store's answer into the screen's result handling.
        Intent storeScreen = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(storeScreen, Activity.RESULT_OK, storeScreen);

        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Signature verification failed"));
        assertFalse(premium());
    }

    @Test
    public void promoCodeMakesTheAppPremium() throws Exception {
        InAppBilling screen = openPremiumScreen();

        ((EditText) screen.findViewById(R.id.promo_code)).setText("xmas");

        // Only setText is called, with no click and no looper idle. The premium flag, the stored
        // code, the hidden buy button and the success dialog must therefore all follow at once
        // from the text change.
        assertTrue(premium());
        assertEquals("xmas", new AppPreferences(screen).getString("promocode", ""));
        assertEquals(View.GONE, screen.findViewById(R.id.button_buy).getVisibility());
        assertEquals(screen.getString(R.string.premiumpurchasedsucessful_extended),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
