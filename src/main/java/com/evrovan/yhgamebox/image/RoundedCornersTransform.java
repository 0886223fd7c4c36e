/*
 * A Glide transformation that center-crops a bitmap to the requested size. It then draws the
 * result into a same-sized ARGB_8888 bitmap with rounded corners, taking that bitmap from Glide's
 * bitmap pool when one is available.
 */
package com.evrovan.yhgamebox.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.evrovan.yhgamebox.GameBoxApp;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundedCornersTransform extends CenterCrop {
    /**
     * Static, so each constructor call overwrites the radius used by every instance and by the
     * disk cache key.
     */
    private static float radius;

    public RoundedCornersTransform() {
        this(GameBoxApp.getInstance(), 4);
    }

    public RoundedCornersTransform(Context context, int dp) {
        // Converts dp to pixels with the system display density; for example, 4 dp at density 3.0
        // gives 12 px.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap transform = super.transform(pool, toTransform, outWidth, outHeight);
        return roundCorners(pool, transform);
    }

    private static Bitmap roundCorners(BitmapPool pool, Bitmap toTransform) {
        if (toTransform == null) {
            return null;
        }

        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader paints the cropped bitmap's pixels inside the rounded rectangle; CLAMP only
        // matters for points outside the bitmap's bounds.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, toTransform.getWidth(), toTransform.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The class name plus the radius's four float bytes form Glide's disk cache key, so images
        // rounded with different radii are cached separately.
        messageDigest.update("com.evrovan.yhgamebox.image.RoundedCornersTransform".getBytes(CHARSET));
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());
    }
}
