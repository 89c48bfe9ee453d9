// Stand-in for the MoPub SDK (not served by any registry): video native ad renderer.
// No ad is ever rendered.
package com.mopub.nativeads;

public class MoPubVideoNativeAdRenderer implements MoPubAdRenderer {

    public MoPubVideoNativeAdRenderer(MediaViewBinder mediaViewBinder) {
    }
}
