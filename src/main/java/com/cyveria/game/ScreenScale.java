/*
 * Derives the game's design-unit coordinate system from the display. init reads the pixel size,
 * sorts it into short and long sides, sets size flags and computes two scale sets: portrait, with
 * the short side fixed at 320 units, and landscape, with the height fixed at 320. setLayout copies
 * one set into the static fields that the getters and mapPoint read, so its choice changes every
 * later mapping and layout query. init must run first, because the sets and the shared point
 * buffer are created there.
 */
package com.cyveria.game;

import android.util.DisplayMetrics;

public class ScreenScale {
    private static ScaleSet portraitScale;
    private static ScaleSet landscapeScale;
    /**
     * Two-element array returned by every mapping method; each call overwrites it, so callers must
     * copy the values before the next call.
     */
    private static float[] transformBuffer;
    private static boolean landscape = false;
    private static boolean useAltLayout = false;
    private static boolean isSmall = false;
    private static boolean isMedium = false;
    private static boolean isHighRes = false;
    private static boolean isTallScreen = false;
    private static float unitScaleX;
    private static float unitScaleY;
    private static float unitScaleLengthX;
    private static float unitScaleLengthY;
    private static int shortSide;
    private static int longSide;
    private static int layoutWidth;
    private static int layoutHeight;
    private static float logicalWidth;
    private static float logicalHeight;

    public static void init(AppActivity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A square display counts as portrait.
        landscape = metrics.widthPixels > metrics.heightPixels;
        if (landscape) {
            shortSide = metrics.heightPixels;
            longSide = metrics.widthPixels;
        } else {
            shortSide = metrics.widthPixels;
            longSide = metrics.heightPixels;
        }

        // E.g. a 480x800 display is high-res but neither small nor medium. isTallScreen holds only
        // when the long side plus 2 is under 1.5 times the short side, as for 768x1024 (1026 / 768
        // = 1.34) but not for 480x800 (802 / 480 = 1.67).
        isHighRes = shortSide >= 480;
        isSmall = shortSide <= 240;
        isMedium = shortSide <= 320;
        isTallScreen = (longSide + 2.0F) / shortSide < 1.5F;

        // The sets are allocated once; a later init reuses them and only recomputes their values.
        if (portraitScale == null) {
            portraitScale = new ScaleSet();
            landscapeScale = new ScaleSet();
            transformBuffer = new float[2];
        }

        computeScales();
        setLayout(false);
    }

    private static void computeScales() {
        portraitScale.designWidth = 320;
        portraitScale.scaledWidth = 320.0F;
        // Portrait maps the short side to 320 design units. For example, 480x800 gives a
        // scaledHeight of 800*320/480 = 533.33 and a designHeight of 533.
        portraitScale.scaledHeight = longSide * (portraitScale.designWidth / (float) shortSide);
        portraitScale.designHeight = (int) (0.5F + portraitScale.scaledHeight);
        portraitScale.pixelsToDesignX = portraitScale.scaledWidth / shortSide;
        portraitScale.pixelsToDesignY = portraitScale.scaledHeight / longSide;
        portraitScale.designToPixelX = shortSide / portraitScale.scaledWidth;
        portraitScale.designToPixelY = longSide / portraitScale.scaledHeight;

        // Landscape fixes the short side at 320 units, so a 480x800 display gives a scaledWidth of
        // 533.33 and a designWidth of 533.
        landscapeScale.designHeight = 320;
        landscapeScale.scaledHeight = 320.0F;
        landscapeScale.scaledWidth = longSide * (landscapeScale.designHeight / (float) shortSide);
        landscapeScale.designWidth = (int) (0.5F + landscapeScale.scaledWidth);
        landscapeScale.pixelsToDesignX = landscapeScale.scaledWidth / longSide;
        landscapeScale.pixelsToDesignY = landscapeScale.scaledHeight / shortSide;
        landscapeScale.designToPixelX = longSide / landscapeScale.scaledWidth;
        landscapeScale.designToPixelY = shortSide / landscapeScale.scaledHeight;
    }

    /**
     * true selects landscapeScale.
     */
    public static void setLayout(boolean use320) {
        ScaleSet scale = use320 ? landscapeScale : portraitScale;
        layoutWidth = scale.designWidth;
        layoutHeight = scale.designHeight;
        logicalWidth = scale.scaledWidth;
        logicalHeight = scale.scaledHeight;
        unitScaleX = scale.pixelsToDesignX;
        unitScaleY = scale.pixelsToDesignY;
        unitScaleLengthX = scale.designToPixelX;
        unitScaleLengthY = scale.designToPixelY;
        useAltLayout = use320;
    }

    /**
     * On a landscape device using the portrait set, screen x and y are swapped and y is flipped.
     * For 800x480 and a touch at (100, 80): x = (480 - 80) * 0.667 = 266.7, y = 100 * 0.667 =
     * 66.7.
     */
    public static float[] mapPoint(float x, float y) {
        if (landscape && !useAltLayout) {
            transformBuffer[0] = (shortSide - y) * unitScaleX;
            transformBuffer[1] = unitScaleY * x;
        } else {
            transformBuffer[0] = unitScaleX * x;
            transformBuffer[1] = unitScaleY * y;
        }
        return transformBuffer;
    }

    /**
     * Uses a fixed extent of 320 rather than the current layout: e.g. (100, 50) becomes (50, 220).
     */
    public static float[] mapPointCw(float x, float y) {
        transformBuffer[0] = y;
        transformBuffer[1] = 320.0F - x;
        return transformBuffer;
    }

    /**
     * The opposite rotation: (100, 50) becomes (270, 100).
     */
    public static float[] mapPointCcw(float x, float y) {
        transformBuffer[0] = 320.0F - y;
        transformBuffer[1] = x;
        return transformBuffer;
    }

    /**
     * Converts design units to pixels with the vertical factor only; with a 480x800 portrait
     * layout, 10 units become 15 pixels.
     */
    public static float scaleLength(float length) {
        return unitScaleLengthY * length;
    }

    public static int getShortSide() {
        return shortSide;
    }

    public static int getLongSide() {
        return longSide;
    }

    public static int getLayoutWidth() {
        return layoutWidth;
    }

    public static int getLayoutHeight() {
        return layoutHeight;
    }

    public static float getLogicalWidth() {
        return logicalWidth;
    }

    public static float getLogicalHeight() {
        return logicalHeight;
    }

    public static boolean isUseAltLayout() {
        return useAltLayout;
    }

    public static boolean isLandscape() {
        return landscape;
    }

    public static boolean isSmall() {
        return isSmall;
    }

    public static boolean isMedium() {
        return isMedium;
    }
}
