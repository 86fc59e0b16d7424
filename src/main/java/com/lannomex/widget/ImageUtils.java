/*
 * Prepares device pictures from disk. getBitmap decodes a file and scales it to the requested
 * size. roundCorners masks a bitmap to a rounded rectangle on a new transparent ARGB_8888 bitmap.
 */
package com.lannomex.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Bitmap helpers for the device pictures.
 */
public class ImageUtils {
    /**
     * The image file scaled to width x height.
     */
    public static Bitmap getBitmap(File file, int width, int height) throws FileNotFoundException {
        // A file that exists but fails to decode also gives null, so both cases end in the same
        // exception.
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap == null) {
            throw new FileNotFoundException(file.getPath());
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * A copy of the bitmap with round corners of the given radius.
     */
    public static Bitmap roundCorners(Bitmap bitmap, float radius) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        // SRC_IN keeps bitmap pixels only where the rounded rectangle was painted, so the cut
        // corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return out;
    }
}
