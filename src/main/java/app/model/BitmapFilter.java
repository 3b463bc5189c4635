/*
 * Works on a copy of the pixels, so the input bitmap is left as it was.
 */
package app.model;

import android.graphics.Bitmap;

public abstract class BitmapFilter {
    // A new bitmap with the colours inverted and alpha kept, so a light code on dark reads as dark on light
    public static Bitmap apply(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int index = 0; index < pixels.length; index++) {
            // Example: 0xFF102030 becomes 0xFFEFDFCF, since each colour byte c becomes 255 - c.
            pixels[index] ^= 0x00FFFFFF;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
