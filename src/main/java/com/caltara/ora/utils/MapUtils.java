/*
 * Draws a map marker bitmap: a filled circle holding the user icon, with a small triangle below it
 * pointing at the location.
 */
package com.caltara.ora.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;

import com.caltara.ora.OraApplication;
import com.caltara.ora.R;
import com.pi.general.DisplayUtils;

public class MapUtils {

    public static Bitmap getCircularMarkerBitmap(Bitmap userIcon, int userIconSizePx) {
        int borderSize = DisplayUtils.dpToPx(4);
        int markerAnchorHeightPx = DisplayUtils.dpToPx(8);

        // With a 100 px icon, if dpToPx gave 8 for the border and 16 for the anchor, the bitmap is
        // 108 by 124 px.
        int diameter = userIconSizePx + borderSize;
        int height = diameter + markerAnchorHeightPx;

        //Create a new image bitmap and attach a brand new canvas to it
        Bitmap tempBitmap = Bitmap.createBitmap(diameter, height, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);
        Paint paint = new Paint();
        int oraColor = ContextCompat.getColor(OraApplication.getInstance(), R.color.oraRed);
        paint.setColor(oraColor);
        paint.setStyle(Paint.Style.FILL);

        Path path = getMarkerAnchorPath(diameter, height, markerAnchorHeightPx);
        tempCanvas.drawPath(path, paint);

        // The integer division happens before the float conversion, so an odd diameter loses half
        // a pixel.
        float radius = diameter / 2;
        tempCanvas.drawCircle(radius, radius, radius, paint);
        // The icon is drawn at its own size, offset by half the border, so an icon userIconSizePx
        // wide leaves an even colored ring around it.
        tempCanvas.drawBitmap(userIcon, borderSize / 2, borderSize / 2, paint);

        return tempBitmap;
    }

    private static Path getMarkerAnchorPath(int diameter, int height, int markerAnchorHeightPx) {
        Path path = new Path();

        int halfDiameter = diameter / 2;

        // The base corners sit twice the anchor height above the bottom, inside the circle; in the
        // example they are (38, 92) and (70, 92), with the tip at (54, 124), 16 px below the
        // circle.
        Point bottomLeft = new Point(halfDiameter - markerAnchorHeightPx, height - (markerAnchorHeightPx * 2));
        Point bottomRight = new Point(halfDiameter + markerAnchorHeightPx, height - (markerAnchorHeightPx * 2));
        Point bottomMiddle = new Point(halfDiameter, height);

        path.moveTo(bottomLeft.x, bottomLeft.y);
        path.lineTo(bottomRight.x, bottomRight.y);
        path.lineTo(bottomMiddle.x, bottomMiddle.y);
        path.lineTo(bottomLeft.x, bottomLeft.y);
        path.close();

        return path;
    }
}
