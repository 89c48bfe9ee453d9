/*
 * Opens the cover screen, a PortadaFragment shown by one tap on the drawer's logo, and checks what
 * it draws from the synced albums. These include the cover picture from the Flickr server, a strip
 * with one slot for each photo of the "normal" ad album, and buttons that start store, tutorial
 * and social intents. Fifteen taps in a row on the page open the hidden menu. The third test runs
 * on a changed copy of the sample folder with no cover photos and no album for its language.
 */
package com.elrador.plantilla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.elrador.dialogs.HiddenMenuDialog;
import com.elrador.postales.PostalesMenuFragment;
import com.sade.frasesamor2.R;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The cover screen, opened by a tap on the drawer's logo. */
@RunWith(RobolectricTestRunner.class)
public class PortadaTest {

	/**
	 * A fresh folder for each test, used only when a test changes a copy of the sample.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	StartTest run = new StartTest();

	@After
	public void stop() {
		run.stopStandIn();
	}

	/**
	 * One tap on the drawer logo opens the cover, while fifteen open the hidden menu. waitFor
	 * returns only once the content frame shows a PortadaFragment whose view has been created, so
	 * callers can search that view at once.
	 */
	static PortadaFragment openCover(MainActivity main) throws InterruptedException {
		((NavigationView) main.findViewById(R.id.navview)).getHeaderView(0).findViewById(R.id.logo_navview).performClick();
		return (PortadaFragment) StartTest.waitFor(() -> {
			Fragment top = StartTest.shown(main);
			return top instanceof PortadaFragment && top.getView() != null ? top : null;
		});
	}

	/**
	 * Reads a field by reflection, private ones included. c must be the class that declares the
	 * field, because getDeclaredField does not search superclasses. The test uses it here for
	 * NetworkImageView's mUrl.
	 */
	static Object field(Object o, Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * The "es" qualifier runs this test in Spanish, which picks the Spanish tutorial link.
	 */
	@Test
	@Config(qualifiers = "es")
	public void coverShowsThePromotedAppsFromTheStandInAndStartOpensPostales() throws Exception {
		// The promoted apps' photos come with the album lists, before the consent, and are stored.
		MainActivity main = run.launch();

		View cover = openCover(main).getView();
		// The cover picture is the first child of layout_portada.
		NetworkImageView picture = (NetworkImageView) ((LinearLayout) cover.findViewById(R.id.layout_portada)).getChildAt(0);
		// The URL points at the FlickrStandIn, so the photo came from the synced cover album and
		// not from a bundled resource.
		assertTrue(((String) field(picture, NetworkImageView.class, "mUrl")).startsWith(run.standIn.base()));
		assertTrue(((TextView) cover.findViewById(R.id.nombreversion)).getText().toString().startsWith("V. "));
		// As many slots as the "normal" album has photos, the "prioridad" ones first.
		LinearLayout strip = (LinearLayout) cover.findViewById(R.id.layoutADs);
		// The sample's "normal" ad album has one photo, so the strip has one slot.
		assertEquals(1, strip.getChildCount());
		strip.getChildAt(0).performClick();
		// The store intent is polled for, since the slot's click is not read back at once but only
		// after the looper runs.
		Intent store = StartTest.waitFor(() -> shadowOf(main).getNextStartedActivity());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.promocionada", store.getDataString());

		cover.findViewById(R.id.boton_portada_youtube).performClick();
		assertEquals("https://example.com/frasesamor2/tutorial/es", shadowOf(main).getNextStartedActivity().getDataString());

		cover.findViewById(R.id.boton_portada_start).performClick();
		// waitFor takes null as "not yet", so the check returns true or null rather than false.
		StartTest.waitFor(() -> StartTest.shown(main) instanceof PostalesMenuFragment ? true : null);
	}

	@Test
	public void coverButtonsOpenTheirLinksAndFifteenTapsOpenTheHiddenMenu() throws Exception {
		MainActivity main = run.launch();
		View cover = openCover(main).getView();

		// English: the generic tutorial link; Twitter and Instagram are "NO TIENE" here.
		cover.findViewById(R.id.boton_portada_youtube).performClick();
		assertEquals("https://example.com/frasesamor2/tutorial", shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals(View.GONE, cover.findViewById(R.id.boton_portada_Twitter).getVisibility());
		assertEquals(View.GONE, cover.findViewById(R.id.boton_portada_Instagram).getVisibility());
		cover.findViewById(R.id.boton_portada_Faceboock).performClick();
		assertEquals(main.getString(R.string.LINK_FACEBOOCK), shadowOf(main).getNextStartedActivity().getDataString());
		cover.findViewById(R.id.boton_portada_votarAplicacion).performClick();
		assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

		View page = cover.findViewById(R.id.layout_portada);
		// Fourteen taps stay one short of the hidden menu. A tap on the share button in between is
		// expected to start the count over, so the next fourteen still show nothing.
		for (int i = 0; i < 14; i++) page.performClick();
		cover.findViewById(R.id.boton_portada__recomendarApp).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
		for (int i = 0; i < 14; i++) page.performClick();
		// Running the looper first makes sure a dialog transaction, had one been posted, would be
		// committed before the null check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(main.getSupportFragmentManager().findFragmentByTag("tagPersonalizado"));
		page.performClick();
		// The fifteenth tap in the new run opens the dialog under the shared tag
		// "tagPersonalizado".
		assertTrue(StartTest.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("tagPersonalizado")) instanceof HiddenMenuDialog);
	}

	@Test
	@Config(qualifiers = "pt")
	public void coverWithoutAlbumsOrPictureForTheLanguageShowsTheLogoAndAnEmptyStrip() throws Exception {
		// The sample has no "pt" publi album; the copy's cover album has no photos.
		StartTest.copySample(tmp.getRoot());
		// Deleting the files leaves the cover album in the copy without photos.
		for (File f : new File(tmp.getRoot(), "app_user/portadas").listFiles()) f.delete();
		// This launches on the changed copy instead of the shared sample folder.
		MainActivity main = run.launch(tmp.getRoot());
		View cover = openCover(main).getView();
		NetworkImageView picture = (NetworkImageView) ((LinearLayout) cover.findViewById(R.id.layout_portada)).getChildAt(0);
		// No URL was ever set on the picture, so only the logo resource is shown.
		assertNull(field(picture, NetworkImageView.class, "mUrl"));
		// There is no "pt" ad album, so the strip gets no slots.
		assertEquals(0, ((LinearLayout) cover.findViewById(R.id.layoutADs)).getChildCount());
	}
}
