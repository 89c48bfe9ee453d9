/*
 * Lets the user take a photo or pick one from the gallery, puts the result in a file in the app's
 * external "temp" folder, and reports it to the host activity through
 * FrameSourceListener.onFrameReady together with the bundle given to newInstance. A button click
 * sets requestCode and starts the camera or the picker for a result. onActivityResult then checks
 * or copies the file, stores its path in currentImage and dismisses, and onDismiss delivers
 * currentImage only if it was filled. imageFile is shared by the click handler, the result handler
 * and the saved instance state, so the camera target survives a recreation of the activity.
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
 * Ha de implementar la interfaz FrameSourceListener y pasarle el resultado via el método'onFrameReady()'
 */
public class FrameSourceDialog extends DialogFragment
{
    /**
     * Both codes are compared with the requestCode parameter of onActivityResult and must differ
     * for its camera and gallery branches to stay exclusive.
     */
    private static int CAMERA_REQUEST_CODE = 100;
    private static int GALLERY_REQUEST_CODE = 200;
    /**
     * Set before each launch but never read back, because onActivityResult uses its own parameter
     * of the same name.
     */
    int requestCode;
    File imageFile;
    /**
     * onDismiss reports this only after onActivityResult replaces it with a Photo marked selected
     * and carrying the file path.
     */
    Photo currentImage = new Photo();
    /**
     * Remains unset when the host activity does not implement FrameSourceListener, since onAttach
     * only logs the failed cast.
     */
    private FrameSourceListener listener; // obligado implementar la interfaz del listener
    /**
     * A non-null config becomes the arguments and is handed back unchanged in onFrameReady; with
     * null, onFrameReady receives null.
     */
    public static FrameSourceDialog newInstance(Bundle config)
    {
        FrameSourceDialog frameSourceDialog = new FrameSourceDialog();
        if(config != null)
            frameSourceDialog.setArguments(config);
        return frameSourceDialog;
    }
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            listener = (FrameSourceListener) activity;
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
    /**
     * Writes the path under the same "imageFile" key that onCreate reads back.
     */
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
        view = inflater.inflate(R.layout.dialog_seleccion_origen_imagen_marcos, null, false);
        // Back presses and outside touches no longer close the dialog; only the cancel button or a
        // finished result dismisses it.
        setCancelable(false);
        ImageView botonCamara = view.findViewById(R.id.origen_camara);
        botonCamara.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                requestCode = CAMERA_REQUEST_CODE;
                // The target file is named before launch and passed as EXTRA_OUTPUT, so the camera
                // writes the full image there and onActivityResult inspects this file instead of
                // the returned intent.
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
                // ACTION_PICK on external images returns the chosen item's content URI through
                // data.getData().
                intentGallery = new Intent(Intent.ACTION_PICK,
                                           MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intentGallery, requestCode);
            }
        });
        Button cancelar = view.findViewById(R.id.cancelar);
        cancelar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes without a selection, so onDismiss reports nothing unless an image had
                // already been accepted.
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
     * Names the first temp<N>.jpg that does not yet exist in the app's external "temp" folder,
     * with N starting at 1. With temp1.jpg present it returns temp2.jpg. Only the folder is
     * created here, when missing; the file is not.
     */
    public File createTempFile()
    {
        File folder = new File(getActivity().getExternalFilesDir(null), "temp");
        folder.mkdirs();
        int i = 0;
        String candidato = "temp" + i + ".jpg";
        // The pre-increment makes temp1.jpg the first name probed, so temp0.jpg is never returned.
        candidato = "temp" + ++i + ".jpg";
        File candidatoFile = new File(folder, candidato);
        // Names are only checked, not reserved: two calls made before either file is written
        // return the same name.
        while(candidatoFile.exists())
        {
            candidato = "temp" + ++i + ".jpg";
            candidatoFile = new File(folder, candidato);
        }
        return candidatoFile;
    }
    /**
     * Runs for every dismissal, including the dismiss calls in onActivityResult, so a successful
     * result is delivered here after the dialog has closed.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if(currentImage.isSelected() && currentImage.getExtra() != null)
        {
            listener.onFrameReady(getArguments(), currentImage);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancels and failures take the else branch.
        if (resultCode == Activity.RESULT_OK)
        { // si se ha realizado correctamente el intent capturar la imagen
            // The camera result is accepted only if the file exists, is non-empty and is readable;
            // otherwise a toast shows and the dialog stays open for another try.
            if (requestCode == CAMERA_REQUEST_CODE)
            {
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
            // A separate if rather than else if; the two request codes differ, so at most one
            // branch runs per result.
            if (requestCode == GALLERY_REQUEST_CODE)
            {
                if (data.getData() != null)
                {
                    // The picked image is copied into a new temp file, so the path handed on
                    // always points inside the app's own folder, whatever the source URI.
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
                        // read returns the count it actually filled and -1 at the end, so only len
                        // bytes are written on each pass: a 20000-byte image is copied as 8192,
                        // 8192 and 3616.
                        int len;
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
                        // Raised when either the source URI or the target file cannot be opened;
                        // nothing is copied, and the check below decides what follows.
                        Log.e("ERROR", "No a sido posible acceder al archivo" + e.toString());
                        Toast.makeText(getActivity(),"No a sido posible acceder al archivo", Toast.LENGTH_SHORT).show();
                    }
                    catch (IOException e)
                    {
                        Log.e("ERROR", "No ha sido posible ercribir el archivo" + e.toString());
                        // Removes a partly written copy so the check below fails instead of
                        // accepting a truncated image.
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
                        // Reached after any catch as well; the same exists, non-empty and readable
                        // check used for the camera decides between accepting the copy and showing
                        // a toast.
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
                    // The picker returned no URI; "N 1" tags this case in the message.
                    Toast.makeText(getActivity(),
                                   getString(R.string.errorCargarImagen) + " N 1",
                                   Toast.LENGTH_SHORT)
                         .show();
                }
            }
            // Runs after either branch: if imageFile was never set or its file is absent, "N 3" is
            // shown too, so a gallery result without a URI and no earlier camera attempt shows
            // both "N 1" and "N 3". After a success the file exists and nothing extra appears.
            if (imageFile == null || !imageFile.exists())
            {
                Log.e("ERROR", getString(R.string.errorCargarImagen) + " N 3");
                Toast.makeText(getActivity(), getString(R.string.errorCargarImagen) + " N 3", Toast.LENGTH_SHORT)
                     .show();
            }
        }
        else
        {
            // A cancelled or failed camera or picker also closes the dialog, and onDismiss reports
            // only an image accepted earlier.
            Log.e("ERROR", "operacion cancelada");
            dismiss();
        }
    }

    /**
     * Implemented by the host activity; config is the arguments bundle given to newInstance.
     */
    public interface FrameSourceListener
    {
        void onFrameReady(Bundle config, Photo result);
    }
}
