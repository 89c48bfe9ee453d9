// Stand-in for the Facebook SDK (not served by any registry): its start-up calls only. It does
// nothing and connects to nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
    }

    public static void sdkInitialize(Context context) {
    }
}
