/*
 * Shows the .ttf fonts bundled in the "fuentes" asset folder as a list, each row drawn by
 * FontListAdapter with a sample text and colour taken from the arguments, and hands the tapped
 * font back to the target fragment. The caller must set arguments and a target fragment that
 * implements FontSelectionListener before the dialog is created. onCreate stores the target as the
 * listener, and onCreateView reads "muestra" and "color" and fills the list from listFonts. A tap
 * on a row builds the Typeface, reports it and dismisses the dialog.
 */
package com.elrador.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sade.frasesamor2.R;
import com.elrador.utils.FontListAdapter;

import java.io.IOException;
import java.util.ArrayList;

public class FontPickerDialog extends DialogFragment
{
    /**
     * Holds the bare asset names returned by listFonts and is replaced on each onCreateView.
     */
    private ArrayList<String> fontFiles = new ArrayList<>();
    ListView fontList;
    private FontSelectionListener listener;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            listener = (FontSelectionListener) getTargetFragment();
        }
        catch (ClassCastException e)
        {
            // The rethrow only changes the message, so a target of the wrong type still stops the
            // dialog from being created.
            throw new ClassCastException("Calling fragment must implement DialogClickListener interface");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // creando vista del dialogo
        getDialog().setTitle(getString(R.string.escoge_fuente));
        // inflando vistas
        View view = inflater.inflate(R.layout.dialog_fuentes, null, false);
        Bundle config = getArguments();
        // A missing "muestra" falls back to "aAbBcC", and a missing "color" reads as 0.
        String muestra = config.getString("muestra","aAbBcC");
        int color = config.getInt("color");
        this.fontFiles = listFonts(getActivity());
        fontList = view.findViewById(R.id.listFuentes);
        fontList.setAdapter(new FontListAdapter(getActivity(), fontFiles, muestra));
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The clicked row's tag, not its position, names the font file; the same string is
                // the asset path for createFromAsset and the name reported to the listener.
                String fileName = (String) view.getTag();
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                                                             fileName);
                listener.onFontSelected(typeface, fileName);
                dismiss();
            }
        });
        // Colour and sample are applied after the adapter is built, so notifyDataSetChanged is
        // needed to redraw rows that were already laid out.
        FontListAdapter adapter = (FontListAdapter) fontList.getAdapter();
        adapter.setColor(color);
        adapter.setSampleText(muestra);
        adapter.notifyDataSetChanged();
        return view;
    }
    public ArrayList<String> listFonts(Context context)
    {
        ArrayList<String> ttfList = new ArrayList<String>();
        String fonts[];
        try
        {
            fonts = context.getResources().getAssets().list("fuentes"); // busco en recursos
            if (fonts.length > 0)
            {
                for (int i = 0; i < fonts.length; i++)
                {
                    // The match is case-sensitive and checks only the suffix: from "a.ttf",
                    // "b.otf" and "C.TTF" only "a.ttf" is kept.
                    if (fonts[i].endsWith(".ttf"))
                        ttfList.add(fonts[i]);
                }
            }
        }
        catch (IOException e)
        {
            // An unreadable asset folder yields null instead of an empty list.
            ttfList = null;
        }
        return ttfList;
    }
    public interface FontSelectionListener
    {
        void onFontSelected(Typeface typeface, String fileName);
    }
}
