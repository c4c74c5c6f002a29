/*
 * Per-column state that PaperScene keeps in its columns array; startIndex and endIndex are
 * positions in indexBuffer written by fillIndices.
 */
package com.cyveria.game;

/**
 * One of the paper's eight columns.
 */
class Cell {
    float alpha;
    float offsetX;
    float[] roll;
    float restAlpha;
    float restOffsetX;
    float targetAlpha;
    float targetOffsetX;
    float projectedTop;
    float projectedBottom;
    int startIndex;
    int endIndex;
    float[] rollTarget;
}
