package com.elrador.plantilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.elrador.imagenes.online.Album;
import com.elrador.util.AlbumStore;
import com.sade.frasesamor2.R;

import com.sun.net.httpserver.HttpServer;

import flickr.FlickrStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.stream.Stream;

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
		return launch(folder, false);
	}

	/** compact: as with versionCompacta true in assets/xml/ids.xml, which the splash stores for MainActivity. */
	public MainActivity launch(File folder, boolean compact) throws Exception {
		standIn = new FlickrStandIn(folder, 0).start();
		System.setProperty("flickr.rest", standIn.restUrl());
		Intent next = acceptCookiesAndGoOn(Robolectric.buildActivity(SplashScreenActivity.class).setup());
		if (compact) RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", 0).edit().putBoolean("versionCompacta", true).commit();
		MainActivity main = startMain(next);
		waitFor(() -> shown(main));
		return main;
	}

	/** The compact version on a copy of the sample in root with one more album: three copies of photo. */
	public MainActivity launchCompact(File root, String album, String photo) throws Exception {
		copySample(root);
		addAlbum(root, "app_user/com.sade.frasesamor2." + album, "app_user/com.sade.frasesamor2." + photo, 3);
		return launch(root, true);
	}

	/** Copies the sample folder into root, for a test that changes it. */
	public static void copySample(File root) throws IOException {
		Path sample = SAMPLE.toPath();
		try (Stream<Path> files = Files.walk(sample)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = root.toPath().resolve(sample.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to);
			}
		}
	}

	/** Adds an album of n copies of photo (a path below root) to root's account folder. */
	public static void addAlbum(File root, String album, String photo, int n) throws IOException {
		File dir = new File(root, album);
		dir.mkdirs();
		for (int i = 1; i <= n; i++) Files.copy(new File(root, photo).toPath(), new File(dir, i + ".png").toPath());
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
	public void aFailedListGivesTheNoInternetDialogAndRetryStoresEachAlbumOnce() throws Exception {
		standIn = new FlickrStandIn(SAMPLE, 0).start();
		// In front of the stand-in: the shared account's first list answers an error; every other
		// request is sent on to the stand-in.
		AtomicBoolean failed = new AtomicBoolean();
		HttpServer front = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		front.createContext("/", ex -> {
			String q = ex.getRequestURI().getRawQuery();
			boolean fail = q.contains("getList") && q.contains("user_id=shared_user") && !failed.getAndSet(true);
			if (!fail) ex.getResponseHeaders().set("Location", standIn.base() + ex.getRequestURI());
			ex.sendResponseHeaders(fail ? 500 : 302, -1);
			ex.close();
		});
		front.start();
		try {
			System.setProperty("flickr.rest", "http://127.0.0.1:" + front.getAddress().getPort() + "/services/rest/");
			ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
			dialogTitled(splash.get().getString(R.string.error)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			acceptCookiesAndGoOn(splash);
		} finally {
			front.stop(0);
		}
		AlbumStore store = AppController.getInstance().getAlbumStore();
		assertNotNull(store.loadPortada());
		for (List<Album> kind : List.of(store.loadPostales(), store.loadMarcos(), store.loadFondos(), store.loadStickers()))
			assertEquals(1, kind.size());
	}

	@Test
	public void backDuringTheWaitEndsItWithNothingShownOrStarted() throws Exception {
		standIn = new FlickrStandIn(SAMPLE, 0).start();
		System.setProperty("flickr.rest", standIn.restUrl());
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		for (int i = 0; i < 250; i++) { // past the 20 s wait, while the stand-in answers
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void theNoInternetDialogIsStillThereWhenTheUserComesBack() throws Exception {
		System.setProperty("flickr.rest", "http://127.0.0.1:1/services/rest/");
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		AlertDialog error = dialogTitled(splash.get().getString(R.string.error));
		// e.g. to the settings to turn the network on, and back
		splash.pause().stop().restart().start().resume();
		assertTrue(error.isShowing());
	}
}
