package com.elrador.plantilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.elrador.app.AppController;
import com.elrador.dialogs.AlbumsSyncDialog;
import com.elrador.dialogs.FullSyncDialog;
import com.elrador.imagenes.online.Album;
import com.elrador.postales.PostalesMenuFragment;
import com.elrador.util.AlbumStore;
import com.sade.frasesamor2.R;

import flickr.FlickrStandIn;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The album syncs against the Flickr stand-in, on a copy of its sample folder: the full sync on a
 * fresh start, the restart's merge with the stored albums, the time limits with the stand-in
 * stopped, and the per-type sync once it is back.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	StartTest run = new StartTest();

	@After
	public void stop() {
		run.stopStandIn();
	}

	static Album named(List<Album> albums, String name) {
		for (Album a : albums) if (a.getName().equals(name)) return a;
		throw new AssertionError(name);
	}

	@Test
	public void syncsOnStartMergeOnRestartEndAtTheirTimeLimitsAndPerType() throws Exception {
		File root = tmp.getRoot();
		StartTest.copySample(root);
		AlbumStore store = AppController.getInstance().getAlbumStore();

		// Fresh start: the full sync stores every album's photos, then the default menu and the drawer open.
		MainActivity first = run.launch(root);
		DrawerLayout drawer = (DrawerLayout) first.findViewById(R.id.drawer_layout);
		StartTest.waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.START) ? true : null; });
		assertTrue(StartTest.shown(first) instanceof PostalesMenuFragment);
		assertEquals(1, named(store.loadPostales(), "AMOR").getPhotos().size());
		for (List<Album> kind : List.of(store.loadMarcos(), store.loadFondos(), store.loadStickers()))
			assertTrue(kind.get(0).isSynced() && !kind.get(0).getPhotos().isEmpty());
		// The language filter: postales keep only the "en" album; marcos, none in "en", keep "es".
		assertEquals(1, store.loadPostales().size());
		assertEquals("en", store.loadPostales().get(0).getSubname());
		assertEquals("es", store.loadMarcos().get(0).getSubname());

		// On the stand-in: AMOR changes (a newer photo), NUEVO is new; FLORES stays as it was, its
		// stored photo marked to tell it from a download.
		new File(root, "app_user/com.sade.frasesamor2.postales.AMOR.en/love1.png").setLastModified(System.currentTimeMillis() + 100000);
		StartTest.addAlbum(root, "app_user/com.sade.frasesamor2.postales.NUEVO.en", "app_user/com.sade.frasesamor2.postales.AMOR.en/love1.png", 1);
		List<Album> marcos = store.loadMarcos();
		marcos.get(0).getPhotos().get(0).setTitle("stored");
		store.saveMarcos(marcos);

		// Restart (consent given: no dialog); the stand-in stops once the launcher is through.
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Intent next = StartTest.waitFor(() -> shadowOf(splash.get()).getNextStartedActivity());
		int port = Integer.parseInt(run.standIn.base().replaceAll(".*:", ""));
		run.standIn.stop();
		assertFalse(named(store.loadPostales(), "AMOR").isSynced());
		assertFalse(named(store.loadPostales(), "NUEVO").isSynced());
		assertEquals("stored", store.loadMarcos().get(0).getPhotos().get(0).getTitle());

		// The full sync and the postales sync it starts end at their time limits; the app goes on
		// with what it has: the drawer opens and the synced marcos open their menu.
		MainActivity main = StartTest.startMain(next);
		DrawerLayout drawer2 = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		StartTest.waitFor(() -> {
			drawer2.computeScroll();
			return drawer2.isDrawerOpen(Gravity.START) && syncDialog(main) == null ? true : null;
		});
		assertFalse(named(store.loadPostales(), "NUEVO").isSynced());
		StartTest.pick(main, R.id.tipoMarcos);
		StartTest.waitFor(() -> StartTest.shown(main) instanceof com.elrador.frames.MarcosMenuFragment ? true : null);

		// The stand-in is back: opening postales syncs and stores them in its dialog, then their
		// menu opens.
		run.standIn = new FlickrStandIn(root, port).start();
		StartTest.pick(main, R.id.tipoPostales);
		StartTest.waitFor(() -> StartTest.shown(main) instanceof PostalesMenuFragment ? true : null);
		assertTrue(store.loadPostales().stream().allMatch(Album::isSynced));
		assertEquals(1, named(store.loadPostales(), "NUEVO").getPhotos().size());
		assertEquals(1, named(store.loadPostales(), "AMOR").getPhotos().size());
	}

	static Fragment syncDialog(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("tagPersonalizado");
	}

	@Test
	public void aRecreatedFullSyncEndsOnlyInTheNewActivityAndBackClosesASyncDialog() throws Exception {
		File root = tmp.getRoot();
		StartTest.copySample(root);
		run.launch(root);
		StartTest.addAlbum(root, "app_user/com.sade.frasesamor2.postales.NUEVO.en", "app_user/com.sade.frasesamor2.postales.AMOR.en/love1.png", 1);
		// Restart with the stand-in stopped once the launcher is through: NUEVO does not sync.
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Intent next = StartTest.waitFor(() -> shadowOf(splash.get()).getNextStartedActivity());
		run.standIn.stop();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		assertTrue(syncDialog(controller.get()) instanceof FullSyncDialog);

		// Recreated during the full sync: its time limit reaches the new activity alone, which
		// starts the postales sync; Back closes that sync's dialog at once.
		controller.recreate();
		MainActivity main = controller.get();
		AlbumsSyncDialog postales = StartTest.waitFor(() -> (AlbumsSyncDialog) (syncDialog(main) instanceof AlbumsSyncDialog ? syncDialog(main) : null));
		postales.getDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(postales.isAdded());
	}

	@Test
	public void aNewCoverAlbumUpdatedAtTheSameTimeKeepsItsOwnPhotosOnRestart() throws Exception {
		File root = tmp.getRoot();
		StartTest.copySample(root);
		File cover = new File(root, "app_user/portadas");
		long time = 1600000000000L;
		for (File f : cover.listFiles()) f.setLastModified(time);
		cover.setLastModified(time);
		run.launch(root);
		AlbumStore store = AppController.getInstance().getAlbumStore();
		assertEquals(2, store.loadPortada().getPhotos().size());

		// Another photoset (its own id) with one photo takes the cover's place, same update time.
		new File(cover, "com.sade.frasesamor2.es.png").delete();
		File other = new File(root, "app_user/Portadas");
		assertTrue(cover.renameTo(other));
		other.setLastModified(time);
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		StartTest.waitFor(() -> shadowOf(splash.get()).getNextStartedActivity());
		assertEquals(1, store.loadPortada().getPhotos().size());
	}
}
