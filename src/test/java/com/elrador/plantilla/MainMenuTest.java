/*
 * Drives the drawer's jobs on a MainActivity reached through StartTest.launch. Settings restart
 * the app through the splash in a new style and language. Contact, social, share, other apps and
 * rating start the intents they name, and Back with the drawer closed asks before finishing.
 * Fifteen taps on the drawer logo open a hidden ads menu whose switches stay set in a new
 * MainActivity. Each dialog is found by the fragment tag "tagPersonalizado", which every shown
 * dialog here uses, so a test reads the most recently shown one.
 */
package com.elrador.plantilla;

import static com.elrador.plantilla.StartTest.dialogTitled;
import static com.elrador.plantilla.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Switch;

import com.elrador.app.AppController;
import com.sade.frasesamor2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The drawer's settings, contact, social, store and exit jobs, and the hidden ads menu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private final StartTest run = new StartTest();

	@After
	public void stop() {
		run.stopStandIn();
	}

	/** A tap on a drawer item; returns the dialog it opened. */
	static DialogFragment dialogFrom(MainActivity main, int item) throws InterruptedException {
		// pick also runs the drawer's closing animation to its end, so the dialog transaction has
		// been committed before the lookup.
		StartTest.pick(main, item);
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tagPersonalizado");
	}

	/** Fifteen taps on the drawer's logo. */
	public static DialogFragment hiddenMenu(MainActivity main) {
		// The logo sits in the NavigationView's first header view, not in the activity layout.
		View logo = ((NavigationView) main.findViewById(R.id.navview)).getHeaderView(0).findViewById(R.id.logo_navview);
		for (int i = 0; i < 15; i++) logo.performClick();
		// The clicks only post the dialog transaction, so running the main looper commits it
		// before findFragmentByTag can see it.
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tagPersonalizado");
	}

	/**
	 * The switches live in the dialog's window, so they are looked up there and not in the
	 * activity.
	 */
	static Switch switchOf(DialogFragment dialog, int id) {
		return (Switch) dialog.getDialog().findViewById(id);
	}

	@Test
	public void settingsRestartTheAppInTheChosenStyleAndLanguage() throws Exception {
		MainActivity main = run.launch();
		DialogFragment config = dialogFrom(main, R.id.configuracion);
		Spinner colors = (Spinner) config.getDialog().findViewById(R.id.spinner_color);
		// The colour spinner opens on the style that the splash stored from ids.xml, "rosa" at
		// position 8. Position 7, "verde", is then chosen.
		assertEquals(8, colors.getSelectedItemPosition()); // the saved style: ids.xml's rosa
		colors.setSelection(7); // verde
		((Spinner) config.getDialog().findViewById(R.id.spinner_idioma)).setSelection(0); // es
		// Running the looper lets the spinners' selection listeners fire and repaint the sample
		// layout in the chosen colour.
		shadowOf(Looper.getMainLooper()).idle();
		// The sample swatch is the first child of the first child of layout_test, and its
		// background is a ColorDrawable.
		View sample = ((ViewGroup) ((ViewGroup) config.getDialog().findViewById(R.id.layout_test)).getChildAt(0)).getChildAt(0);
		assertEquals(0xFF388E3C, ((ColorDrawable) sample.getBackground()).getColor());

		config.getDialog().findViewById(R.id.confirmar).performClick();
		// The confirm button opens a second, plain AlertDialog, and its positive button performs
		// the restart.
		dialogTitled(main.getString(R.string.confirmar)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A finishing activity is how the restart shows here. The splash intent it started is then
		// read from the shadow.
		assertTrue(main.isFinishing());

		// The launcher again, with the cookies accepted, then MainActivity.
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// The cookies were accepted on the first run, so this splash goes straight on to
		// MainActivity without a dialog. waitFor polls until it has started that activity.
		MainActivity again = StartTest.startMain(waitFor(() -> shadowOf(splash.get()).getNextStartedActivity()));
		waitFor(() -> StartTest.shown(again));
		TypedValue primary = new TypedValue();
		again.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
		// The restarted theme's colorPrimary resolves to the same ARGB value the swatch showed,
		// 0xFF388E3C.
		assertEquals(0xFF388E3C, primary.data);
		assertEquals("es", again.getResources().getConfiguration().locale.getLanguage());
		// The stored postales are reloaded for the new language, so the first one's subname
		// follows the locale, "es".
		assertEquals("es", AppController.getInstance().getAlbumStore().loadPostales().get(0).getSubname());
	}

	@Test
	public void contactSocialStoreAndExitOpenWhatTheySay() throws Exception {
		MainActivity main = run.launch();
		// Back on the settings dialog closes it for good (it does not come back with the activity).
		DialogFragment config = dialogFrom(main, R.id.configuracion);
		// Cancelling the dialog is what Back on it does. After the looper runs, the fragment is
		// removed, not merely hidden.
		config.getDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(config.isAdded());

		dialogFrom(main, R.id.contacto).getDialog().findViewById(R.id.enviar).performClick();
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The mailto URI is rebuilt from its scheme and scheme-specific part, so any query added
		// after it does not change the compare.
		assertEquals("mailto:atencion@soporte.example", mail.getData().getScheme() + ":" + mail.getData().getSchemeSpecificPart());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(main.getString(R.string.app_name)));

		// Links marked "NO TIENE" (Twitter, Instagram here) are hidden.
		DialogFragment socialDialog = dialogFrom(main, R.id.redes_sociales);
		// Both links are "NO TIENE" in the configuration, so their views are GONE and not just
		// disabled.
		assertEquals(View.GONE, socialDialog.getDialog().findViewById(R.id.social_twitter).getVisibility());
		assertEquals(View.GONE, socialDialog.getDialog().findViewById(R.id.social_instagram).getVisibility());
		socialDialog.getDialog().findViewById(R.id.social_facebook).performClick();
		Intent social = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, social.getAction());
		assertEquals(main.getString(R.string.LINK_FACEBOOCK), social.getDataString());

		StartTest.pick(main, R.id.recomendar_esta_app);
		// Recommending starts a chooser, so the share intent itself is the chooser's EXTRA_INTENT.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text ends with the store query for this app's own package.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + main.getPackageName()));
		StartTest.pick(main, R.id.otras_apps);
		assertEquals(main.getString(R.string.LINK_MARKETTODASAPPS), shadowOf(main).getNextStartedActivity().getDataString());

		// With no store app, rating opens the store's web page.
		String web = "http://play.google.com/store/apps/details?id=" + main.getPackageName();
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		// With checkActivities on, Robolectric makes startActivity throw for any intent that
		// nothing resolves. The rating job must therefore fall back from the store app to the web
		// URL.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		StartTest.pick(main, R.id.valorar_app);
		assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
		// Switched back off so that later starts in this test are not checked.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		// Back with only the menu open (the drawer closed) asks first.
		((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
		// With the drawer already closed, Back shows a confirmation instead of finishing, as the
		// next assert checks.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		dialogTitled(main.getString(R.string.confirmar)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void hiddenMenuSwitchesAreKeptAcrossARestart() throws Exception {
		MainActivity main = run.launch();
		DialogFragment hidden = hiddenMenu(main);
		assertTrue(switchOf(hidden, R.id.switch_publi_activada).isChecked());
		// Ads start enabled, and both switches are flipped before the dialog is closed with its
		// own button.
		switchOf(hidden, R.id.switch_publi_activada).setChecked(false);
		switchOf(hidden, R.id.switch_protecion_google).setChecked(true);
		hidden.getDialog().findViewById(R.id.cerrar).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The second MainActivity has the same application and so the same stored preferences. The
		// switches must come back as they were left.
		MainActivity again = StartTest.startMain(new Intent(main, MainActivity.class));
		waitFor(() -> StartTest.shown(again));
		hidden = hiddenMenu(again);
		assertFalse(switchOf(hidden, R.id.switch_publi_activada).isChecked());
		assertTrue(switchOf(hidden, R.id.switch_protecion_google).isChecked());
	}
}
