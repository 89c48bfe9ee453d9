/*
 * Lets the user pick a colour style and a language with two spinners, previews the chosen style
 * live, and hands the pair to the host activity after a confirmation alert. onCreate reads the
 * starting values from the "MisPreferencias" shared preferences under the keys "idioma" and
 * "estilo". onCreateView preselects both spinners from those values. The spinner listeners then
 * keep selectedLanguage and selectedStyle in step with the user's choices. Confirming clears the
 * album store only when the language changed, then calls SettingsListener.onSettingsChanged. The
 * dialog writes nothing back to preferences itself.
 */
package com.elrador.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.sade.frasesamor2.R;
import com.elrador.app.AppController;
import com.elrador.imagenes.online.Photo;

public class ConfigDialog extends DialogFragment {

    /**
     * Set in onAttach. It stays null when the activity does not implement SettingsListener,
     * because that cast failure is only logged.
     */
    private SettingsListener settingsListener;
    LinearLayout sampleLayout;

    /**
     * Starts as "es" and is overwritten by the stored preference, if any, and then by every
     * language spinner selection.
     */
    String selectedLanguage = "es";
    Photo onlineImages=new Photo();
    /**
     * Null until a stored style or a spinner selection sets it. onCreateView falls back to "azul"
     * when it is still null.
     */
    String selectedStyle = null;
    /**
     * The language stored when the dialog was created, or null when no "idioma" key exists. The
     * confirm handler compares against it to decide whether the album store must be cleared.
     */
    String savedLanguage;
    /**
     * Themed wrapper rebuilt on every style selection, so the preview resolves its attributes
     * against the chosen style.
     */
    Context previewContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            settingsListener = (SettingsListener) activity;
        } catch (ClassCastException e) {
            Log.e("Dialog_Config", "El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences mispreferencias = getActivity().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // The default passed here is savedLanguage itself, which is still null at this point, so a
        // missing key leaves savedLanguage null.
        savedLanguage = mispreferencias.getString("idioma", savedLanguage);
        // Only a stored key overrides the "es" default of selectedLanguage.
        if (mispreferencias.contains("idioma")) {
            selectedLanguage = mispreferencias.getString("idioma", " ");
        }

        if (mispreferencias.contains("estilo")) {
            selectedStyle = mispreferencias.getString("estilo", " ");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().setTitle(R.string.titulo_dialog_configuracion);
        View rootView = inflater.inflate(R.layout.dialog_config, null, false);
        getArguments();


        Spinner styleSpinner = rootView.findViewById(R.id.spinner_color);
        Spinner languageSpinner = rootView.findViewById(R.id.spinner_idioma);

        sampleLayout = rootView.findViewById(R.id.layout_test);


        // Positions 0 to 11 map to style names in a fixed order. The preselection chain further
        // down uses the same order, so both must change together with the spinner's entries.
        styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

                switch (position) {
                    case 0:
                        previewContext = new ContextThemeWrapper(getActivity(), R.style.kit_lila);
                        selectedStyle = "lila";
                        break;
                    case 1:
                        previewContext = new ContextThemeWrapper(getActivity(), R.style.kit_amarillo_verde);
                        selectedStyle = "amarillo_verde";
                        break;
                    case 2:
                        previewContext = new ContextThemeWrapper(getActivity(), R.style.kit_amarillo);
                        selectedStyle = "amarillo";
                        break;
                    case 3:
                        previewContext = new ContextThemeWrapper(getActivity(), R.style.kit_azul);
                        selectedStyle = "azul";
                        break;
                    case 4:
                        previewContext = new ContextThemeWrapper(getActivity(), R.style.kit_azul_verde);
                        selectedStyle = "azul_verde";
                        break;
                    case 5:
                        previewContext = new ContextThemeWrapper(getActivity(), R.style.kit_gris);
                        selectedStyle = "gris";
                        break;
                    case 6:
                        previewContext = new ContextThemeWrapper(getActivity(), R.style.kit_verde_rojo);
                        selectedStyle = "verde_rojo";
                        break;
                    case 7:
                        previewContext = new ContextThemeWrapper(getActivity(), R.style.kit_verde);
                        selectedStyle = "verde";
                        break;
                    case 8:
                        previewContext = new ContextThemeWrapper(getActivity(), R.style.kit_rosa);
                        selectedStyle = "rosa";
                        break;
                    case 9:
                        previewContext = new ContextThemeWrapper(getActivity(), R.style.kit_lila_orcuro);
                        selectedStyle = "lila_orcuro";
                        break;
                    case 10:
                        previewContext = new ContextThemeWrapper(getActivity(), R.style.kit_lila_claro);
                        selectedStyle = "lila_claro";
                        break;
                    case 11:
                        previewContext = new ContextThemeWrapper(getActivity(), R.style.kit_marron_naranja);
                        selectedStyle = "marron_naranja";
                        break;
                    // Any other position previews kit_lila but leaves selectedStyle at its
                    // previous value.
                    default:
                        previewContext = new ContextThemeWrapper(getActivity(), R.style.kit_lila);
                }
                // The sample is inflated with the themed context, not the activity, so it picks up
                // the style's colours. Existing children are removed first, so only one sample is
                // ever shown.
                View sampleColorStyle = View.inflate(previewContext, R.layout.template_muestra_config, null);
                sampleLayout.removeAllViews();
                sampleLayout.addView(sampleColorStyle);

            }


            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

                // Positions 0, 1 and 2 give "es", "en" and "pt". Any other position leaves
                // selectedLanguage unchanged.
                switch (position) {
                    case 0:
                        selectedLanguage = "es";
                        break;
                    case 1:
                        selectedLanguage = "en";
                        break;
                    case 2:
                        selectedLanguage = "pt";
                        break;
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });
        // With no stored language, "es" is assumed. This also keeps savedLanguage non-null for the
        // comparison in the confirm handler.
        if (savedLanguage == null) {
            savedLanguage = "es";
        }

        // Matching ignores case. A stored value other than the three codes leaves the spinner at
        // its default position. These selections reach the listeners above once the spinners are
        // laid out, which also builds the first preview.
        if (savedLanguage.compareToIgnoreCase("es") == 0) {
            languageSpinner.setSelection(0);
        } else if (savedLanguage.compareToIgnoreCase("en") == 0) {
            languageSpinner.setSelection(1);
        }
        if (savedLanguage.compareToIgnoreCase("pt") == 0) {
            languageSpinner.setSelection(2);
        }
        // Without a stored style the dialog starts on "azul", which is position 3.
        if (selectedStyle == null) {
            selectedStyle = "azul";
        }
        // Mirrors the switch in the style listener. For example, a stored "gris" selects position
        // 5, and the listener then sets selectedStyle back to "gris" and previews kit_gris.
        if (selectedStyle.compareToIgnoreCase("lila") == 0) {
            styleSpinner.setSelection(0);
        } else if (selectedStyle.compareToIgnoreCase("amarillo_verde") == 0) {
            styleSpinner.setSelection(1);
        } else if (selectedStyle.compareToIgnoreCase("amarillo") == 0) {
            styleSpinner.setSelection(2);
        } else if (selectedStyle.compareToIgnoreCase("azul") == 0) {
            styleSpinner.setSelection(3);
        } else if (selectedStyle.compareToIgnoreCase("azul_verde") == 0) {
            styleSpinner.setSelection(4);
        } else if (selectedStyle.compareToIgnoreCase("gris") == 0) {
            styleSpinner.setSelection(5);
        } else if (selectedStyle.compareToIgnoreCase("verde_rojo") == 0) {
            styleSpinner.setSelection(6);
        } else if (selectedStyle.compareToIgnoreCase("verde") == 0) {
            styleSpinner.setSelection(7);
        } else if (selectedStyle.compareToIgnoreCase("rosa") == 0) {
            styleSpinner.setSelection(8);
        } else if (selectedStyle.compareToIgnoreCase("lila_orcuro") == 0) {
            styleSpinner.setSelection(9);
        } else if (selectedStyle.compareToIgnoreCase("lila_claro") == 0) {
            styleSpinner.setSelection(10);
        } else if (selectedStyle.compareToIgnoreCase("marron_naranja") == 0) {
            styleSpinner.setSelection(11);
        }


        // SECCION BOTONES
        Button botonCancelar = rootView.findViewById(R.id.cancelar);
        botonCancelar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closes without notifying the activity, so nothing chosen here is applied.
                dismiss();

            }
        });

        Button botonConfirmar = rootView.findViewById(R.id.confirmar);
        botonConfirmar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The alert cannot be dismissed by tapping outside it. Only the positive button
                // applies the settings.
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                alert.setTitle(getString(R.string.confirmar));
                alert.setMessage(getString(R.string.reiniciar));

                alert.setCancelable(false);
                alert.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The album store is cleared only when the language really changed,
                        // ignoring case. For example, saved "es" and selected "en" clears it,
                        // while saved "es" and selected "ES" does not. The clear happens before
                        // the activity is notified.
                        if (selectedLanguage.compareToIgnoreCase(savedLanguage) != 0) {
                            AppController.getInstance().getAlbumStore().clearAll();
                        }
                        settingsListener.onSettingsChanged(selectedLanguage, selectedStyle);
                        dismiss();
                    }
                });

                alert.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                    // Closes only the alert. The configuration dialog stays open with its current
                    // selections.
                    public void onClick(DialogInterface dialog, int id) { // Just close the dialog
                    }
                });

                alert.show();
            }
        });


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Implemented by the host activity. It receives a language code ("es", "en" or "pt") and a
     * style name such as "azul".
     */
    public interface SettingsListener {
        void onSettingsChanged(String language, String style);
    }
}
