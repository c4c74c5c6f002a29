package com.cyveria.game;

/**
 * Scale values for one orientation. setLayout reads pixelWidth as the layout height.
 */
class ScaleSet {
    int designWidth;
    int pixelWidth;
    float scaledWidth;
    float scaledHeight;
    float pixelsToDesignX;
    float pixelsToDesignY;
    float designToPixelX;
    float designToPixelY;
}
