/*
 * Drives the start path as StartTest does, but with native graphics on a fixed 360×640 dp xhdpi
 * screen. It saves a PNG of the splash, the cookie dialog, MainActivity with the drawer open and
 * then with it closed. picture draws an activity's window, and optionally a dialog's window
 * centred over a dimmed background, into one bitmap. start keeps a FlickrStandIn running for the
 * whole run and stops it in finally.
 */
package com.elrador.plantilla;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.sade.frasesamor2.R;

import flickr.FlickrStandIn;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command (not part of the test run: `mvn -B test -Dtest=StartScreens`): starts
 * the Flickr stand-in on the sample folder, launches the splash as the launcher does, accepts the
 * cookie dialog, reaches MainActivity after the full sync, and writes a picture of each screen to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreens {

	/**
	 * The path is relative to the working directory, and mvn runs in the project folder.
	 */
	static final File OUT = new File("target/screens");

	/**
	 * The bitmap matches the activity's decor view in size, so the views must already be laid out.
	 * A decor view of width or height 0 would make createBitmap throw.
	 */
	static void picture(Activity activity, Dialog dialog, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog != null) {
			View d = dialog.getWindow().getDecorView();
			// 0x99000000 is black at about 60 percent alpha, painted over the whole activity
			// before the dialog is drawn.
			canvas.drawColor(0x99000000); // the dim behind a dialog, and its sheet
			// This centres the dialog. For example, a 720 px screen and a 600 px dialog shift it
			// right by (720 − 600) / 2 = 60 px.
			canvas.translate((decor.getWidth() - d.getWidth()) / 2f, (decor.getHeight() - d.getHeight()) / 2f);
			android.graphics.Paint sheet = new android.graphics.Paint();
			sheet.setColor(0xFFFFFFFF);
			// The opaque white rectangle goes under the dialog's decor, so its content does not
			// show the dimmed activity through it.
			canvas.drawRect(0, 0, d.getWidth(), d.getHeight(), sheet);
			d.draw(canvas);
		}
		// mkdirs does nothing when the folder already exists, so repeated calls are harmless.
		OUT.mkdirs();
		StartTest.png(bitmap, new File(OUT, name + ".png"));
		System.out.println("screen: " + new File(OUT, name + ".png"));
	}

	@Test
	public void start() throws Exception {
		FlickrStandIn standIn = new FlickrStandIn(StartTest.SAMPLE, 0).start();
		try {
			// The app reads its Flickr REST address from this property, so it must be set before
			// the splash is built.
			System.setProperty("flickr.rest", standIn.restUrl());
			ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
			// This advances virtual time by 300 ms, so the splash's first posted work runs before
			// the picture.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			picture(splash.get(), null, "1-splash");

			// Waiting for the cookie dialog by its title makes the next call's
			// getLatestAlertDialog return that dialog.
			StartTest.dialogTitled(splash.get().getString(R.string.tituloCookies));
			picture(splash.get(), ShadowAlertDialog.getLatestAlertDialog(), "2-cookies");
			Intent next = StartTest.acceptCookiesAndGoOn(splash);

			MainActivity main = StartTest.startMain(next);
			StartTest.waitFor(() -> StartTest.shown(main));
			DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
			// Each pass advances 16 ms of virtual time and steps the drawer's scroller. This gives
			// at most 200 frames, 3.2 s of virtual time, for it to open.
			for (int i = 0; i < 200 && !drawer.isDrawerOpen(Gravity.START); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				drawer.computeScroll();
			}
			// These passes also sleep 10 ms of real time, so the image loader's network threads
			// can deliver the logo and content pictures before the drawing.
			for (int i = 0; i < 50; i++) { // the drawer logo and content images come from the stand-in
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				Thread.sleep(10);
			}
			picture(main, null, "3-main-drawer");

			// Closing is run the same way as opening: frame by frame until the drawer reports
			// itself closed, then with real time for the images.
			drawer.closeDrawers();
			for (int i = 0; i < 200 && drawer.isDrawerOpen(Gravity.START); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				drawer.computeScroll();
			}
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				Thread.sleep(10);
			}
			picture(main, null, "4-main");
		} finally {
			standIn.stop();
		}
	}
}
