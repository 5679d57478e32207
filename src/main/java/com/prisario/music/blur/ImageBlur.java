package com.prisario.music.blur;

import android.graphics.Bitmap;

/**
 * Blurs skin and cover pictures with a stack blur: each pixel becomes the average of the pixels
 * within radius, weighted by a triangle (the centre radius + 1, the ends 1), rows first, then
 * columns.
 */
public class ImageBlur {

    /**
     * Returns the blurred picture; with canReuseInBitmap false (or src immutable) a blurred copy,
     * src untouched, else src blurred in place. Never recycles src: callers recycle it only when
     * the result differs from it. Null src gives null, a radius below 1 src itself.
     */
    public static Bitmap blurBitmap(Bitmap src, int radius, boolean canReuseInBitmap) {
        if (src == null || radius < 1) {
            return src;
        }
        // The copy is ARGB_8888 and mutable, so setPixels below can write to it.
        Bitmap bitmap = canReuseInBitmap && src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // One buffer long enough for a row or a column serves both passes.
        int[] line = new int[Math.max(width, height)];
        int[] stack = new int[2 * radius + 1];
        for (int y = 0; y < height; y++) {
            blurLine(pixels, y * width, 1, width, radius, line, stack);
        }
        for (int x = 0; x < width; x++) {
            blurLine(pixels, x, width, height, radius, line, stack);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Blurs the n pixels at start, start + step, ... in place, one 8-bit channel at a time; pixels
     * beyond the ends repeat the end pixels. The weighted sum moves one pixel on by dropping the
     * left half of the window (sumOut) and adding the right half including the incoming pixel
     * (sumIn); stack holds the window's values.
     */
    private static void blurLine(int[] pixels, int start, int step, int n, int radius, int[] line, int[] stack) {
        for (int i = 0; i < n; i++) {
            line[i] = pixels[start + i * step];
            // Each output pixel is cleared, because the four channels are ORed back in one at a
            // time.
            pixels[start + i * step] = 0;
        }
        int size = stack.length;
        // The sum of the triangle weights. For radius 2 that is 1+2+3+2+1 = 9 = 3*3.
        int divisor = (radius + 1) * (radius + 1);
        // Shifts 0, 8, 16 and 24 cover all four bytes, alpha included.
        for (int shift = 0; shift < 32; shift += 8) {
            int sum = 0, sumIn = 0, sumOut = 0;
            for (int i = -radius; i <= radius; i++) {
                int value = (line[Math.min(Math.max(i, 0), n - 1)] >>> shift) & 0xff;
                stack[i + radius] = value;
                sum += value * (radius + 1 - Math.abs(i));
                // The centre value counts in sumOut, since it leaves the right half as the window
                // moves.
                if (i > 0) {
                    sumIn += value;
                } else {
                    sumOut += value;
                }
            }
            // centre is the stack slot of the current pixel; the slot after the window's right
            // end is its left end.
            int centre = radius;
            for (int x = 0; x < n; x++) {
                // A weighted average of 8-bit values, so it fits back into its byte.
                pixels[start + x * step] |= (sum / divisor) << shift;
                sum -= sumOut;
                int oldest = (centre + radius + 1) % size;
                sumOut -= stack[oldest];
                // Past the right end, the last pixel repeats.
                int value = (line[Math.min(x + radius + 1, n - 1)] >>> shift) & 0xff;
                stack[oldest] = value;
                sumIn += value;
                sum += sumIn;
                centre = (centre + 1) % size;
                sumOut += stack[centre];
                sumIn -= stack[centre];
            }
        }
    }
}
