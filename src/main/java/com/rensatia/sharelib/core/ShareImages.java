/*
 * Turns an image file, or the launcher icon when the file is null or absent, into a 100x100
 * thumbnail, either as a Bitmap or as PNG bytes. Both loaders decode the image, scale it with
 * filtering and recycle the full-size bitmap. loadThumbBytes then hands the thumbnail to
 * toPngBytes, which recycles it after encoding.
 */
package com.rensatia.sharelib.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rensatia.sharelib.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Builds 100x100 share thumbnails from a file or the launcher icon.
 */
public class ShareImages {

    public static byte[] toPngBytes(Bitmap bitmap, boolean recycle) {
        if (null == bitmap) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect; the encoded data is already in the
        // stream, which is why the bitmap can be recycled right after.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static Bitmap loadThumbBitmap(File imgFile, Context context) {
        if (null != imgFile && imgFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath());
            // An existing file that fails to decode gives null here; it does not fall back to the
            // icon.
            if (null == bitmap) return null;
            // Any aspect ratio is stretched to 100x100, e.g. a 400x200 image is shrunk 4x across
            // and 2x down.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
            // createScaledBitmap can return the same object when no scaling is needed, so
            // recycling it then would destroy the result.
            if (thumbBmp != bitmap) bitmap.recycle();
            return thumbBmp;
        }else{
            Bitmap defaultIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            if (null == defaultIconBitmap) return null;
            Bitmap thumbBmp = Bitmap.createScaledBitmap(defaultIconBitmap, 100, 100, true);
            if (thumbBmp != defaultIconBitmap) defaultIconBitmap.recycle();
            return thumbBmp;
        }
    }

    /**
     * Picks its source the same way as loadThumbBitmap; it returns null on a decode failure or
     * when encoding yields no bytes, never an empty array.
     */
    public static byte[] loadThumbBytes(File imgFile, Context context) {
        if (null != imgFile && imgFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getPath());
            if (null != bitmap) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
                if (thumbBmp != bitmap) bitmap.recycle();
                byte[] bytes = toPngBytes(thumbBmp, true);

                if (null != bytes && bytes.length > 0) {
                    return bytes;
                }
            }
        }else{
            Bitmap defaultIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
            if (null != defaultIconBitmap) {
                Bitmap thumbBmp = Bitmap.createScaledBitmap(defaultIconBitmap, 100, 100, true);
                if (thumbBmp != defaultIconBitmap) defaultIconBitmap.recycle();
                byte[] bytes = toPngBytes(thumbBmp, true);
                if (null != bytes && bytes.length > 0) {
                    return bytes;
                }
            }
        }
        return null;
    }
}
