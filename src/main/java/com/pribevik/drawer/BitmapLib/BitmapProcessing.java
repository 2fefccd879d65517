/*
 * Applies picture effects to Android bitmaps, each returning a new bitmap. Most effects read the
 * pixels into a row-major ARGB array and pass a per-pixel rule to map, or a 3x3 kernel to
 * convolve. Both then hand the result to create, which restores every source pixel's alpha.
 * channels, scale and hsv are narrower rule builders on top of map, and rgb/clamp round each
 * channel and hold it within 0..255, so overflowing values saturate. flip and rotate instead go
 * through a Matrix and Bitmap.createBitmap.
 */
package com.pribevik.drawer.BitmapLib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import java.util.Random;
import java.util.function.IntUnaryOperator;

/**
 * Effects for the merge screen. Each returns a new bitmap and keeps every pixel's alpha, since the
 * picture has transparent parts where it was erased.
 */
public class BitmapProcessing {
    /**
     * Row-major copy with stride equal to the width, so pixel (x, y) sits at index y * w + x;
     * convolve and vignette rely on this layout.
     */
    private static int[] pixels(Bitmap src) {
        int[] px = new int[src.getWidth() * src.getHeight()];
        src.getPixels(px, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return px;
    }

    /** src's size, the colours of rgb and the alpha of px. */
    private static Bitmap create(Bitmap src, int[] px, int[] rgb) {
        for (int i = 0; i < px.length; i++) {
            // & binds tighter than |, so this is (alpha of px) | (colour of rgb); e.g. px
            // 0x80C86432 and rgb 0xFF37 9BCD give 0x80379BCD. It overwrites rgb in place, which
            // must be as long as px.
            rgb[i] = px[i] & 0xFF000000 | rgb[i] & 0xFFFFFF;
        }
        return Bitmap.createBitmap(rgb, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    }

    private static int rgb(double r, double g, double b) {
        return Color.rgb(clamp(r), clamp(g), clamp(b));
    }

    private static int clamp(double v) {
        // Rounds first, then bounds: 255.6 becomes 256 and then 255, and -3.2 becomes -3 and then
        // 0.
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    private static Bitmap map(Bitmap src, IntUnaryOperator rule) {
        int[] px = pixels(src), out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            out[i] = rule.applyAsInt(px[i]);
        }
        return create(src, px, out);
    }

    private static Bitmap channels(Bitmap src, IntUnaryOperator rule) {
        // Each channel result goes through rgb and so is clamped; brightness 125 on red 200 gives
        // 325, stored as 255.
        return map(src, c -> rgb(rule.applyAsInt(Color.red(c)), rule.applyAsInt(Color.green(c)), rule.applyAsInt(Color.blue(c))));
    }

    private static Bitmap scale(Bitmap src, double r, double g, double b) {
        return map(src, c -> rgb(Color.red(c) * r, Color.green(c) * g, Color.blue(c) * b));
    }

    private static Bitmap hsv(Bitmap src, float hue, float saturation) {
        return map(src, c -> {
            float[] hsv = new float[3];
            Color.colorToHSV(c, hsv);
            // Hue sums of 360 or more wrap round: 300 + 90 gives 30.
            hsv[0] = (hsv[0] + hue) % 360;
            // Saturation is capped at 1, so a factor above 1 cannot push the value out of HSV's
            // range.
            hsv[1] = Math.min(1, hsv[1] * saturation);
            return Color.HSVToColor(hsv);
        });
    }

    /** A 3x3 convolution, kernel row by row; the edge pixels stand in for those beyond the edge. */
    private static Bitmap convolve(Bitmap src, int[] kernel, int divisor, int offset) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src), out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            double r = 0, g = 0, b = 0;
            for (int k = 0; k < 9; k++) {
                // k % 3 - 1 and k / 3 - 1 give the column and row offsets -1..1 for kernel entries
                // in row order; clamping to 0..w-1 and 0..h-1 reuses the edge pixel, e.g. i = 0, k
                // = 0 reads pixel 0 itself.
                int x = Math.min(w - 1, Math.max(0, i % w + k % 3 - 1));
                int c = px[Math.min(h - 1, Math.max(0, i / w + k / 3 - 1)) * w + x];
                r += kernel[k] * Color.red(c);
                g += kernel[k] * Color.green(c);
                b += kernel[k] * Color.blue(c);
            }
            // Dividing by the kernel's weight sum keeps brightness for blurs (gaussian's weights
            // add to 16); the offset lifts kernels that sum to zero onto a grey or white base.
            out[i] = rgb(r / divisor + offset, g / divisor + offset, b / divisor + offset);
        }
        return create(src, px, out);
    }

    public static Bitmap brightness(Bitmap src, int value) {
        return channels(src, c -> c + value);
    }

    public static Bitmap contrast(Bitmap src, int value) {
        // value 50 gives factor 1.5² = 2.25; grey 150 becomes ((150/255 - 0.5) * 2.25 + 0.5) * 255
        // ≈ 178.1, rounded to 178.
        double factor = Math.pow((100 + value) / 100.0, 2);
        return channels(src, c -> clamp(((c / 255.0 - 0.5) * factor + 0.5) * 255));
    }

    /** Adds a random grey from -32 to 32. */
    public static Bitmap noise(Bitmap src) {
        Random random = new Random();
        return map(src, c -> {
            // nextInt(65) yields 0..64, so n spans -32..32; the same n goes on all three channels,
            // so the noise is grey.
            int n = random.nextInt(65) - 32;
            return rgb(Color.red(c) + n, Color.green(c) + n, Color.blue(c) + n);
        });
    }

    public static Bitmap flip(Bitmap src, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A negative scale mirrors about the origin; createBitmap places the mapped pixels at
        // their bounding box, so no translate is needed.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
    }

    public static Bitmap rotate(Bitmap src, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For angles that are not multiples of 90 the result grows to the rotated bounds; at 90 a
        // 2x1 picture becomes 1x2.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public static Bitmap hue(Bitmap src, int degrees) {
        return hsv(src, degrees, 1);
    }

    public static Bitmap tint(Bitmap src, int color) {
        return scale(src, Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0);
    }

    /** Gamma correction with the gammas in tenths (24 is 2.4). */
    public static Bitmap gamma(Bitmap src, int red, int green, int blue) {
        // The exponent is 10 / value, so 20 gives 0.5: grey 64 becomes 255 * √(64/255) ≈ 127.7,
        // stored as 128.
        return map(src, c -> rgb(255 * Math.pow(Color.red(c) / 255.0, 10.0 / red),
                255 * Math.pow(Color.green(c) / 255.0, 10.0 / green), 255 * Math.pow(Color.blue(c) / 255.0, 10.0 / blue)));
    }

    public static Bitmap invert(Bitmap src) {
        return channels(src, c -> 255 - c);
    }

    public static Bitmap grayscale(Bitmap src) {
        return map(src, c -> {
            // The weights add to 1, so white stays 255 and black stays 0.
            double l = 0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c);
            return rgb(l, l, l);
        });
    }

    public static Bitmap sepia(Bitmap src) {
        return map(src, c -> {
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            // Bright inputs can exceed 255 in these sums, e.g. white red ≈ 345; rgb clamps them.
            return rgb(0.393 * r + 0.769 * g + 0.189 * b, 0.349 * r + 0.686 * g + 0.168 * b, 0.272 * r + 0.534 * g + 0.131 * b);
        });
    }

    public static Bitmap sharpen(Bitmap src) {
        return convolve(src, new int[]{0, -1, 0, -1, 5, -1, 0, -1, 0}, 1, 0);
    }

    public static Bitmap gaussian(Bitmap src) {
        return convolve(src, new int[]{1, 2, 1, 2, 4, 2, 1, 2, 1}, 16, 0);
    }

    public static Bitmap cfilter(Bitmap src, int red, int green, int blue) {
        return scale(src, red / 100.0, green / 100.0, blue / 100.0);
    }

    public static Bitmap cdepth(Bitmap src, int step) {
        // Rounds to the nearest multiple of step by integer division: with step 32, 200 + 16 = 216
        // gives 6 * 32 = 192; 255 gives 256, clamped to 255.
        return channels(src, c -> (c + step / 2) / step * step);
    }

    /** Edges lit from the top left, on middle grey. */
    public static Bitmap emboss(Bitmap src) {
        // The weights sum to 0, so flat areas land on the offset 128 and only edges move away from
        // it.
        return convolve(src, new int[]{-1, -1, 0, -1, 0, 1, 0, 1, 1}, 1, 128);
    }

    /** Raises one colour (type 1 red, 2 green, 3 blue) by percent. */
    public static Bitmap boost(Bitmap src, int type, float percent) {
        double f = 1 + percent / 100.0;
        // Only the channel whose number equals type gets f; any other type scales all channels by
        // 1.
        return scale(src, type == 1 ? f : 1, type == 2 ? f : 1, type == 3 ? f : 1);
    }

    /** Dark lines on white where a pixel is brighter than those around it. */
    public static Bitmap sketch(Bitmap src) {
        // The weights sum to 0 with offset 255: flat areas turn white, and a pixel brighter than
        // its neighbours gives a negative sum that darkens it.
        return convolve(src, new int[]{1, 1, 1, 1, -8, 1, 1, 1, 1}, 1, 255);
    }

    /** Darkens by the square of the distance from the centre. */
    public static Bitmap vignette(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = pixels(src), out = new int[px.length];
        double corner = Math.hypot(w / 2.0, h / 2.0);
        for (int i = 0; i < px.length; i++) {
            // f = 1 - (d / corner)² with d measured to each pixel's centre; in a 3x3 picture the
            // middle pixel gets f = 1 and a corner pixel (d ≈ 1.41, corner ≈ 2.12) gets f ≈ 0.56.
            double f = 1 - Math.pow(Math.hypot(i % w + 0.5 - w / 2.0, i / w + 0.5 - h / 2.0) / corner, 2);
            out[i] = rgb(Color.red(px[i]) * f, Color.green(px[i]) * f, Color.blue(px[i]) * f);
        }
        return create(src, px, out);
    }

    public static Bitmap saturation(Bitmap src, int percent) {
        // percent 100 gives factor 1 and leaves the colours unchanged; 0 removes all saturation.
        return hsv(src, 0, percent / 100f);
    }
}
