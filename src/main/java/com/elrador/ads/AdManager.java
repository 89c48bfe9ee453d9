/*
 * Wraps MobFox banner and interstitial ads behind one enabled flag, so loading, showing, pausing
 * and resuming do nothing until setAdsEnabled(true). loadInterstitial builds a fresh interstitial
 * and retries failed loads. showInterstitial shows it only when it is ready and more than
 * protectionSeconds have passed since lastInterstitialTime. configureAdIds, each shown
 * interstitial and each closed interstitial reset that time. showBanner binds a Banner view
 * already in the given layout and loads it with a refresh interval that drops after errors. The
 * two debug flags add toasts on top of the MOBFOX_LOGS logging, and setGoogleProtection refreshes
 * an uppercase MD5 of the device's ANDROID_ID.
 */
package com.elrador.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.bannerads.BannerListener;
import com.mobfox.sdk.interstitialads.InterstitialAd;
import com.mobfox.sdk.interstitialads.InterstitialAdListener;
import com.elrador.dialogs.HiddenMenuDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class AdManager {

    /*variables usadas para lanzamiento de los anuncios*/
    private int retryCount = 0; //contador para inter
    Banner bannerAd; //manejador del anuncio de banner
    private boolean adsEnabled; //la publicidad esta activada o no
    /**
     * Milliseconds since the epoch, taken from Calendar. It stays 0 until configureAdIds runs with
     * ads enabled or an interstitial is shown or closed, and with 0 the cooldown counts as already
     * over.
     */
    private long lastInterstitialTime; //la ultima vez que se lanzo el inter (usado para dar protecion)
    private String appId;
    private String networkKey;
    private Activity activity;
    private Context context;
    private boolean mopubEnabled = false;
    private boolean interstitialDebug = false;
    private RelativeLayout bannerLayout;
    private boolean bannerDebug = false;
    private int bannerViewId;
    /**
     * Cooldown length in seconds; the constructor always overwrites this default.
     */
    private long protectionSeconds = 30;
    /**
     * Set by updateHashedDeviceId to 32 uppercase hex characters, or to the raw ANDROID_ID in
     * upper case if MD5 is unavailable.
     */
    private String hashedDeviceId;

    /*IDS de las plataformas para los diferentes anuncios*/
    private String facebookBannerId = null;
    private String facebookInterstitialId = null;
    private String mopubBannerId = null;
    private String admobBannerId = null;
    private String admobInterstitialId = null;
    private String mopubInterstitialId = null;
    private String mobfoxBannerId = null;
    private String mobfoxInterstitialId = null;

    private InterstitialAd interstitial; //interstitial de mobfox
    /**
     * Read only by isGoogleProtection and by the personalization dialog's arguments.
     */
    private boolean googleProtection = false;

    public AdManager(Context context, Activity activity, long protectionSeconds) {
        this.activity = activity;
        this.context = context;
        this.protectionSeconds = protectionSeconds;
    }

    public void setAdsEnabled(boolean enabled) {
        this.adsEnabled = enabled;
    }

    public void setMopubEnabled(boolean mopubEnabled) {
        this.mopubEnabled = mopubEnabled;
    }

    public void setInterstitialDebug(boolean interstitialDebug) {
        this.interstitialDebug = interstitialDebug;
    }

    public void setBannerDebug(boolean bannerDebug) {
        this.bannerDebug = bannerDebug;
    }

    public void setGoogleProtection(boolean googleProtection){
        this.googleProtection = googleProtection;
        // Recomputes the hash on every call, whatever the new value; it reads through context, so
        // the instance must have been built with a non-null Context.
        updateHashedDeviceId();
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public boolean isGoogleProtection(){
        return googleProtection;
    }

    public void configureAdIds(String appId,String networkKey,
                               String facebookBannerId,
                               String facebookInterstitialId,
                               String admobBannerID,
                               String admobInterstitialId,
                               String mobfoxBannerId,
                               String mobfoxInterstitialId){

        this.appId = appId;
        this.networkKey = networkKey;
        this.facebookBannerId = facebookBannerId;
        this.facebookInterstitialId = facebookInterstitialId;
        this.admobBannerId = admobBannerID;
        this.admobInterstitialId = admobInterstitialId;
        this.mobfoxBannerId = mobfoxBannerId;
        this.mobfoxInterstitialId = mobfoxInterstitialId;
        Log.d("MOBFOX_LOGS","id de banner cargada para mobfox: "+mobfoxBannerId);
        Log.d("MOBFOX_LOGS","id de inter  cargado cargada para mobfox: "+mobfoxInterstitialId);
        // The timer starts here only if setAdsEnabled(true) was called first. Otherwise
        // lastInterstitialTime stays 0, and the first showInterstitial passes the cooldown at
        // once.
        if(adsEnabled){
            //inicializa el temporizador
            Calendar calendar = Calendar.getInstance();
            lastInterstitialTime = calendar.getTimeInMillis();
        }
    }

    public void checkAds(){
        if(adsEnabled){
        }
    }

    public void onCreate(){
        if(adsEnabled){

        }
    }

    public void onActivityCreated(){
        if(adsEnabled){

        }
    }

    /*recargar el inter*/
    public void loadInterstitial(){
        if(adsEnabled){
            // Captures the activity at load time for the listener's toasts.
            final Activity currentActivity = activity;
            // Each call replaces the field with a new object and listener, so showInterstitial,
            // pauseAds and resumeAds reach only the newest one.
            interstitial = new InterstitialAd(context); //un nuevo inter lo creamos
            InterstitialAdListener listener = new InterstitialAdListener() {
                @Override
                public void onInterstitialLoaded(InterstitialAd interstitialAd) {
                    if(interstitialDebug){
                        Toast.makeText(currentActivity, "INTER MOBFOX: loaded", Toast.LENGTH_SHORT).show();
                    }
                    Log.d("MOBFOX_LOGS","INTER MOBFOX: cargado desde desconocido");
                }

                @Override
                public void onInterstitialFailed(InterstitialAd interstitialAd, Exception e) {
                    if(interstitialDebug){
                        Toast.makeText(currentActivity, "INTER MOBFOX:"+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    Log.d("MOBFOX_LOGS","INTER MOBFOX:"+e.getMessage());
                    // Retries while retryCount is 0 to 4, so at most five more loads follow the
                    // first failure. For example, six failures in a row end with retryCount at 5,
                    // and only the log below is written.
                    if(retryCount < 5){
                        retryCount++;
                        loadInterstitial(); //volvemos a pedir el inter
                    }else{
                        if(interstitialDebug){
                            Toast.makeText(context, "INTER MOBFOX: hemos hecho 5 intentos pasamos a face", Toast.LENGTH_SHORT).show();
                        }
                        Log.d("MOBFOX_LOGS","INTER MOBFOX: hemos hecho 5 intentos pasamos a face");
                    }
                }

                @Override
                public void onInterstitialClosed(InterstitialAd interstitialAd) {
                    // Closing also restarts the cooldown, so protection counts from the later of
                    // show and close.
                    Calendar calendar = Calendar.getInstance();
                    lastInterstitialTime = calendar.getTimeInMillis();
                    if(interstitialDebug){
                        Toast.makeText(currentActivity, "INTER MOBFOX: closed", Toast.LENGTH_SHORT).show();
                    }
                    Log.d("MOBFOX_LOGS","INTER MOBFOX: closed");
                }

                @Override
                public void onInterstitialFinished() {
                    if(interstitialDebug){
                        Toast.makeText(currentActivity, "INTER MOBFOX: finished", Toast.LENGTH_SHORT).show();
                    }
                    Log.d("MOBFOX_LOGS","INTER MOBFOX: finished");
                }

                @Override
                public void onInterstitialClicked(InterstitialAd interstitialAd) {
                    if(interstitialDebug){
                        Toast.makeText(currentActivity, "INTER MOBFOX: clicked", Toast.LENGTH_SHORT).show();
                    }

                    Log.d("MOBFOX_LOGS","INTER MOBFOX: clicked");
                }

                @Override
                public void onInterstitialShown(InterstitialAd interstitialAd) {
                    //inicializa el temporizador
                    Calendar calendar = Calendar.getInstance();
                    lastInterstitialTime = calendar.getTimeInMillis();
                    if(interstitialDebug){
                        Toast.makeText(currentActivity, "INTER MOBFOX: shown", Toast.LENGTH_SHORT).show();
                    }

                    Log.d("MOBFOX_LOGS","INTER MOBFOX: shown");
                    // The same object is reloaded right after being shown, so a ready ad can be
                    // waiting for the next showInterstitial without another loadInterstitial.
                    interstitialAd.load(); //cuando se muestra aprovechamos para pedir un nuevo inter a mobfox
                    if(interstitialDebug){
                        Toast.makeText(currentActivity, "INTER MOBFOX: pedimos inter a mobfox", Toast.LENGTH_SHORT).show();
                    }
                    Log.d("MOBFOX_LOGS","INTER MOBFOX: pedimos inter a mobfox");
                }
            };
            interstitial.setListener(listener);
            // The interstitial id from configureAdIds is the MobFox inventory hash; it is null if
            // configureAdIds has not run.
            interstitial.setInventoryHash(mobfoxInterstitialId);
            interstitial.load(); //pedimos inter  a mobfox
            if(interstitialDebug){
                Toast.makeText(currentActivity, "INTER MOBFOX: pedimos inter a mobfox", Toast.LENGTH_SHORT).show();
            }
            Log.d("MOBFOX_LOGS","INTER MOBFOX: pedimos inter a mobfox");
        }
    }

    /*Obtener si hemos pasado los segundos de proteccion*/
    public boolean isCooldownOver(){
        Calendar calendar = Calendar.getInstance();
        long tiempo = calendar.getTimeInMillis();
        // Example: with protectionSeconds 30 and an ad shown at t, a check at t plus 30000 ms
        // gives false because the gap must exceed 30000, while t plus 30001 gives true.
        return (tiempo - lastInterstitialTime) > (protectionSeconds*1000);
    }

    /*obtener los segundos restantes para que la proteccion termine y asi poder lanzar de nuevo el inter*/
    public long getRemainingCooldownSeconds(){
        Calendar calendar = Calendar.getInstance();
        long tiempo = calendar.getTimeInMillis();
        long restante = (tiempo - lastInterstitialTime);
        long milisegundos_protect = protectionSeconds*1000;
        // Remaining milliseconds are turned into whole seconds by integer division, which
        // truncates toward zero. For example, 12500 ms left reports 12. After the cooldown ends
        // the value is negative: 2000 ms past gives -2.
        restante = milisegundos_protect - restante;
        restante = restante/1000;


        return restante;
    }

    /*Lanzar el inter (si esta protegido para ello no lanzara)*/
    public void showInterstitial(){
        if(adsEnabled){
                if(isCooldownOver()){
                   // A null interstitial means loadInterstitial never ran with ads on; then
                   // nothing is shown and only the counter is reset.
                   if(interstitial != null){
                       if(interstitial.isReady()){ //comprobamos que distuviera preparado
                           interstitial.show(); //lanzamos
                           Log.d("MOBFOX_LOGS","Inter lanzado desde MOBFOX");
                       } else {
                           //INTER NO PREPARADO POR LO QUE VOLVEMOS A PEDIRLO
                           Log.d("MOBFOX_LOGS","Inter No lanzado por k no esta preparado");
                           // A not-ready ad triggers a brand-new interstitial object rather than
                           // waiting on the pending one.
                           loadInterstitial(); //volvemos a pedir
                       }
                   }else{
                       retryCount = 0;
                   }
                    // Any call that gets past the cooldown resets the counter, so a later failing
                    // load gets five retries again.
                    retryCount = 0;
                }else{    //NO PASO EL TIEMPO DE PROTECCION
                    if(interstitialDebug){
                        Toast.makeText(context, "No lanzado por proteccion tiempo! quedan: "+getRemainingCooldownSeconds()+" segundos", Toast.LENGTH_SHORT).show();
                    }
                    Log.d("MOBFOX_LOGS","No lanzado por proteccion tiempo! quedan: "+getRemainingCooldownSeconds()+" segundos");
                }
        }
    }

    public void onStop(){
        if(adsEnabled){

        }
    }

    public void onDestroy(){
        if(adsEnabled){

        }
    }

    public void onLowMemory(){
        if(adsEnabled){

        }
    }

    public void onRestart(){
        if(adsEnabled){

        }
    }

    public void onBackPressed(){
        if(adsEnabled){

        }
    }

    public void onConfigChanged(){
        if(adsEnabled){

        }
    }

    public void onSaveState(){
        if(adsEnabled){

        }
    }

    public void onStart(){
        if(adsEnabled){

        }
    }

    public void pauseAds(){
        if(adsEnabled){
           // Either object may still be null if showBanner or loadInterstitial has not run, so
           // each is forwarded only when present.
           if(bannerAd != null){
                bannerAd.onPause();
            }
            if(interstitial != null){
                interstitial.onPause();
            }
        }
    }

    public void resumeAds(){
        if(adsEnabled){
            if(bannerAd != null){
                bannerAd.onResume();

            }
            if(interstitial != null){
                interstitial.onResume();
            }
        }
    }

    /*creamos la vista de banner y lo cargamos*/
    public void showBanner(RelativeLayout layout,int bannerViewId){
        if(adsEnabled){
            this.bannerLayout = layout;
            this.bannerViewId = bannerViewId;
            // The Banner view must already exist in the layout under bannerViewId; otherwise
            // findViewById returns null and the calls below throw.
            bannerAd = layout.findViewById(bannerViewId);
               /*BANNER MOBFOX*/
                    /*creamos el listener para el banner de mobfox*/
                    final Activity currentActivity = activity;
                    BannerListener bannerListener = new BannerListener() {
                        @Override
                        public void onBannerError(View view, Exception e) {
                            if(bannerDebug){
                                Toast.makeText(currentActivity, "Banner MOBFOX:"+e.getMessage() , Toast.LENGTH_SHORT).show();
                            }
                            Log.d("MOBFOX_LOGS","Banner MOBFOX:"+e.getMessage());
                            // After an error the refresh interval drops from 30 to 15, and a
                            // successful load sets it back to 30.
                            bannerAd.setRefresh(15);
                        }

                        @Override
                        public void onBannerLoaded(View view) {
                            if(bannerDebug){
                                Toast.makeText(currentActivity, "Banner MOBFOX:loaded" , Toast.LENGTH_SHORT).show();
                            }
                            bannerAd.setRefresh(30);
                            Log.d("MOBFOX_LOGS","Banner MOBFOX:loaded");
                        }

                        @Override
                        public void onBannerClosed(View view) {
                            if(bannerDebug){
                                Toast.makeText(currentActivity, "Banner MOBFOX:closed" , Toast.LENGTH_SHORT).show();
                            }
                            Log.d("MOBFOX_LOGS","Banner MOBFOX:closed");
                        }

                        @Override
                        public void onBannerFinished() {
                            if(bannerDebug){
                                Toast.makeText(currentActivity, "Banner MOBFOX:finished" , Toast.LENGTH_SHORT).show();
                            }
                            Log.d("MOBFOX_LOGS","Banner MOBFOX:finished");
                        }

                        @Override
                        public void onBannerClicked(View view) {
                            if(bannerDebug){
                                Toast.makeText(currentActivity, "Banner MOBFOX:clicked" , Toast.LENGTH_SHORT).show();
                            }
                            Log.d("MOBFOX_LOGS","Banner MOBFOX:clicked");
                        }

                        @Override
                        public void onNoFill(View view) {
                            if(bannerDebug){
                                Toast.makeText(currentActivity, "Banner MOBFOX: no fill" , Toast.LENGTH_SHORT).show();
                            }
                            Log.d("MOBFOX_LOGS","Banner MOBFOX: no fill");
                        }
                    };

                    bannerAd.setListener(bannerListener);
            // The banner id from configureAdIds is the MobFox inventory hash.
            bannerAd.setInventoryHash(mobfoxBannerId);
            bannerAd.setRefresh(30);//definimos refresco de banner
            bannerAd.load(); //pedimos el banner a mobfox

        }
    }

    /*liberar memoria*/
    public void releaseMemory(final RelativeLayout layout){
        if(adsEnabled){
            // Only requests a garbage collection, which the runtime is free to ignore.
            System.gc();
        }
    }


    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, 32
     * characters long, or the input unchanged if MD5 is missing. A null input throws at getBytes.
     */
    public static final String md5Hex (String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] hash = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // Masking with 0xff maps a negative byte into 0 to 255. For example, byte -1 gives
                // "ff" rather than a sign-extended "ffffffff", and byte 10 gives "a", which the
                // loop pads to "0a".
                String hex = Integer.toHexString(hash[i] & 0xff);
                //cada byte con dos digitos hexadecimales
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            s = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return s;
    }

    /*lanzar el intersticial sin proteccion de tiempo*/
    public void showInterstitialWithoutCooldown(){
        if(adsEnabled){
            if(interstitial != null){
                // Unlike showInterstitial, there is no cooldown check, and an ad that is not ready
                // is left alone without a reload.
                if(interstitial.isReady()){
                    interstitial.show();
                    Log.d("PUBLICIDAD_inter","Inter lanzado desde MOPUB");
                } else {
                    if(mopubEnabled == false){
                    }
                }
            }else{
                retryCount = 0;
            }
            retryCount = 0;
        }
    }

    /*Mostrar el dialog para personalizar la publicidad*/
    public void showPersonalizationDialog(FragmentManager manager){
        HiddenMenuDialog dialog = new HiddenMenuDialog();
        // Opening the dialog sets mopubEnabled, and the dialog opens even while ads are disabled.
        mopubEnabled = true;
        Bundle b = new Bundle();
        // The dialog receives the current switches under these keys. setCancelable(false) stops
        // back presses and outside taps from dismissing it.
        b.putBoolean("publicidad_activada",adsEnabled);
        b.putBoolean("chivato_banner",bannerDebug);
        b.putBoolean("chivato_inter",interstitialDebug);
        b.putBoolean("protecion_google",googleProtection);
        dialog.setArguments(b);
        dialog.setCancelable(false);
        dialog.show(manager,"tagPersonalizado");
    }

    public Banner getBannerAd(){
        return bannerAd;
    }

    public void updateHashedDeviceId() {
        // ANDROID_ID is read through the stored context's content resolver, hashed, then
        // upper-cased.
        hashedDeviceId = (md5Hex(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID)).toUpperCase());
    }

}
