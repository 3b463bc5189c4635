/*
 * Converts a camera frame's image into a new ARGB bitmap, either by decoding JPEG bytes or by
 * converting each YUV pixel. The private helpers read one unsigned plane byte and clamp a channel
 * into 0..255.
 */
package app.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import camera.ImageFrame;
import java.nio.ByteBuffer;

public abstract class FrameBitmaps {
    // The frame's image as an ARGB bitmap, unrotated: a JPEG is decoded, a YUV_420_888 converted (BT.601)
    public static Bitmap toBitmap(ImageFrame frame) {
        Image image = frame.getSource().image();
        Image.Plane[] planes = image.getPlanes();
        if (image.getFormat() == ImageFormat.JPEG) {
            ByteBuffer jpegBuffer = planes[0].getBuffer();
            // Reads from the start of the buffer whatever its current position.
            jpegBuffer.rewind();
            byte[] jpegBytes = new byte[jpegBuffer.remaining()];
            jpegBuffer.get(jpegBytes);
            return BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);
        }
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("Only JPEG and YUV_420_888 frames can become bitmaps");
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = sample(planes[0], x, y);
                // Chroma is sampled at half resolution, so each 2x2 block of pixels shares one U
                // and one V.
                int u = sample(planes[1], x / 2, y / 2) - 128;
                int v = sample(planes[2], x / 2, y / 2) - 128;
                // Example: luma 100 with U and V bytes at 128 gives u = v = 0, so the pixel is
                // grey 100, 100, 100.
                int red = clamp(luma + 1.402f * v);
                int green = clamp(luma - 0.344f * u - 0.714f * v);
                int blue = clamp(luma + 1.772f * u);
                pixels[y * width + x] = 0xFF000000 | red << 16 | green << 8 | blue;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int sample(Image.Plane plane, int x, int y) {
        // The mask reads the byte as unsigned, so -1 becomes 255.
        return plane.getBuffer().get(y * plane.getRowStride() + x * plane.getPixelStride()) & 0xFF;
    }

    private static int clamp(float value) {
        // Example: 100 + 1.402 * 127 = 278.1 rounds to 278 and is cut to 255.
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
