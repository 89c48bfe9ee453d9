/*
 * Checks two interstitial rules of AdManager under Robolectric by counting and reading the toasts
 * its debug mode shows. An interstitial load that keeps failing is retried and then given up. Ads
 * switched off after a successful load keep the interstitial from showing.
 */
package com.elrador.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** AdManager's interstitial rules, seen through its debug toasts, over the MobFox stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private AdManager adManager(boolean enabled, String interId) {
        AdManager ads = new AdManager(activity, activity, 30);
        // Only the banner and interstitial ids take the test's values, so the interstitial id
        // alone decides whether a load can succeed.
        ads.configureAdIds("", "", "", "", "", "", "banner", interId);
        ads.setAdsEnabled(enabled);
        // Debug mode makes the manager report each step in a toast, and without it the assertions
        // would have nothing to read.
        ads.setInterstitialDebug(true);
        return ads;
    }

    /**
     * Runs every task queued on the main looper, so posted retries and load callbacks finish
     * before the assertions look at the toasts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFailingInterstitialIsRetriedFiveTimes() {
        AdManager ads = adManager(true, "");
        ads.loadInterstitial();
        idle();
        // A request toast and a failure toast for the first load and each of five retries, then
        // the give-up toast.
        assertEquals(6 * 2 + 1, ShadowToast.shownToastCount());
        assertEquals("INTER MOBFOX: hemos hecho 5 intentos pasamos a face", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsSwitchedOffAfterLoadingShowNothing() {
        AdManager ads = adManager(true, "inter");
        ads.loadInterstitial();
        idle();
        // The flag is cleared only after the ad has loaded, so the show call itself must check it.
        ads.setAdsEnabled(false);
        ads.showInterstitial();
        idle();
        assertFalse(ShadowToast.showedToast("INTER MOBFOX: shown"));
    }
}
