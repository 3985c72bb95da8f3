// Stand-in for the NetEase QiYu (Unicorn) customer-service SDK's UnicornImageLoader (com.qiyukf.unicorn.api).
// This is a stand-in, not the library.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

/** The app's image loader, used by the chat screen. */
public interface UnicornImageLoader {

    Bitmap loadImageSync(String uri, int width, int height);

    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
