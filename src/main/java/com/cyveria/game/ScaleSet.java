/*
 * Plain holder whose fields ScreenScale.computeScales fills; a new instance holds only zeros.
 */
package com.cyveria.game;

/**
 * Scale values for one orientation.
 */
class ScaleSet {
    int designWidth;
    int designHeight;
    float scaledWidth;
    float scaledHeight;
    float pixelsToDesignX;
    float pixelsToDesignY;
    float designToPixelX;
    float designToPixelY;
}
