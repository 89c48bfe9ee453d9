// Stand-in for the MoPub SDK (not served by any registry): static native ad renderer.
// No ad is ever rendered.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
