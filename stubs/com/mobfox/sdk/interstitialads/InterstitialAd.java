// Stand-in for the MobFox SDK (not served by any registry): a full-screen ad. It does no network
// and shows nothing; its callbacks come on the main thread as a plain ad network's would.
// load(): onInterstitialLoaded (then isReady() is true) when an inventory hash is set,
// onInterstitialFailed when it is missing. show() on a ready ad: onInterstitialShown, then at
// once onInterstitialClosed (there is no screen for a user to close), and it is no longer ready.
package com.mobfox.sdk.interstitialads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private String inventoryHash;
    private boolean ready;

    public InterstitialAd(Context context) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setInventoryHash(String inventoryHash) {
        this.inventoryHash = inventoryHash;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (inventoryHash == null || inventoryHash.isEmpty()) {
                    ready = false;
                    if (listener != null) listener.onInterstitialFailed(InterstitialAd.this, new Exception("no inventory hash"));
                } else {
                    ready = true;
                    if (listener != null) listener.onInterstitialLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialShown(InterstitialAd.this);
                    listener.onInterstitialClosed(InterstitialAd.this);
                }
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
