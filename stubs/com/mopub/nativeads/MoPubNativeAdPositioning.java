// Stand-in for the MoPub SDK (not served by any registry): ad positioning. The server
// positioning places no ads here, since the stand-in asks no server.
package com.mopub.nativeads;

public class MoPubNativeAdPositioning {

    public static class MoPubServerPositioning {
    }
}
