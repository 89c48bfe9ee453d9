/*
 * Runs FrameFragment and PostalEditorFragment in a minimal host whose child fragment holds the
 * screen, like the compact menus do. Each photo is a one-colour PNG written to disk, so positions
 * and saved pixels can be checked against known colours. The tests check that the photo centre
 * falls on the frame window's centre and that the saved picture keeps the frame colour around and
 * the photo colour inside. They also check the sticker picker with and without sticker albums and
 * touch selection among overlapping stickers. The last test checks that the editor starts with the
 * phrase as a text and saves its card under postales.
 */
package com.elrador.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elrador.app.AppController;
import com.elrador.dialogs.CustomStickerFragment;
import com.elrador.editor.PostalEditorFragment;
import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;
import com.elrador.plantilla.StartTest;
import com.elrador.utils.StickerOverlay;
import com.elrador.utils.TouchTextView;
import com.sade.frasesamor2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Native graphics make bitmaps hold real pixels for drawing, saving and decoding. The qualifiers
 * fix a 360 x 640 dp screen at xhdpi, where 1 dp is 2 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FrameFragmentTest {

	/**
	 * Implements every listener call as a no-op except showSavedPostals, which keeps the bundle so
	 * the editor test can find the saved card.
	 */
	public static class Host extends AppCompatActivity implements PostalEditorFragment.EditorListener {
		Bundle saved;
		@Override protected void onCreate(Bundle state) { setTheme(R.style.kit_azul); super.onCreate(state); }
		public void showBanner(RelativeLayout banner) {}
		public void showSavedPostals(Bundle b) { saved = b; }
		public void updateMenuVisibility() {}
		public void showMarcosMenu() {}
		public void showPersonalPostales() {}
		public void showDefaultMenu() {}
		public void showInterstitial() {}
		public void closeDrawerIfOpen() {}
		public void showEditorMenu() {}
	}

	/** The compact menus hold the frame screen in their child manager. */
	public static class Menu extends Fragment {
		/**
		 * The content view carries the contenedorFragment id so the screen can be added to this
		 * fragment's child manager.
		 */
		@Override public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
			FrameLayout content = new FrameLayout(getActivity());
			content.setId(R.id.contenedorFragment);
			return content;
		}
	}

	private Host host;
	private Menu menu;

	/** A local photo: a size x size square of one colour, with an optional transparent window. */
	private static Photo local(String name, int size, int color, int[] window) throws Exception {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// window is {left, top, right, bottom} with right and bottom exclusive, so {100, 40, 180,
		// 120} clears x 100..179 and y 40..119.
		if (window != null)
			for (int x = window[0]; x < window[2]; x++)
				for (int y = window[1]; y < window[3]; y++) b.setPixel(x, y, Color.TRANSPARENT);
		File f = StartTest.png(b, new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name));
		Photo p = new Photo();
		p.setSelected(true);
		p.setExtra(f.getPath());
		return p;
	}

	/**
	 * A one-photo "lista" supplies the frame, and an empty sticker album list lets screens start
	 * without stickers.
	 */
	private static Bundle args(Photo first) {
		Bundle args = new Bundle();
		ArrayList<Photo> lista = new ArrayList<Photo>();
		lista.add(first);
		args.putSerializable("lista", lista);
		args.putSerializable("lista_stickers", new ArrayList<Album>());
		return args;
	}

	/**
	 * Builds a new Host for every call, so host and menu always belong to the latest screen. The
	 * menu is committed before the screen because the screen's container lives in the menu's view,
	 * and commitNow makes both views exist at once. The 500 ms of idling lets posted layout and
	 * image work finish.
	 */
	private <T extends FrameFragment> T show(T fragment, Bundle args) {
		fragment.setArguments(args);
		host = Robolectric.buildActivity(Host.class).setup().get();
		menu = new Menu();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();
		menu.getChildFragmentManager().beginTransaction().add(R.id.contenedorFragment, fragment).commitNow();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return fragment;
	}

	private static Bitmap decode(File f) throws Exception {
		byte[] bytes = Files.readAllBytes(f.toPath());
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * A down and an up at the same point 10 ms apart, dispatched straight to the view to act as a
	 * tap.
	 */
	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void photoSitsUnderTheFrameWindowAndTheSavedPictureIsTheFrameArea() throws Exception {
		// red frame 200x200 with a window x 100..179, y 40..119: its 20 px samples average (130, 70)
		Bundle args = args(local("marco.png", 200, Color.RED, new int[] {100, 40, 180, 120}));
		args.putString("foto", local("foto.png", 100, Color.GREEN, null).getExtra());
		FrameFragment f = show(new FrameFragment(), args);

		int w = f.lienzoFrag.getWidth();
		int[] at = new int[2];
		f.lienzoFrag.getLocationOnScreen(at);
		// findCenter must return the window centre in screen coordinates. The frame's 200 px are
		// scaled to the canvas width, so a 400 px wide canvas puts it 260 px right and 140 px down
		// from the canvas origin.
		Point centre = f.findCenter(f.lienzoFrag.getDrawable());
		assertEquals(130f * w / 200, centre.x - at[0], 2);
		assertEquals(70f * w / 200, centre.y - at[1], 2);
		float[] photoCentre = {f.fotoView.getDrawable().getIntrinsicWidth() / 2f,
				f.fotoView.getDrawable().getIntrinsicHeight() / 2f};
		// Maps the photo's own centre through its image matrix into view coordinates, and the
		// zone's screen origin is then added to compare it with the window centre.
		f.fotoView.getImageMatrix().mapPoints(photoCentre);
		int[] zone = new int[2];
		f.zonatrabajo.getLocationOnScreen(zone);
		assertEquals(centre.x, zone[0] + photoCentre[0], 2);
		assertEquals(centre.y, zone[1] + photoCentre[1], 2);

		// The frame screen saves into the marcos folder and returns the file.
		File saved = f.saveFrame(null);
		assertEquals("marcos", saved.getParentFile().getName());
		Bitmap pic = decode(saved);
		assertEquals(w, pic.getWidth());
		assertEquals(f.lienzoFrag.getHeight(), pic.getHeight());
		// A point w/20 in from the corner lies in the red border, and the scaled (130, 70) lies in
		// the window, where the green photo shows through.
		int frame = pic.getPixel(w / 20, w / 20), window = pic.getPixel(130 * w / 200, 70 * w / 200);
		assertTrue(Color.red(frame) > 200 && Color.green(frame) < 60);
		assertTrue(Color.green(window) > 200 && Color.red(window) < 60);
	}

	@Test
	public void stickerPickerOpensAndATouchSelectsTheStickerUnderIt() throws Exception {
		Album corazones = new Album("1", "stickers.corazones", "", "", "", "", "", "", "", "");
		// One blank photo so the album is not empty.
		corazones.getPhotos().add(new Photo());
		AppController.getInstance().getAlbumStore().saveStickers(Arrays.asList(corazones));
		Bundle args = args(local("marco.png", 200, Color.RED, new int[] {50, 50, 150, 150}));
		// The albums are read back from the store, so the screen gets them as the store keeps
		// them.
		args.putSerializable("lista_stickers", new ArrayList<Album>(AppController.getInstance().getAlbumStore().loadStickers()));
		FrameFragment f = show(new FrameFragment(), args);
		f.getView().findViewById(R.id.menuStickers_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.getChildFragmentManager().findFragmentByTag("tagPersonalizado") instanceof CustomStickerFragment);

		Bitmap sticker = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		f.addSticker(new BitmapDrawable(f.getResources(), sticker));
		f.addSticker(new BitmapDrawable(f.getResources(), sticker));
		// The two new stickers are the zone's last two children.
		int n = f.zonatrabajo.getChildCount();
		StickerOverlay first = (StickerOverlay) f.zonatrabajo.getChildAt(n - 2);
		StickerOverlay second = (StickerOverlay) f.zonatrabajo.getChildAt(n - 1);
		first.setmPosX(20);
		first.setmPosY(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		f.zonatrabajo.draw(new Canvas(Bitmap.createBitmap(f.zonatrabajo.getWidth(), f.zonatrabajo.getHeight(), Bitmap.Config.ARGB_8888)));
		// The sticker added last starts selected.
		assertTrue(second.getmSelected());
		assertFalse(first.getmSelected());

		// The tap lands on the first sticker, which is then selected alone and has overlay index
		// 0.
		touch(f.zonatrabajo, 120, 120);
		assertTrue(first.getmSelected());
		assertFalse(second.getmSelected());
		assertEquals(0, f.selectedIndex);

		// A tap at (600, 1000) is over neither sticker and clears both selections.
		touch(f.zonatrabajo, 600, 1000);
		assertFalse(first.getmSelected());
		assertFalse(second.getmSelected());
	}

	@Test
	public void stickerPickerWithoutStickerAlbumsOpensEmptyAndCloses() throws Exception {
		FrameFragment f = show(new FrameFragment(), args(local("marco.png", 200, Color.RED, null)));
		f.getView().findViewById(R.id.menuStickers_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CustomStickerFragment picker = (CustomStickerFragment) menu.getChildFragmentManager().findFragmentByTag("tagPersonalizado");
		// With no sticker albums the picker opens with an empty sticker row.
		assertEquals(0, ((ViewGroup) picker.getDialog().findViewById(R.id.layoutStickers)).getChildCount());
		picker.getDialog().findViewById(R.id.cancelar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(menu.getChildFragmentManager().findFragmentByTag("tagPersonalizado"));
	}

	@Test
	public void editorStartsWithThePhraseAsTextAndSavesTheCardToPostales() throws Exception {
		Bundle args = args(local("fondo.png", 100, Color.BLUE, null));
		args.putString("Texto_extra", "Te quiero");
		PostalEditorFragment e = show(new PostalEditorFragment(), args);
		// The cast gives access to zonatrabajo as a member of FrameFragment, declared in this
		// test's package.
		RelativeLayout zona = ((FrameFragment) e).zonatrabajo;
		// The phrase from Texto_extra is the last child of the zone.
		TouchTextView text = (TouchTextView) zona.getChildAt(zona.getChildCount() - 1);
		assertEquals("Te quiero", text.getTEXT());

		// The ok button saves the card and passes its path in "lista" to Host.showSavedPostals.
		e.getView().findViewById(R.id.botonok).performClick();
		File card = new File(((ArrayList<Photo>) host.saved.getSerializable("lista")).get(0).getExtra());
		assertEquals("postales", card.getParentFile().getName());
		Bitmap pic = decode(card);
		int red = 0;
		// Samples every second pixel and counts the reddish ones. More than 20 means the text was
		// drawn onto the blue card.
		for (int x = 0; x < pic.getWidth(); x += 2)
			for (int y = 0; y < pic.getHeight(); y += 2)
				if (Color.red(pic.getPixel(x, y)) > 200 && Color.blue(pic.getPixel(x, y)) < 60) red++;
		assertTrue(Color.blue(pic.getPixel(2, 2)) > 200);
		assertTrue("the text is on the card", red > 20);
	}
}
