/*
 * Shows a menu whose buttons forward straight to MenuListener methods on the host activity and
 * whose four switches, preset from the arguments bundle, push each change to the activity as it
 * happens. onAttach binds the listener, onCreate reads the switch states, and onCreateView wires
 * the controls. onDismiss asks the activity to save its preferences and then calls
 * setFaceAdsEnabled(false). Apart from the initial switch states the dialog keeps nothing; the
 * activity holds all resulting state.
 */
package com.elrador.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.sade.frasesamor2.R;

public class HiddenMenuDialog extends DialogFragment
{
    /**
     * Set in onAttach; every button, every switch and onDismiss call through it, so the host
     * activity must implement MenuListener.
     */
    private MenuListener listener;
    /**
     * These four hold the initial switch positions, filled from the arguments in onCreate and
     * unboxed by setChecked in onCreateView; later toggles go to the listener, not back into these
     * fields.
     */
    Boolean adsEnabled;
    Boolean bannerTrackerEnabled;
    Boolean interstitialTrackerEnabled;
    Boolean googleProtectionEnabled;
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A failed cast is only logged, which leaves listener unset.
            listener = (MenuListener) activity;
        }
        catch (ClassCastException e)
        {
            Log.e("Dialog_Config", "El Activity debe implementar la interfaz OnFragmentIterationListener");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // extrayendo bundle
        // Arguments must be set. Callers must use these exact keys, and a missing key reads as
        // false.
        Bundle conf = getArguments();
        adsEnabled = conf.getBoolean("publicidad_activada");
        bannerTrackerEnabled = conf.getBoolean("chivato_banner");
        interstitialTrackerEnabled = conf.getBoolean("chivato_inter");
        googleProtectionEnabled = conf.getBoolean("protecion_google");
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The title is a literal string, not a string resource.
        getDialog().setTitle("MENU OCULTO");
        View view = inflater.inflate(R.layout.dialog_menu_oculto, null, false);
        Button mostrarMopub = view.findViewById(R.id.mostrar_mopub);
        Button mostrarAdmob = view.findViewById(R.id.mostrar_admob);
        Button mostrarFace = view.findViewById(R.id.mostrar_face);
        Button botonStartMopub = view.findViewById(R.id.button_start_mopub);
        Button botonStartAdmob = view.findViewById(R.id.button_start_admob);
        Button botonStartFace = view.findViewById(R.id.button_start_face);
        Button botonSolicitudActivacionFace = view.findViewById(R.id.boton_solicitud_activacion_face);
        // Each of the seven buttons forwards a single call and leaves the dialog open, so several
        // actions can be triggered in one visit.
        botonSolicitudActivacionFace.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onFaceActivationRequest();
            }
        });
        mostrarMopub.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onMopubShow();
            }
        });
        mostrarAdmob.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onAdmobShow();
            }
        });
        mostrarFace.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onFaceShow();
            }
        });
        botonStartMopub.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onMopubStart();
            }
        });
        botonStartAdmob.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onAdmobStart();
            }
        });
        botonStartFace.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onFaceStart();
            }
        });
        Switch switchActivarPublicidad = view.findViewById(R.id.switch_publi_activada);
        // setChecked runs before the change listener is attached, so the initial position is not
        // echoed back to the activity.
        switchActivarPublicidad.setChecked(adsEnabled);
        switchActivarPublicidad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Both branches pass on the same value the switch reports.
                if(isChecked)
                {
                    listener.setAdsEnabled(true);
                } else
                    listener.setAdsEnabled(false);
            }
        });
        Switch switchChivatoInter = view.findViewById(R.id.switch_chivato_inter);
        // Preset from the "chivato_inter" argument.
        switchChivatoInter.setChecked(interstitialTrackerEnabled);
        switchChivatoInter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    listener.setInterstitialTracker(true);
                } else
                    listener.setInterstitialTracker(false);
            }
        });
        Switch switchChivatoBanner = view.findViewById(R.id.switch_chivato_banner);
        // Preset from the "chivato_banner" argument.
        switchChivatoBanner.setChecked(bannerTrackerEnabled);
        switchChivatoBanner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    listener.setBannerTracker(true);
                } else
                    listener.setBannerTracker(false);
            }
        });
        Switch switchChivatoGoogle = view.findViewById(R.id.switch_protecion_google);
        // Preset from the "protecion_google" argument; each toggle calls setGoogleProtection.
        switchChivatoGoogle.setChecked(googleProtectionEnabled);
        switchChivatoGoogle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                {
                    listener.setGoogleProtection(true);
                } else
                    listener.setGoogleProtection(false);
            }
        });
        Button cerrar = view.findViewById(R.id.cerrar);
        cerrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Goes through onDismiss like any other way of closing.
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
     * Runs on every dismissal; this dialog stays cancelable, so back presses and outside touches
     * also end up here.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // The switches have already pushed their values, so saving now stores their latest
        // positions; setFaceAdsEnabled(false) is called only after the save call.
        listener.savePreferences();
        listener.setFaceAdsEnabled(false); // apagando publicidad de Face
    }
    /**
     * Implemented by the host activity; the setters receive switch states and the remaining
     * methods are argument-less actions.
     */
    public interface MenuListener
    {
        void setAdsEnabled(boolean activarPublicidad);
        void setBannerTracker(boolean chivato);
        void setInterstitialTracker(boolean chivato);
        void setGoogleProtection(boolean proteccion);
        void onFaceStart();
        /**
         * In this dialog it is called only from onDismiss, and always with false.
         */
        void setFaceAdsEnabled(boolean activarAnunciosFace);
        void onFaceShow();
        void onAdmobStart();
        void onAdmobShow();
        void savePreferences();
        void onMopubStart();
        void onMopubShow();
        void onFaceActivationRequest();
    }
}
