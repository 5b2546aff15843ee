/*
 * Holds one picked video's thumbnail bitmap for the grid adapter.
 */
package com.evnonex.videomerge;

import android.graphics.Bitmap;

class VideoThumbnail {

    private Bitmap bitmap;

    VideoThumbnail(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

}
