/*
 * Saves raw pixel data from the game as a JPEG in the device's DCIM gallery. saveAlbum copies the
 * bytes into an ARGB_8888 bitmap. Before Android Q, it writes a file directly through save, which
 * creates parent directories and replaces any existing file, then broadcasts a media-scan request.
 * From Q on, it inserts a pending MediaStore row, streams the JPEG into it and clears the pending
 * flag, deleting the row if writing throws. The private helpers return false instead of throwing
 * when a step fails.
 */
package com.eltetix.kurogamescreenshot;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.epicgames.ue4.GameActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class ImageSaveUtil {

    /**
     * Succeeds if the directory already exists or is created now. A plain file at that path counts
     * as failure.
     */
    private static boolean createDir(File dir){
        if(dir == null){
            return false;
        }
        if(dir.exists()){
            return dir.isDirectory();
        }
        return dir.mkdirs();
    }

    /**
     * With overwrite, an existing file is deleted and created again empty. Without it, an existing
     * regular file is accepted as it is. Missing parent directories are created before the file.
     */
    private static boolean createFile(File file, boolean overwrite){
        if(file == null){
            return false;
        }
        if(file.exists()){
            if(overwrite){
                if(!file.delete()){
                    return false;
                }
            }else {
                return file.isFile();
            }
        }

        if(!createDir(file.getParentFile())){
            return false;
        }
        try {
            return file.createNewFile();
        }catch (IOException e) {
            return false;
        }

    }

    private static boolean isEmptyBitmap(Bitmap src) {
        return src == null || src.isRecycled() || src.getWidth() == 0 || src.getHeight() == 0;
    }

    /**
     * Returns the result of Bitmap.compress. It returns false early for an empty bitmap or a file
     * that cannot be prepared, and an IOException is printed and also gives false. With recycle
     * set, the bitmap is recycled after compressing, so callers must not use it afterwards.
     */
    private static boolean save(Bitmap bmp, File file, Bitmap.CompressFormat format, int quality, boolean recycle){
        if(isEmptyBitmap(bmp)){
            return false;
        }
        if(bmp.isRecycled()){
            return false;
        }
        if(!createFile(file,true)){
            return false;
        }
        OutputStream os = null;
        boolean ret = false;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            ret = bmp.compress(format, quality, os);
            if(recycle && !bmp.isRecycled()){
                bmp.recycle();
            }
        }catch(IOException e) {
            e.printStackTrace();
        }finally {
            if(os!=null){
                try {
                    os.close();
                }catch (IOException ignore){
                }
            }
        }
        return ret;
    }

    public static void saveAlbum(int _width,int _height,byte[] data , int quality) {
        Context context = GameActivity.Get();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        Bitmap bmp = Bitmap.createBitmap(_width,_height, Bitmap.Config.ARGB_8888);
        // data must hold at least width times height times 4 bytes, e.g. 8,294,400 for 1920 by
        // 1080, or the copy throws.
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(data));
        // The name combines the current time in milliseconds with quality, e.g. 123456_90.jpg.
        String fileName = System.currentTimeMillis() + "_" + quality + ".jpg";
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File dirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File file = new File(dirFile,fileName);
            // save is asked to recycle bmp, so it must not be used again in this branch.
            if (!save(bmp, file, format, quality, true)) {
                return;
            }
            if(file.exists()) {
                Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(uri);
                context.sendBroadcast(intent);
            }
        }else {
            Uri contentUri = null;
            String mimeType = "image/jpeg";
            // Uses the internal images collection when external storage is not mounted.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }else {
                contentUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE,mimeType);
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM +"/");
            // IS_PENDING set to 1 hides the entry from other apps until the bytes are written. It
            // is reset to 0 after compressing.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING,1);

            Uri insertUri = context.getContentResolver().insert(contentUri,contentValues);
            if(insertUri == null){
                return;
            }
            OutputStream os = null;
            try {
                os = context.getContentResolver().openOutputStream(insertUri);
                bmp.compress(format, quality, os);
                // The values are cleared so that the update changes only the pending flag.
                contentValues.clear();
                contentValues.put(MediaStore.MediaColumns.IS_PENDING,0);
                context.getContentResolver().update(insertUri,contentValues,null,null);
            }catch (Exception e) {
                e.printStackTrace();
                // If writing throws, the half-written row is removed so no empty entry is left in
                // the gallery.
                context.getContentResolver().delete(insertUri, null, null);
            }finally{
                if(os != null){
                    try {
                        os.close();
                    }catch (IOException ignore) {
                    }
                }
            }
        }
    }
}
