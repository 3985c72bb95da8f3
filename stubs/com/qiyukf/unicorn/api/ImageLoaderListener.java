// Stand-in for the NetEase QiYu (Unicorn) customer-service SDK's ImageLoaderListener (com.qiyukf.unicorn.api).
// This is a stand-in, not the library.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

/** Receives an image loaded by a {@link UnicornImageLoader}. */
public interface ImageLoaderListener {

    void onLoadComplete(Bitmap bitmap);
}
