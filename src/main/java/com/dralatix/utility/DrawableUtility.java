/*
 * Blurs a bitmap by averaging each pixel with its neighbours, using a mutable ARGB copy so the
 * source bitmap stays unchanged. One straight pass runs across the rows and a second runs down the
 * columns.
 */
package com.dralatix.utility;

import android.graphics.Bitmap;

public final class DrawableUtility {

    private DrawableUtility() {
    }

    /** a copy of the bitmap blurred by a box of the radius, across then down */
    public static Bitmap fastblur(Bitmap source, int radius) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        pixels = blur(blur(pixels, width, height, radius, 1, 0), width, height, radius, 0, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One pass along the step (dx, dy). Each of the four bytes of a pixel is summed over the
     * 2·radius+1 samples and divided separately. Samples past an edge are clamped to the edge
     * pixel, so with radius 1 the first pixel counts itself twice. Example: red values 0, 30 and
     * 90 give 120 / 3 = 40.
     */
    private static int[] blur(int[] pixels, int width, int height, int radius, int dx, int dy) {
        int[] blurred = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int[] sum = new int[4];
                for (int k = -radius; k <= radius; k++) {
                    int px = Math.min(width - 1, Math.max(0, x + k * dx));
                    int py = Math.min(height - 1, Math.max(0, y + k * dy));
                    int pixel = pixels[py * width + px];
                    for (int c = 0; c < 4; c++) {
                        sum[c] += (pixel >>> (8 * c)) & 0xFF;
                    }
                }
                for (int c = 0; c < 4; c++) {
                    blurred[y * width + x] |= (sum[c] / (2 * radius + 1)) << (8 * c);
                }
            }
        }
        return blurred;
    }
}
