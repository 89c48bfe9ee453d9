/*
 * Shows a contact layout titled with the company name. Send passes the shared static rating and
 * the subject text "contact us" to the host activity's sendRatingEmail, then closes the dialog.
 * Cancel only closes it.
 */
package com.elrador.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sade.frasesamor2.R;
import com.elrador.plantilla.MainActivity;

public class ContactDialog extends DialogFragment {
    /**
     * Static, so one value is shared by every instance. Nothing in this class assigns it, so it is
     * passed on exactly as set elsewhere, including null.
     */
    static Float rating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NORMAL keeps the title set in onCreateView.
        setStyle( STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated against the container for its layout parameters but not attached.
        // The dialog attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.contactus, container, false);
        getDialog().setTitle(R.string.nombre_empresa);

        // SECCION BOTONES
        Button botonCancelar = rootView.findViewById(R.id.cancelar);
        botonCancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();

            }
        });
        Button botonEnviar = rootView.findViewById(R.id.enviar);
        botonEnviar.setOnClickListener(new View.OnClickListener() {

            // Requires the host activity to be MainActivity; otherwise the cast throws
            // ClassCastException. The email is requested before dismiss, while the fragment is
            // still attached.
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).sendRatingEmail(rating, "contact us");
                dismiss();

            }
        });


        return rootView;
    }


}
