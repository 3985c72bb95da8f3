/*
 * Saves a 4 by 3 screenshot through ImageSaveUtil.saveAlbum and reads the MediaStore images table
 * back to check the new row and the stored file.
 */
package com.eltetix.kurogamescreenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.epicgames.ue4.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Arrays;

import host.Host;

/** The engine's screenshot saved to the album through MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class ImageSaveUtilTest {

    @Test
    public void saveAlbumAddsAFinishedImageRowHoldingThePicture() throws Exception {
        GameActivity game = (GameActivity) Host.launch(null);
        // 4 × 3 pixels × 4 bytes each = 48 bytes, matching the width and height passed below.
        byte[] pixels = new byte[4 * 3 * 4];
        Arrays.fill(pixels, (byte) 0x7f);

        // The last argument, 90, shows up in the display name as _90.jpg.
        ImageSaveUtil.saveAlbum(4, 3, pixels, 90);

        ContentResolver resolver = game.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.IS_PENDING};
        try (Cursor row = resolver.query(images, columns, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertTrue(row.getString(1), row.getString(1).contains("_90.jpg"));
            assertEquals("image/jpeg", row.getString(2));
            // The row lands in DCIM/ with IS_PENDING 0, so the insert was completed.
            assertEquals("DCIM/", row.getString(3));
            assertEquals(0, row.getInt(4));
            try (InputStream picture = resolver.openInputStream(Uri.withAppendedPath(images, row.getString(0)))) {
                // 0xFF 0xD8 is the JPEG start-of-image marker, so the file holds encoded JPEG, not
                // the raw pixels.
                byte[] head = picture.readNBytes(2);
                assertEquals((byte) 0xFF, head[0]);
                assertEquals((byte) 0xD8, head[1]);
            }
        }
    }
}
