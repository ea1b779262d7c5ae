/*
 * Picasso transformation that turns any bitmap into an anti-aliased circular bitmap of diameter by
 * diameter pixels. It first scales and center-crops the source to a square, then paints that
 * square through a shader into an oval on a new bitmap. key() appends the diameter to "circle", so
 * Picasso caches each size separately.
 */
package com.caltara.ora.utils.usericon;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ThumbnailUtils;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation {

    private static final String KEY_CIRCLE_TRANSFORMATION = "circle";

    public final int diameter;

    public CircleTransformation(int diameter) {
        this.diameter = diameter;
    }

    @Override
    public Bitmap transform(final Bitmap bitmap) {
        // extractThumbnail scales and center-crops to exactly diameter by diameter, so the shader
        // image lines up with the oval's bounding rectangle drawn from the origin.
        final Bitmap input = ThumbnailUtils.extractThumbnail(bitmap, diameter, diameter);
        final BitmapShader shader = new BitmapShader(input, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);

        final Matrix matrix = new Matrix();
        matrix.setTranslate(0, 0);
        shader.setLocalMatrix(matrix);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        final Bitmap output = Bitmap.createBitmap(diameter, diameter, input.getConfig());
        final Canvas canvas = new Canvas(output);
        final RectF rect = new RectF(0, 0, diameter, diameter);
        // Only pixels inside the oval are painted; the corners of the new bitmap are left as
        // created.
        canvas.drawOval(rect, paint);

        // Bitmap#recycle frees the memory used by a bitmap immediately.
        input.recycle();
        // Picasso requires a transformation that returns a different bitmap to recycle the one it
        // was given.
        bitmap.recycle();  // Also recycle original bitmap.

        return output;
    }

    @Override
    public String key() {
        return KEY_CIRCLE_TRANSFORMATION + diameter;
    }
}
