// Stand-in for the MoPub SDK (not served by any registry): the renderer type that
// MoPubRecyclerAdapter.registerAdRenderer takes. Renders nothing.
package com.mopub.nativeads;

public interface MoPubAdRenderer {
}
