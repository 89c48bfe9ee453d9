/*
 * Shows a dialog with one button per social link string resource and a close button. Each link
 * button is either removed from the layout or, on tap, hands its link as a URI to whichever app
 * handles ACTION_VIEW.
 */
package com.elrador.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sade.frasesamor2.R;

/**
 * Lists the app's social profiles (the same link strings as the cover screen). A link set to
 * "NO TIENE" hides its button; a tap opens the link with ACTION_VIEW.
 */
public class SocialDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_redes_sociales, container, false);
        // getDialog() is null when a DialogFragment is embedded rather than shown as a dialog, so
        // this line needs the fragment to be shown with show().
        getDialog().setTitle(R.string.titulo_dialog_social);

        // The generic findViewById takes the Button type setupLink asks for, so each of these ids
        // must name a Button in the layout or the call fails with a ClassCastException.
        setupLink(rootView.findViewById(R.id.social_facebook), R.string.LINK_FACEBOOCK);
        setupLink(rootView.findViewById(R.id.social_instagram), R.string.link_instagram);
        setupLink(rootView.findViewById(R.id.social_twitter), R.string.link_twitter);

        Button cerrar = rootView.findViewById(R.id.cerrar);
        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return rootView;
    }

    private void setupLink(Button button, int linkId) {
        // Final so the click listener below can capture the text it opens.
        final String link = getString(linkId);
        // Only an exact, case-sensitive match with the "NO TIENE" marker hides the button, and
        // GONE leaves no empty space. Any other text is parsed as a URI when the button is tapped.
        if (link.compareTo("NO TIENE") == 0) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                startActivity(intent);
            }
        });
    }
}
