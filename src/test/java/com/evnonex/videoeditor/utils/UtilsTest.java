/*
 * Covers the timer text built from milliseconds, the range seek bar's reported values under touch,
 * and ImageFilePath.getPath for file, document and media-store URIs. The path test first registers
 * a fake media store and fake document providers, so the resolver's lookups get answers.
 */
package com.evnonex.videoeditor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.evnonex.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class UtilsTest extends AppTestCase {

    @Test
    public void timerShowsHoursOnlyFromAnHourOn() {
        // 999 ms shows 0:00 because part seconds are dropped; 3 599 999 ms is still 59:59, and 7
        // 384 000 ms is 2 h 3 min 4 s, so 2:03:04.
        assertEquals("0:00", Utilities.milliSecondsToTimer(999));
        assertEquals("1:05", Utilities.milliSecondsToTimer(65_000));
        assertEquals("59:59", Utilities.milliSecondsToTimer(3_599_999));
        assertEquals("1:00:00", Utilities.milliSecondsToTimer(3_600_000));
        assertEquals("2:03:04", Utilities.milliSecondsToTimer(7_384_000));
    }

    @Test
    public void draggingAThumbReportsAnOrderedRange() {
        RangeSeekBar<Integer> bar = new RangeSeekBar<>(0, 10_000, app);
        List<int[]> reports = new ArrayList<>();
        bar.setOnRangeSeekBarChangeListener((b, min, max) -> reports.add(new int[]{min, max}));
        bar.setSelectedMinValue(2_000);
        bar.setSelectedMaxValue(8_000);
        // Setting the values from code reports nothing; only touches call the listener.
        assertTrue(reports.isEmpty());

        // Dragging to half and to nine tenths of the 0 to 10 000 range reports about 5 000 and 9
        // 000.
        drag(bar, 0.5, 0.9);
        int[] last = reports.get(reports.size() - 1);
        assertEquals(5_000, last[0], 100);
        assertEquals(9_000, last[1], 100);

        // The minimum thumb pushed past the maximum stops at it.
        float radius = bar.getHeight() / 2f;
        // Starts at the minimum thumb's centre, which is the radius plus half of the track running
        // from radius to width minus radius. It then slides to the right edge, past the maximum
        // thumb.
        slide(bar, radius + 0.5f * (bar.getWidth() - 2 * radius), bar.getWidth());
        last = reports.get(reports.size() - 1);
        assertEquals(last[1], last[0]);
        assertEquals(9_000, last[1], 100);
    }

    /** The media store as a phone has it: one video whose file is known. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            if (uri.getPath().endsWith("/video/media/42")
                    || (uri.getPath().endsWith("/video/media") && args != null && "42".equals(args[0]))) {
                cursor.addRow(new Object[]{"/sdcard/Movies/clip.mp4"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pathsBehindUris() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Document URIs are recognised only for authorities that resolve as providers of the
        // documents interface, so both authorities are registered here.
        for (String authority : new String[]{"com.android.externalstorage.documents",
                "com.android.providers.media.documents"}) {
            ResolveInfo documents = new ResolveInfo();
            documents.providerInfo = new ProviderInfo();
            documents.providerInfo.authority = authority;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(DocumentsContract.PROVIDER_INTERFACE), documents);
        }
        assertEquals("/sdcard/a b.mp4", ImageFilePath.getPath(app, Uri.fromFile(new java.io.File("/sdcard/a b.mp4"))));
        // A primary volume id maps onto the sdcard root followed by its path.
        assertEquals(sdcard + "/Music/song.mp3", ImageFilePath.getPath(app, DocumentsContract.buildDocumentUri(
                "com.android.externalstorage.documents", "primary:Music/song.mp3")));
        // A media document id of video:42 is looked up in the fake store by id 42.
        assertEquals("/sdcard/Movies/clip.mp4", ImageFilePath.getPath(app, DocumentsContract.buildDocumentUri(
                "com.android.providers.media.documents", "video:42")));
        assertEquals("/sdcard/Movies/clip.mp4", ImageFilePath.getPath(app,
                Uri.parse("content://media/external/video/media/42")));
        // Id 7 has no row, and an unregistered document authority and an https URI also give null.
        assertNull(ImageFilePath.getPath(app, Uri.parse("content://media/external/video/media/7")));
        assertNull(ImageFilePath.getPath(app, DocumentsContract.buildDocumentUri(
                "com.example.documents", "doc:1")));
        assertNull(ImageFilePath.getPath(app, Uri.parse("https://example.invalid/a.mp4")));
    }
}
