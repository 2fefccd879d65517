/*
 * Unit tests on tiny bitmaps built row by row. They check each effect's worked numbers on one
 * pixel, that effects keep alpha, where flip and rotate move pixels, and how the kernels and the
 * vignette treat a 3x3 picture with one white spot. Pixel values in these tests are opaque ARGB
 * ints compared exactly.
 */
package com.pribevik.drawer;

import static com.pribevik.drawer.BitmapLib.BitmapProcessing.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapProcessingTest {
    private static final int ORANGE = Color.rgb(200, 100, 50), K = Color.BLACK, W = Color.WHITE;

    /** A picture w pixels wide with the given colours, row by row. */
    private static Bitmap of(int w, int... colours) {
        return Bitmap.createBitmap(colours, w, colours.length / w, Bitmap.Config.ARGB_8888);
    }

    private static int first(Bitmap b) {
        return b.getPixel(0, 0);
    }

    private static int grey(int v) {
        return Color.rgb(v, v, v);
    }

    @Test
    public void colourRules() {
        Bitmap orange = of(1, ORANGE);
        // 255 minus each channel: 200, 100, 50 become 55, 155, 205.
        assertEquals(Color.rgb(55, 155, 205), first(invert(orange)));
        // 0.299*200 + 0.587*100 + 0.114*50 = 124.2, rounded to 124.
        assertEquals(grey(124), first(grayscale(orange)));
        assertEquals(Color.rgb(192, 96, 64), first(cdepth(orange, 32)));
        // 200 + 125 = 325 clamps to 255; the other channels become 225 and 175.
        assertEquals(Color.rgb(255, 225, 175), first(brightness(orange, 125)));
        // 200 * 0.5, 100 * 1 and 50 * 2 all give 100.
        assertEquals(grey(100), first(cfilter(orange, 50, 100, 200)));
        // tint ignores the colour's alpha; 128/255 ≈ 0.502 turns 100 into 50 and 50 into 25.
        assertEquals(Color.rgb(200, 50, 25), first(tint(orange, Color.argb(1, 255, 128, 128))));
        assertEquals(grey(128), first(gamma(of(1, grey(64)), 20, 20, 20)));
        assertEquals(grey(178), first(contrast(of(1, grey(150)), 50)));
        assertEquals(Color.CYAN, first(hue(of(1, Color.RED), 180)));
    }

    @Test
    public void eachKindOfEffectKeepsThePixelsAlpha() {
        // A half-transparent orange next to a fully transparent pixel, so each effect must keep
        // both alphas.
        Bitmap half = of(2, 0x80C86432, 0);
        for (Bitmap b : new Bitmap[]{invert(half), sharpen(half), vignette(half), flip(half, false, true)}) {
            assertEquals(0x80, Color.alpha(first(b)));
            assertEquals(0, Color.alpha(b.getPixel(1, 0)));
        }
    }

    @Test
    public void flipAndRotateMoveThePixels() {
        Bitmap redBlue = of(2, Color.RED, Color.BLUE);
        assertEquals(Color.BLUE, first(flip(redBlue, true, false)));
        assertEquals(Color.RED, first(flip(redBlue, false, true)));
        assertEquals(Color.BLUE, rotate(redBlue, 90).getPixel(0, 1));
    }

    @Test
    public void convolutionsAndVignette() {
        Bitmap spot = of(3, K, K, K, K, W, K, K, K, K);
        // Only the centre weight 4 sees white: 4 * 255 / 16 = 63.75, rounded to 64.
        assertEquals(grey(64), gaussian(spot).getPixel(1, 1));
        // At the top middle, the row above is the clamped top row (black), and the white centre
        // below weighs -1, so the sum is -255, clamped to black.
        assertEquals(K, sharpen(spot).getPixel(1, 0));
        // From the clamped top-left corner only the bottom-right weight reaches the white spot:
        // 255 + 128 clamps to white.
        assertEquals(W, first(emboss(spot)));
        // From the bottom-right corner the white spot sits at the top-left weight -1: -255 + 128
        // clamps to black.
        assertEquals(K, emboss(spot).getPixel(2, 2));
        // The white centre weighs -8 among black neighbours: -2040 + 255 clamps to black.
        assertEquals(K, sketch(spot).getPixel(1, 1));
        // The corner (2, 0) sees the spot at weight 1: 255 + 255 clamps to white.
        assertEquals(W, sketch(spot).getPixel(2, 0));
        // Beyond the edge the edge pixels stand in, so an even picture stays even to its corners.
        assertEquals(ORANGE, first(gaussian(of(2, ORANGE, ORANGE, ORANGE, ORANGE))));
        Bitmap dark = vignette(of(3, W, W, W, W, W, W, W, W, W));
        // The middle pixel's centre is at distance 0, so f = 1.
        assertEquals(W, dark.getPixel(1, 1));
        // The corner has f ≈ 0.56 and the top middle (d = 1 of 2.12) has f ≈ 0.78, so the corner
        // is darker.
        assertTrue(Color.red(first(dark)) < Color.red(dark.getPixel(1, 0)));
    }
}
