/*
 * Resolves a Uri to a filesystem path. Documents-provider Uris are decoded by authority, other
 * content Uris are queried for their MediaStore DATA column, and file Uris give their path
 * directly. Any other Uri, or a lookup that finds nothing or throws, yields null.
 */
package com.evnonex.videoeditor.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class ImageFilePath {

    /**
     * The file path behind a file:, content: or documents-provider Uri (external storage,
     * downloads, media documents), or null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A limit of 2 keeps further colons inside the id, e.g. "primary:DCIM/a.mp4" splits
            // into "primary" and "DCIM/a.mp4".
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // Only the primary volume maps to a path; other volumes, and ids without a
                    // colon, give null.
                    return "primary".equalsIgnoreCase(split[0]) && split.length == 2
                            ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
                case "com.android.providers.downloads.documents":
                    try {
                        // The download id must be a whole number; it is appended to the public
                        // downloads Uri and that row's DATA column is read.
                        return getDataColumn(context, ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(split[0])), null, null);
                    } catch (NumberFormatException e) {
                        return null;
                    }
                case "com.android.providers.media.documents":
                    // Media ids look like "audio:42": the type picks the MediaStore table and the
                    // number is matched against _ID.
                    Uri contentUri = mediaContentUri(split[0]);
                    return contentUri == null || split.length < 2 ? null
                            : getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                default:
                    return null;
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // If the provider has no DATA column, getColumnIndexOrThrow throws and the catch turns
            // that into null.
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static Uri mediaContentUri(String type) {
        switch (type) {
            case "image":
                return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            case "video":
                return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            case "audio":
                return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            default:
                return null;
        }
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor on every path, including the early return, and
        // skips closing when query returns null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            // Only the first row is read.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
