// Stand-in for the MobFox SDK (not served by any registry): the banner view, placed in layouts
// as <com.mobfox.sdk.bannerads.Banner>. It does no network and shows nothing. load() answers on
// the main thread as a plain ad network would: onBannerLoaded when an inventory hash is set,
// onBannerError when it is missing.
package com.mobfox.sdk.bannerads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class Banner extends RelativeLayout {
    private BannerListener listener;
    private String inventoryHash;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void setInventoryHash(String inventoryHash) {
        this.inventoryHash = inventoryHash;
    }

    public void setRefresh(int seconds) {
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (inventoryHash == null || inventoryHash.isEmpty()) {
                    listener.onBannerError(Banner.this, new Exception("no inventory hash"));
                } else {
                    listener.onBannerLoaded(Banner.this);
                }
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
