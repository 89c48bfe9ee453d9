/*
 * Helpers for media and device tasks: detecting the active network kind, converting dp to pixels,
 * choosing a language code from the locale, listing and reading asset files, rendering views and
 * drawables to bitmaps, writing bitmaps or file copies into Pictures/<app name>, and handing files
 * or text to other apps through chooser intents. saveBitmap and copyFileToGallery return null on
 * failure and announce new gallery files with a media-scanner broadcast. listTextFiles filters
 * assets by the code getLanguageCode picks. The share and attach methods cast the context to
 * Activity, so callers must pass one. No state is kept beyond the three network codes.
 */
package com.elrador.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.sade.frasesamor2.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class MediaUtils {

    /**
     * Codes returned by getNetworkType: 1 for Wi-Fi, 2 for mobile, and 0 for no active network or
     * any other network type.
     */
    public static int networkWifi = 1;
    public static int networkMobile = 2;
    public static int networkNone = 0;

    /*DETECTA TIPO DE RED DISPONIBLE*/

    public static int getNetworkType(Context context) {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo gives null when there is no default network, which falls through to
        // networkNone; a connected Ethernet or VPN network also ends as networkNone, since only
        // Wi-Fi and mobile are matched.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {

            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {

                return networkWifi;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return networkMobile;
            }
        }

        return networkNone;
    }

    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        // applyDimension multiplies by the display density and the cast truncates toward zero: 10
        // dp at density 2.75 is 27.5, returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, r.getDisplayMetrics());
    }

    public static String getExternalPath(Context context) {

        String externalPath = null;
        String externalAppPath = null;

        // The app-specific external files directory is returned only while external storage is
        // mounted; otherwise, or when getExternalFilesDir gives null and getPath throws, the
        // method ends with null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            try {
                externalAppPath = context.getExternalFilesDir(null).getPath();
                return externalAppPath;


            } catch (NullPointerException e) {

            }

        }

        return externalPath;
    }

    public void shareFile(Context context, String path) {

        File file = new File(path);
        if (file != null) {
            Intent share = new Intent(Intent.ACTION_SEND);
            Uri uri = Uri.fromFile(file);
            MimeTypeMap map = MimeTypeMap.getSingleton();
            // The extension is the text after the last dot, or the whole name when there is no
            // dot: 'foto.jpg' gives 'jpg' and image/jpeg, while an extension MimeTypeMap does not
            // know yields a null type.
            String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            String type = map.getMimeTypeFromExtension(ext);

            share.setType(type);
            share.putExtra(Intent.EXTRA_STREAM, uri);

            ((Activity) context).startActivityForResult(Intent.createChooser(share, context.getString(R.string.app_name)), 10);
        }
    }

    public static String getLanguageCode(Context context) {

        String langCode = "ES";

        Locale myLocale = context.getResources().getConfiguration().locale;

        // Spanish language or a country ending in ES is checked first, so en_ES gives ES; any
        // language other than es, en or pt, such as fr, keeps the ES default.
        if (myLocale.getLanguage().startsWith("es") ||
                myLocale.getCountry().endsWith("ES")) {
            langCode = "ES";
        } else if (myLocale.getLanguage().startsWith("en")) {
            langCode = "EN";
        } else if (myLocale.getLanguage().startsWith("pt")) {
            langCode = "PT";
        }


        return langCode;
    }

    /*Abre el selector para adjuntar una imagen JPEG*/
    public void attachImage(Context context, String path) {

        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        File imageFile = new File(path);
        attachIntent.addCategory(Intent.CATEGORY_DEFAULT);
        attachIntent.setDataAndType(Uri.fromFile(imageFile), "image/jpeg");
        attachIntent.putExtra("mimeType", "image/jpeg");

        ((Activity) context).startActivityForResult(Intent.createChooser(attachIntent, context.getString(R.string.app_name)), 11);


    }
    /*Comparte un mensaje de texto*/

    public static void shareText(Context context, String text) {

        // The text travels in EXTRA_TEXT; the chooser is titled with the app name and started for
        // result with request code 4.
        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

        ((Activity) context).startActivityForResult(Intent.createChooser(shareIntent,
                context.getString(R.string.app_name)), 4);
    }


    /*Método publico global que guarda un bitmap en una carpeta específica del dispositivo, salvandolo como JPG*/
    public File saveBitmap(boolean saveMessage, Context context, Bitmap bitmap, File imageFile) {

        // Set only when this method picks the file name, so a file passed in by the caller is
        // written but not announced to the media scanner.
        boolean createMediaStoreEntry = false;

        if (imageFile == null) {
            int counter = 0;

            File newFile;
            File newDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
            newDir.mkdirs();

            // Probes z1.jpg, z2.jpg and so on in Pictures/<app name> and keeps the first name that
            // does not exist: with z1 and z2 present the file is z3.jpg.
            do {

                counter++;

                String newFileName = "z" + counter + ".jpg";

                newFile = new File(newDir, newFileName);

            } while (newFile.exists() == true);

            imageFile = newFile;
            createMediaStoreEntry = true;
        }

        try {
            // Creates the file when missing; an existing file is replaced, since FileOutputStream
            // truncates it below.
            imageFile.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The whole JPEG is encoded at quality 100 into memory before any byte reaches the
            // file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                fos.write(bitmapdata);
                fos.flush();
            } finally {
                fos.close();
            }


        } catch (IOException e) {
            // With nothing written there is no toast and no scan, and the caller gets null.
            Log.e("ERROR", "No a sido posible acceder al archivo" + e.toString());
            return null;
        }

        if (saveMessage) {
            Toast.makeText(context, "Imagen guardada en SD", Toast.LENGTH_LONG).show();
        }

        if (createMediaStoreEntry) {

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFile);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }

        return imageFile;
    }

    /*Copia un archivo a la carpeta galeria para ser accesible a otras apps*/
    public File copyFileToGallery(boolean saveMessage, Context context, String targetPath, String sourcePath) {

        // A non-null targetPath is taken as a full path, not a name inside newDir. Otherwise the
        // source's own name is kept under Pictures/<app name>.
        File outFile;
        File newDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
        newDir.mkdirs();

        File file = new File(sourcePath);

        outFile = null;

        if (targetPath != null) {
            outFile = new File(targetPath);
        }

        if (outFile == null) {
            outFile = new File(newDir, file.getName());
        }

        // Both streams are closed when the copy ends, also on an error. A failed copy shows no
        // toast, scans nothing and returns null.
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(outFile)) {

            // Copy the bits from input stream to output stream
            byte[] buf = new byte[in.available()];

            // One read goes into a buffer sized from available(), then that whole buffer is
            // written; a zero-length source gives an empty copy.
            in.read(buf);
            out.write(buf);

        } catch (FileNotFoundException e) {
            Log.e("ERROR", "No a sido posible acceder al archivo" + e.toString());
            return null;
        } catch (IOException e) {
            Log.e("ERROR", "No ha sido posible ercribir el archivo" + e.toString());
            return null;
        }

        if (saveMessage) {
            Toast.makeText(context, "Imagen guardada en SD", Toast.LENGTH_LONG).show();
        }

        // The scan is broadcast on every successful copy.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(outFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);

        return outFile;

    }

    /*Devuelve la lista de fuentes disponibles en el directorio de assets*/

    public ArrayList<String> listFontFiles(Context context) {

        // Returns bare names of the .ttf entries directly under the fuentes asset folder, matched
        // case-sensitively so 'a.TTF' is skipped; the list is empty when none match and null only
        // when listing throws.
        ArrayList<String> listfiles = null;

        try {
            listfiles = new ArrayList<String>();

            String fuentes[] = context.getResources().getAssets().list("fuentes");
            if (fuentes.length > 0) {

                for (int i = 0; i < fuentes.length; i++) {
                    if (fuentes[i].endsWith(".ttf")) {
                        listfiles.add(fuentes[i]);
                    }
                }
            }
        } catch (final IOException e) {
            listfiles = null;
        }

        return listfiles;
    }

    /*Lista los archivos de texto disponibles en el directorio Textos de assets*/
    public static ArrayList<String> listTextFiles(Context context) {

        ArrayList<String> listfiles = null;
        // Lower-cased so the match ignores case: for ES, 'amor_es.txt' and 'AMOR_ES.TXT' are kept
        // but 'amor_en.txt' is not, and 'mes.txt' also matches since only the ending is compared;
        // an IOException gives null.
        String languageCode = MediaUtils.getLanguageCode(context).toLowerCase();

        try {
            listfiles = new ArrayList<String>();

            String textos[] = context.getResources().getAssets().list("textos");

            if (textos.length > 0) {

                for (int i = 0; i < textos.length; i++) {

                    if (textos[i].toLowerCase().endsWith(languageCode + ".txt")) {
                        listfiles.add(textos[i]);
                    }
                }
            }
        } catch (final IOException e) {
            listfiles = null;
        }

        return listfiles;
    }

    /*Lee un archivo de texto de assets, acumula sus líneas hasta encontrar una línea que
    * empieza por "/" y almacena cada bloque en un elemento de una lista. Retorna la lista*/

    public static ArrayList<String> readTextSections(Context context, String fileName, String folderInAssets) {

        // Each line is appended with a newline until a line starting with / closes the block, and
        // that / line is dropped. For lines a, b, /, c the result holds one entry, a and b each
        // followed by a newline; c has no closing slash and is never added, and two slash lines in
        // a row add an empty string.
        ArrayList<String> frases = new ArrayList<>();
        InputStream is;

        try {

            // The folder listing is only printed to standard output; it does not affect what is
            // read.
            String[] list = context.getAssets().list(folderInAssets);
            for (String file : list) {
                System.out.println(file);
            }

            AssetManager assetManager = context.getAssets();
            is = assetManager.open(folderInAssets + "/" + fileName);

            String line;
            String fraseAcum = "";
            // Asset text is decoded as UTF-8.
            InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            line = bufferedReader.readLine();

            do {

                if (!line.startsWith("/")) {
                    fraseAcum = fraseAcum.concat(line).concat("\n");
                } else if (line.startsWith("/")) {

                    frases.add(fraseAcum);
                    fraseAcum = "";
                }
                line = bufferedReader.readLine();

            } while (line != null);

            // Close the streams
            inputStreamReader.close();
            is.close();
            bufferedReader.close();
        } catch (IOException e) {
            // On an IOException the sections gathered so far are still returned, possibly an empty
            // list.
            e.printStackTrace();

        }

        return frases;
    }

    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap at 4 bytes per
     * pixel, so 1080x1920 takes 8,294,400 bytes; before layout, when width or height is 0, it
     * returns null.
     */
    public static Bitmap captureView(View view) {

        Bitmap returnedBitmap = null;

        int alto = view.getHeight();
        int ancho = view.getWidth();

        Log.d("MEDIDAS", " alto " + alto + " ancho " + ancho);

        if ((alto > 0) && (ancho > 0)) {

            returnedBitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(returnedBitmap);
            view.draw(canvas);
        }
        return returnedBitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable that holds a bitmap returns that same instance, so drawing on the
        // result changes the drawable's image too.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables without an intrinsic size, such as a ColorDrawable reporting -1, are drawn
        // into a 1x1 bitmap.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {

            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);

        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        }

        Canvas canvas = new Canvas(bitmap);
        // A drawable paints inside its bounds, so they are set to the whole canvas before drawing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
