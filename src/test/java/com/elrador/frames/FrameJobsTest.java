package com.elrador.frames;

import static com.elrador.plantilla.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.elrador.app.AppController;
import com.elrador.editor.CompactMenuFragment;
import com.elrador.editor.MenuFragment;
import com.elrador.editor.PostalEditorFragment;
import com.elrador.favoritos.ui.FavoritosMenuFragment;
import com.elrador.gallery.ImagesFragment;
import com.elrador.imagenes.online.Album;
import com.elrador.imagenes.online.Photo;
import com.elrador.plantilla.MainActivity;
import com.elrador.plantilla.StartTest;
import com.elrador.util.AlbumStore;
import com.elrador.utils.TouchTextView;
import com.sade.frasesamor2.R;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Marcos and the card editor from the drawer, over the Flickr stand-in's sample albums. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FrameJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final StartTest run = new StartTest();
	private MainActivity main;

	@After
	public void stop() {
		run.stopStandIn();
	}

	private Fragment content() {
		return StartTest.shown(main);
	}

	private Fragment fromDrawer(int item, String tag) throws Exception {
		StartTest.pick(main, item);
		return waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag));
	}

	/** In the open photo source dialog, the gallery answers the pick with a photo: a green square. */
	private void pickPhotoFromGallery() throws Exception {
		DialogFragment source = waitFor(() -> (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_escogerOrigenMarcos"));
		source.getDialog().findViewById(R.id.origen_galeria).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		File f = StartTest.png(photo, new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	/** Taps the first card of the menu's grid; waits for the screen it opens to show its frame or background. */
	private FrameFragment tapFirstCard(Fragment menu, boolean sourceDialogFirst) throws Exception {
		RecyclerView grid = waitFor(() -> {
			RecyclerView g = (RecyclerView) menu.getView().findViewById(R.id.recycler_view);
			return g != null && g.getChildCount() > 0 ? g : null;
		});
		grid.getChildAt(0).performClick();
		if (sourceDialogFirst) pickPhotoFromGallery();
		FrameFragment screen = waitFor(() -> content() instanceof FrameFragment && ((FrameFragment) content()).lienzoFrag.getDrawable() != null
				? (FrameFragment) content() : null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return screen;
	}

	/** A sticker from the picker and a text from the add-text dialog, then save; returns the saved picture. */
	private Bitmap placeStickerAndTextAndSave(FrameFragment screen, String folder) throws Exception {
		int before = screen.zonatrabajo.getChildCount();
		screen.getView().findViewById(R.id.menuStickers_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tagPersonalizado");
		GridView stickers = waitFor(() -> {
			GridView g = (GridView) picker.getDialog().findViewById(R.id.gridview2);
			return g.getChildCount() > 0 ? g : null;
		});
		stickers.performItemClick(stickers.getChildAt(0), 0, 0);
		waitFor(() -> screen.zonatrabajo.getChildCount() > before ? true : null);

		screen.getView().findViewById(R.id.menuTexto_add).performClick();
		AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
		screen.editText.setText("Hola");
		text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 2, screen.zonatrabajo.getChildCount());

		screen.getView().findViewById(R.id.botonok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(content() instanceof ImagesFragment);
		File[] saved = new File(main.getExternalFilesDir(null), "Galeria/" + folder).listFiles();
		assertEquals(1, saved.length);
		return BitmapFactory.decodeFile(saved[0].getPath());
	}

	private static boolean near(int pixel, int r, int g, int b) {
		return Math.abs(Color.red(pixel) - r) < 30 && Math.abs(Color.green(pixel) - g) < 30 && Math.abs(Color.blue(pixel) - b) < 30;
	}

	/** Sticker pixels: the sample sticker is red (220, 20, 20). */
	private static int redPixels(Bitmap pic) {
		int n = 0;
		for (int x = 0; x < pic.getWidth(); x += 4)
			for (int y = 0; y < pic.getHeight(); y += 4)
				if (near(pic.getPixel(x, y), 220, 20, 20)) n++;
		return n;
	}

	@Test
	public void marcosFromTheDrawerSavesTheFrameOverThePickedPhotoWithStickerAndText() throws Exception {
		main = run.launch();
		// full version: the drawer item opens the marcos menu, a tap on a frame asks for the photo
		FrameFragment screen = tapFirstCard(fromDrawer(R.id.tipoMarcos, MarcosMenuFragment.class.getName()), true);
		assertTrue(screen.getArguments().getString("foto").endsWith(".jpg"));

		// the sample frame is yellow (240, 200, 40) with a transparent window over the middle
		Bitmap pic = placeStickerAndTextAndSave(screen, "marcos");
		assertTrue(near(pic.getPixel(5, 5), 240, 200, 40));
		assertTrue(near(pic.getPixel(pic.getWidth() / 2, pic.getHeight() * 35 / 100), 0, 255, 0));
		assertTrue(redPixels(pic) > 20);
	}

	@Test
	public void editorFromTheDrawerSavesTheBackgroundWithStickerAndText() throws Exception {
		main = run.launch();
		DialogFragment source = (DialogFragment) fromDrawer(R.id.tipoEditor, "dialog_escogerOrigenEditor");
		source.getDialog().findViewById(R.id.origen_fondo).performClick();
		Fragment menu = waitFor(() -> content() instanceof MenuFragment ? content() : null);
		assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_escogerOrigenEditor"));
		FrameFragment screen = tapFirstCard(menu, false);
		assertTrue(screen instanceof PostalEditorFragment);

		// the sample background is sky blue (90, 170, 240)
		Bitmap pic = placeStickerAndTextAndSave(screen, "postales");
		assertTrue(near(pic.getPixel(5, 5), 90, 170, 240));
		assertTrue(redPixels(pic) > 20);
	}

	/** The media store's scan of a camera's output file (path in arg) answers the file's own uri. */
	public static class MediaStandIn extends ContentProvider {
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** MainActivity destroyed and created again from its saved state, as on a rotation. */
	private void recreateMain() {
		ActivityController<MainActivity> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
		controller.recreate();
		main = controller.get();
	}

	/**
	 * In the open photo source dialog: the gallery asks for the device's pictures; then the camera
	 * is taken and the activity is recreated while it is open. Returns the screen its picture opens.
	 */
	private FrameFragment cameraOverARecreation(String tag) throws Exception {
		DialogFragment source = waitFor(() -> (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag));
		source.getDialog().findViewById(R.id.origen_galeria).performClick();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(main).getNextStartedActivityForResult().intent.getData());
		source.getDialog().findViewById(R.id.origen_camara).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		File f = StartTest.png(photo, new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		recreateMain();
		shadowOf(main).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
		FrameFragment screen = waitFor(() -> content() instanceof FrameFragment ? (FrameFragment) content() : null);
		assertEquals(f.getAbsolutePath(), tag.endsWith("Marcos") ? screen.getArguments().getString("foto")
				: ((List<Photo>) screen.getArguments().getSerializable("lista")).get(0).getExtra());
		return screen;
	}

	@Test
	public void photoSourcesOfferTheDevicesPicturesAndTheCameraPictureComesBackOverARecreation() throws Exception {
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
		main = run.launch();
		Fragment menu = fromDrawer(R.id.tipoMarcos, MarcosMenuFragment.class.getName());
		RecyclerView grid = waitFor(() -> {
			RecyclerView g = (RecyclerView) menu.getView().findViewById(R.id.recycler_view);
			return g != null && g.getChildCount() > 0 ? g : null;
		});
		grid.getChildAt(0).performClick();
		cameraOverARecreation("dialog_escogerOrigenMarcos");
		StartTest.pick(main, R.id.tipoEditor);
		assertTrue(cameraOverARecreation("dialog_escogerOrigenEditor") instanceof PostalEditorFragment);
	}

	/** A compact menu newly shown by the content frame, and the frame screen in it. */
	private FrameFragment compactScreen(Class<? extends Fragment> menu, Fragment before) throws Exception {
		Fragment shown = waitFor(() -> menu.isInstance(content()) && content() != before ? content() : null);
		return waitFor(() -> (FrameFragment) shown.getChildFragmentManager().findFragmentById(R.id.contenedorFragment));
	}

	/** The compact editor as the drawer opens it on a background; before: the editor menu shown until then. */
	private FrameFragment openCompactEditor(Fragment before) throws Exception {
		((DialogFragment) fromDrawer(R.id.tipoEditor, "dialog_escogerOrigenEditor")).getDialog().findViewById(R.id.origen_fondo).performClick();
		return compactScreen(CompactMenuFragment.class, before);
	}

	private static TabLayout tabs(FrameFragment screen) {
		return (TabLayout) screen.getParentFragment().getView().findViewById(R.id.appbartabscategorias);
	}

	@Test
	public void compactMarcosTabChangeGivesTheStripAndArrowsTheNewAlbumOnly() throws Exception {
		main = run.launchCompact(tmp.getRoot(), "marcos.ARBOLES.es", "marcos.FLORES.es/flores1.png");
		// compact: the drawer item asks for the photo, then the menu shows the first album's frame
		StartTest.pick(main, R.id.tipoMarcos);
		pickPhotoFromGallery();
		FrameFragment screen = compactScreen(MarcosCompactMenuFragment.class, null);
		assertEquals(3, screen.layoutMarcos.getChildCount());

		tabs(screen).getTabAt(1).select(); // FLORES: one frame
		assertEquals(1, screen.layoutMarcos.getChildCount());
		screen.getView().findViewById(R.id.boton_flecha_izq).performClick();
		screen.getView().findViewById(R.id.boton_flecha_der).performClick();
		assertEquals(0, screen.currentIndex);
	}

	@Test
	public void compactEditorTabChangeGivesTheStripTheNewAlbumAndAReopenedEditorMarksItsTab() throws Exception {
		main = run.launchCompact(tmp.getRoot(), "fondos.ARENA.es", "fondos.CIELO.es/cielo1.png");
		FrameFragment screen = openCompactEditor(null);
		assertEquals(3, screen.layoutMarcos.getChildCount());
		tabs(screen).getTabAt(1).select(); // CIELO: one background
		assertEquals(1, screen.layoutMarcos.getChildCount());

		// reopened, the editor shows CIELO and marks its tab
		FrameFragment again = openCompactEditor(screen.getParentFragment());
		assertEquals(1, tabs(again).getSelectedTabPosition());
		assertEquals("CIELO", again.getArguments().getString("categoria"));
		assertEquals(1, again.layoutMarcos.getChildCount());
	}

	/** A text of forty lines on the frame screen; then the help labels, and the mirror button with no sticker chosen. */
	@Test
	public void aFortyLineTextIsPlacedAndAfterTheHelpLabelsTheMirrorButtonLeavesTheText() throws Exception {
		main = run.launch();
		FrameFragment screen = tapFirstCard(fromDrawer(R.id.tipoMarcos, MarcosMenuFragment.class.getName()), true);
		int before = screen.zonatrabajo.getChildCount();
		screen.getView().findViewById(R.id.menuTexto_add).performClick();
		AlertDialog text = ShadowAlertDialog.getLatestAlertDialog();
		screen.editText.setText(String.join("\n", Collections.nCopies(40, "Hola")));
		text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TouchTextView added = (TouchTextView) screen.zonatrabajo.getChildAt(before);
		assertTrue(added.createTextBitmap().getHeight() > 40 * 25 * screen.density);

		// the help labels deselect everything and enable every button, the mirror one too
		shadowOf(main).clickMenuItem(R.id.ayuda);
		View mirror = screen.getView().findViewById(R.id.menuStickers_espejo);
		assertTrue(mirror.isEnabled());
		mirror.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, screen.zonatrabajo.getChildCount());
	}

	/** Four favourite frames, the first deleted on its screen: the strip holds the three others, the last one included. */
	@Test
	public void aDeletedFavouriteFrameLeavesTheStripWithTheOthersOnly() throws Exception {
		StartTest.copySample(tmp.getRoot());
		StartTest.addAlbum(tmp.getRoot(), "app_user/com.sade.frasesamor2.marcos.ARBOLES.es", "app_user/com.sade.frasesamor2.marcos.FLORES.es/flores1.png", 3);
		main = run.launch(tmp.getRoot());
		AlbumStore store = AppController.getInstance().getAlbumStore();
		for (Album album : store.loadMarcos())
			for (Photo photo : store.getMarcoPhotos(album.getName())) store.addPhoto(main.getString(R.string.tituloTipoMarcos), photo);
		main.updateMenuVisibility();
		FrameFragment screen = tapFirstCard(fromDrawer(R.id.tipoFavoritos, FavoritosMenuFragment.class.getName()), true);
		assertEquals(4, screen.layoutMarcos.getChildCount());

		screen.getView().findViewById(R.id.menuAcciones_BorrarFavorito).performClick();
		screen.getView().findViewById(R.id.boton_marcos).performClick();
		assertEquals(3, screen.layoutMarcos.getChildCount());
		screen.layoutMarcos.getChildAt(2).performClick();
		assertEquals(2, screen.currentIndex);
	}

	/** The system recreates MainActivity (e.g. on a configuration change) while it shows the compact editor. */
	@Test
	public void aRecreatedMainShowsTheCompactEditorOnce() throws Exception {
		main = run.launchCompact(tmp.getRoot(), "fondos.ARENA.es", "fondos.CIELO.es/cielo1.png");
		openCompactEditor(null);
		recreateMain();
		Fragment menu = waitFor(() -> content() instanceof CompactMenuFragment ? content() : null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, menu.getChildFragmentManager().getFragments().size());
	}
}
