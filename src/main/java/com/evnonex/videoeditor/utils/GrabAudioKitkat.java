package com.evnonex.videoeditor.utils;

import android.content.Context;
import android.net.Uri;

public class GrabAudioKitkat {

    /**
     * The file path behind an audio document or media Uri, or null when there is none.
     */
    public String getAudioPathKitkat(Context context, Uri uri) {
        // Same rules as ImageFilePath.getPath, a null Uri included.
        return ImageFilePath.getPath(context, uri);
    }
}
