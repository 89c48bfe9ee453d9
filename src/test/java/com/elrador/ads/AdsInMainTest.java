/*
 * Drives MainActivity through a full launch, turning on the hidden menu's interstitial and banner
 * trackers so every ad step shows a toast. It moves AdManager's last interstitial time back so the
 * start cooldown has passed. It then checks that opening the postcards twice shows one
 * interstitial and blocks the second by time. Last, it checks that a photo opened from the grid
 * gets the manager's banner view in its viewer.
 */
package com.elrador.ads;

import static com.elrador.plantilla.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.Switch;

import com.elrador.plantilla.MainActivity;
import com.elrador.plantilla.MainMenuTest;
import com.elrador.plantilla.StartTest;
import com.sade.frasesamor2.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The ads as MainActivity runs them over the MobFox stand-in, seen through the hidden menu's trackers. */
@RunWith(RobolectricTestRunner.class)
public class AdsInMainTest {
	private final StartTest run = new StartTest();

	@After
	public void stop() {
		run.stopStandIn();
	}

	@Test
	public void navigationShowsOneInterstitialWithinTheCooldownAndAViewerGetsItsBanner() throws Exception {
		MainActivity main = run.launch();
		DialogFragment hidden = MainMenuTest.hiddenMenu(main);
		((Switch) hidden.getDialog().findViewById(R.id.switch_chivato_inter)).setChecked(true);
		((Switch) hidden.getDialog().findViewById(R.id.switch_chivato_banner)).setChecked(true);
		hidden.getDialog().findViewById(R.id.cerrar).performClick();
		// A permission result before any banner was shown.
		main.onRequestPermissionsResult(1, new String[0], new int[0]);

		// The cooldown the start began has passed.
		Field managerField = MainActivity.class.getDeclaredField("adManager");
		managerField.setAccessible(true);
		AdManager ads = (AdManager) managerField.get(main);
		Field last = AdManager.class.getDeclaredField("lastInterstitialTime");
		last.setAccessible(true);
		// Moving the stored time 31000 ms (31 s) into the past makes the next check see at least
		// 31 s elapsed.
		last.setLong(ads, last.getLong(ads) - 31000);

		StartTest.pick(main, R.id.tipoPostales);
		assertTrue(ShadowToast.showedToast("INTER MOBFOX: shown"));
		// This pick follows the first show at once, and the toast reports it as blocked by the
		// time guard.
		StartTest.pick(main, R.id.tipoPostales);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No lanzado por proteccion tiempo!"));

		// The grid shows every photo of the album; a tap opens the viewer, which gets its banner.
		RecyclerView grid = waitFor(() -> {
			RecyclerView r = main.findViewById(R.id.recycler_view);
			return r != null && r.getChildCount() > 0 ? r : null;
		});
		// The grid must hold every photo of the first stored postcard album.
		assertEquals(com.elrador.app.AppController.getInstance().getAlbumStore().loadPostales().get(0).getPhotos().size(),
				grid.getAdapter().getItemCount());
		grid.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Banner MOBFOX:loaded", ShadowToast.getTextOfLatestToast());
		// The very view object the manager holds must be the one placed in the viewer's adview
		// slot.
		assertEquals(ads.getBannerAd(), StartTest.shown(main).getView().findViewById(R.id.adview));
	}
}
