/*
 * Lets the user take a photo, pick one from the gallery or choose the background option, and
 * reports the outcome to the host activity through ImageSourceListener. The camera and gallery
 * paths end in a file in the app's external "temp" folder. A click sets requestCode and launches
 * the camera or the picker, and onActivityResult checks or copies the file, stores its path in
 * currentImage and dismisses. onDismiss calls onImageReady only when currentImage was filled,
 * while the background button calls onBackgroundChosen at once and closes. imageFile is shared by
 * the click handler, the result handler and the saved instance state.
 */
package com.elrador.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.sade.frasesamor2.R;
import com.elrador.imagenes.online.Photo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Dialogo modal para seleccionar la fuente de una imagen
 * Ha de implementar la interfaz ImageSourceListener y pasarle el resultado via el método'onImageReady()'
 */
public class ImageSourceDialog extends DialogFragment
{
    /**
     * Compared with the requestCode parameter of onActivityResult; distinct values keep its camera
     * and gallery branches apart.
     */
    private static int CAMERA_REQUEST_CODE = 100;
    private static int GALLERY_REQUEST_CODE = 200;
    /**
     * Assigned before each launch, but onActivityResult reads its own parameter of the same name
     * instead.
     */
    int requestCode;
    /**
     * Holds the camera output target or the gallery copy, and is kept across activity recreation
     * under the "imageFile" key.
     */
    File imageFile;
    /**
     * Acts as a placeholder until onActivityResult replaces it with a selected Photo holding the
     * file path; onDismiss checks both before reporting.
     */
    Photo currentImage = new Photo();
    private ImageSourceListener listener; // obligado implementar la interfaz del listener
    /**
     * No arguments are set; onImageReady later receives only the Photo.
     */
    public static ImageSourceDialog newInstance()
    {
        return new ImageSourceDialog();
    }
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A failed cast is only logged and leaves listener unset.
            listener = (ImageSourceListener) activity;
        }
        catch (ClassCastException e)
        {
            Log.e("Dialog_Escoger_Origen", "El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // the camera's target file outlives a recreation of the activity while the camera is open
        if (savedInstanceState != null && savedInstanceState.getString("imageFile") != null)
            imageFile = new File(savedInstanceState.getString("imageFile"));
    }
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (imageFile != null)
            outState.putString("imageFile", imageFile.getPath());
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // declarando la vista
        View view;
        // creando vista del dialogo
        getDialog().setTitle(R.string.titulo_dialog_origen);
        // inflando vistas
        view = inflater.inflate(R.layout.dialog_seleccion_origen_imagen_editor, null, false);
        // Back presses and outside touches do nothing; only the three buttons or a finished result
        // close the dialog.
        setCancelable(false);
        ImageView botonCamara = view.findViewById(R.id.origen_camara);
        botonCamara.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                requestCode = CAMERA_REQUEST_CODE;
                // The file is named first and passed as EXTRA_OUTPUT so the camera saves the full
                // image there; onActivityResult then inspects this file, not the returned intent.
                imageFile = createTempFile();
                Log.d("Origen_Imagen", "nombre Archivo escogido: " + imageFile.getPath());
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                startActivityForResult(cameraIntent, requestCode);
            }
        });
        ImageView botonGaleria = view.findViewById(R.id.origen_galeria);
        botonGaleria.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentGallery;
                requestCode = GALLERY_REQUEST_CODE;
                // The picker returns the chosen image's content URI through data.getData().
                intentGallery = new Intent(Intent.ACTION_PICK,
                                           MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intentGallery, requestCode);
            }
        });
        ImageView botonFondo = view.findViewById(R.id.origen_fondo);
        botonFondo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener is told before dismiss runs, and currentImage is left untouched, so
                // onDismiss does not also call onImageReady unless an image was accepted earlier.
                listener.onBackgroundChosen();
                dismiss();
            }
        });
        Button cancelar = view.findViewById(R.id.cancelar);
        cancelar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing here with no selection reports nothing.
                dismiss();
            }
        });
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onStart()
    {
        super.onStart();
    }
    /**
     * Names the first temp<N>.jpg that does not yet exist in the "temp" folder under the app's
     * external files dir, with N starting at 1. If temp1.jpg and temp2.jpg exist it returns
     * temp3.jpg. The folder is created when missing; the file is only named here, not created.
     */
    public File createTempFile()
    {
        File folder = new File(getActivity().getExternalFilesDir(null), "temp");
        folder.mkdirs();
        int i = 0;
        String candidato = "temp" + i + ".jpg";
        // Because of the pre-increment, the first name probed is temp1.jpg.
        candidato = "temp" + ++i + ".jpg";
        File candidatoFile = new File(folder, candidato);
        // The loop only checks existence and reserves nothing, so a second call made before the
        // file is written returns the same name.
        while(candidatoFile.exists())
        {
            candidato = "temp" + ++i + ".jpg";
            candidatoFile = new File(folder, candidato);
        }
        return candidatoFile;
    }
    /**
     * Runs for every close, including dismiss() from onActivityResult and from the background
     * button, so an accepted image is delivered here after the dialog has closed.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if(currentImage.isSelected() && currentImage.getExtra() != null)
        {
            listener.onImageReady(currentImage);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result code other than RESULT_OK, including a user cancel, goes to the else branch.
        if (resultCode == Activity.RESULT_OK)
        { // si se ha realizado correctamente el intent capturar la imagen
            if (requestCode == CAMERA_REQUEST_CODE)
            {
                // Accepted only if the camera actually wrote a non-empty, readable file; otherwise
                // a toast shows and the dialog stays open.
                if (imageFile.exists() && imageFile.length() > 0 && imageFile.canRead())
                {
                    Log.d("Origen_Imagen", "venimos de camara, el archivo: " + imageFile.getPath() + " existe y no esta vacio");
                    currentImage = new Photo();
                    currentImage.setSelected(true);
                    currentImage.setExtra(imageFile.getAbsolutePath());
                    // cerrando el cuadro de dialogo modal
                    dismiss();
                }
                else
                    Toast.makeText(getActivity(), "ERROR el fichero no se ha creado o no es legible", Toast.LENGTH_SHORT)
                         .show();
            }
            // A separate if; since the codes differ, only one branch applies per result.
            if (requestCode == GALLERY_REQUEST_CODE)
            {
                if (data.getData() != null)
                {
                    // Copying into a fresh temp file means the delivered path always lies in the
                    // app's folder, whatever the source.
                    imageFile = createTempFile();
                    Log.d("Origen_Imagen",
                          "venimos de galeria " + "nombre Archivo escogido: " + imageFile.getPath());
                    Uri imagenSeleccionadaUri = data.getData();
                    // escribiendo en nuestro archivo con la imagen escogida de la ubicación externa del streaming
                    // recibido en la galeria interna
                    try (InputStream imageInputFile = getActivity().getContentResolver()
                                                                   .openInputStream(imagenSeleccionadaUri);
                         OutputStream out = new FileOutputStream(imageFile))
                    {
                        // copiando por bloques hasta el final del stream
                        byte[] buf = new byte[8192];
                        int len;
                        // The loop ends when read returns -1, and each write uses only the len
                        // bytes filled: a 10000-byte image goes as 8192 then 1808.
                        while ((len = imageInputFile.read(buf)) != -1)
                        {
                            out.write(buf, 0, len);
                        }
                        // cerrando Resources de Archivos
                        imageInputFile.close();
                        out.close();
                    }
                    catch (FileNotFoundException e)
                    {
                        // Either the source or the target could not be opened; no data is copied,
                        // and the check below decides what follows.
                        Log.e("ERROR", "No a sido posible acceder al archivo" + e.toString());
                        Toast.makeText(getActivity(),"No a sido posible acceder al archivo", Toast.LENGTH_SHORT).show();
                    }
                    catch (IOException e)
                    {
                        Log.e("ERROR", "No ha sido posible ercribir el archivo" + e.toString());
                        // Deleting the partial copy makes the check below fail rather than passing
                        // on a truncated image.
                        imageFile.delete();
                        Toast.makeText(getActivity(),"No ha sido posible ercribir el archivo", Toast.LENGTH_SHORT).show();
                    }
                    catch (NullPointerException e)
                    {
                        // If openInputStream returns null, the read call throws this.
                        Log.e("ERROR", "Error al escribir archivo" + e.toString());
                        Toast.makeText(getActivity(),"Error al escribir archivo", Toast.LENGTH_SHORT).show();
                    }
                    // comprobando que el archivo requerido no esta vacio
                    if (imageFile.exists() && imageFile.length() > 0 && imageFile.canRead())
                    {
                        // Also reached after any catch; the same exists, non-empty and readable
                        // check decides between accepting the copy and a toast.
                        Log.d("Origen_Imagen",
                              "venimos de galeria, el archivo: " + imageFile.getPath() + " existe y no esta vacio");
                        currentImage = new Photo();
                        currentImage.setSelected(true);
                        currentImage.setExtra(imageFile.getAbsolutePath());
                        // cerrando el cuadro de dialogo modal
                        dismiss();
                    }
                    else
                        Toast.makeText(getActivity(), "ERROR el fichero no se ha creado o no es legible", Toast.LENGTH_SHORT)
                             .show();
                }
                else
                {
                    // The result carried no URI; "N 1" tags this case.
                    Toast.makeText(getActivity(),
                                   getString(R.string.errorCargarImagen) + " N 1",
                                   Toast.LENGTH_SHORT)
                         .show();
                }
            }
            // Checked after both branches: a gallery result without a URI while imageFile was
            // never set shows "N 1" and then "N 3". After a success the file exists, so no extra
            // toast appears.
            if (imageFile == null || !imageFile.exists())
            {
                Log.e("ERROR", getString(R.string.errorCargarImagen) + " N 3");
                Toast.makeText(getActivity(), getString(R.string.errorCargarImagen) + " N 3", Toast.LENGTH_SHORT)
                     .show();
            }
        }
        else
        {
            // Any non-OK result closes the dialog, and onDismiss reports only an image accepted
            // earlier.
            Log.e("ERROR", "operacion cancelada");
            dismiss();
        }
    }


    /**
     * Implemented by the host activity: onImageReady is called from onDismiss and
     * onBackgroundChosen from the background button.
     */
    public interface ImageSourceListener
    {
        void onImageReady(Photo result);
        void onBackgroundChosen();
    }
}
