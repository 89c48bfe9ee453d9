package com.elrador.plantilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.elrador.app.AppController;
import com.elrador.util.AlbumStore;
import com.sade.frasesamor2.R;

import flickr.FlickrStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: the launcher syncs the album lists from the Flickr stand-in and goes on to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	public static final File SAMPLE = new File("stubs/flickr/sample");
	public FlickrStandIn standIn;

	@After
	public void stopStandIn() {
		if (standIn != null) standIn.stop();
		System.clearProperty("flickr.rest");
	}

	/**
	 * Runs the main looper (virtual time, 100 ms a pass) and lets the network threads answer (20 ms
	 * a pass) until s gives a value: the app's time limits run 5 times faster than real time.
	 */
	public static <T> T waitFor(Supplier<T> s) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T value = s.get();
			if (value != null) return value;
			Thread.sleep(20);
		}
		fail("nothing came in time");
		return null;
	}

	/** The screen the content frame shows, once the main looper has run. */
	public static Fragment shown(MainActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** A drawer item as a tap picks it; the drawer's closing is run to its end. Returns the screen shown. */
	public static Fragment pick(MainActivity main, int item) throws InterruptedException {
		((NavigationView) main.findViewById(R.id.navview)).getMenu().performIdentifierAction(item, 0);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		waitFor(() -> {
			drawer.computeScroll();
			return drawer.isDrawerOpen(Gravity.START) ? null : drawer;
		});
		return shown(main);
	}

	/** Writes b to f as a PNG; returns f. */
	public static File png(Bitmap b, File f) throws IOException {
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	public static AlertDialog dialogTitled(String title) throws InterruptedException {
		return waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle())) ? d : null;
		});
	}

	/** From the launcher through the cookie dialog; returns the intent that starts MainActivity. */
	public static Intent acceptCookiesAndGoOn(ActivityController<SplashScreenActivity> splash) throws InterruptedException {
		dialogTitled(splash.get().getString(R.string.tituloCookies)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		return next;
	}

	/** MainActivity as the splash starts it, on a device that has an ANDROID_ID (Robolectric has none). */
	public static MainActivity startMain(Intent next) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/**
	 * For the jobs' tests: starts the stand-in on the sample folder (stopped by stopStandIn), goes from
	 * the launcher to MainActivity and waits until the full sync has opened the default menu.
	 */
	public MainActivity launch() throws Exception {
		return launch(SAMPLE);
	}

	/** The same on another folder of albums (e.g. a copy of the sample that a test changes). */
	public MainActivity launch(File folder) throws Exception {
		standIn = new FlickrStandIn(folder, 0).start();
		System.setProperty("flickr.rest", standIn.restUrl());
		MainActivity main = startMain(acceptCookiesAndGoOn(Robolectric.buildActivity(SplashScreenActivity.class).setup()));
		waitFor(() -> shown(main));
		return main;
	}

	@Test
	public void launcherStoresTheStandInsAlbumsAndReachesMain() throws Exception {
		// The full sync has ended and shown the default menu.
		MainActivity main = launch();

		AlbumStore store = AppController.getInstance().getAlbumStore();
		// Robolectric's locale is English: postales in "en" only, the cover with its photos.
		assertEquals(1, store.loadPostales().size());
		assertEquals("en", store.loadPostales().get(0).getSubname());
		assertEquals("FLORES", store.loadMarcos().get(0).getName());
		assertEquals("CIELO", store.loadFondos().get(0).getName());
		assertEquals("corazones", store.loadStickers().get(0).getName());
		assertEquals(2, store.loadPortada().getPhotos().size());

		// The drawer's items for the content.
		android.view.Menu menu = ((NavigationView) main.findViewById(R.id.navview)).getMenu();
		assertTrue(menu.findItem(R.id.tipoPostales).isVisible());
		assertTrue(menu.findItem(R.id.tipoMarcos).isVisible());
		assertTrue(menu.findItem(R.id.tipoEditor).isVisible());
	}

	@Test
	public void noStandInGivesTheNoInternetDialogAndRetryGoesOn() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("flickr.rest", "http://127.0.0.1:" + port + "/services/rest/");
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		AlertDialog noInternet = dialogTitled(splash.get().getString(R.string.error));

		standIn = new FlickrStandIn(SAMPLE, port).start();
		noInternet.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		acceptCookiesAndGoOn(splash);
		assertNotNull(AppController.getInstance().getAlbumStore().loadPortada());
	}
}
