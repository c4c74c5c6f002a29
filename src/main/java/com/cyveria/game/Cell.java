package com.cyveria.game;

/**
 * 表格Cell
 */
class Cell {
    /**
     * RowAnimator drives alpha toward 25. startIndex and endIndex are index buffer positions set
     * by fillIndices.
     */
    float alpha;
    float offsetX;
    float[] vertices;
    float posX;
    float posY;
    float scaleX;
    float scaleY;
    float rotation;
    float depth;
    int startIndex;
    int endIndex;
    float[] colors;
}
