/*
 * Allocates the native-order direct buffers a PaperScene draws from and fills them, writing
 * straight into the scene's fields. The mesh is a grid of 8 rows of 16 vertices (128 in all).
 * Texture-coordinate fills write two floats per vertex, and index fills pair each vertex with the
 * one 16 further on, joining bands with repeated indices. allocate must run before any fill
 * method, because every fill writes into a buffer it creates. fillCursor and fillTexCoords also
 * read pristineTexture, and fillGrid reads ashTexture.
 */
package com.cyveria.game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

class BufferFiller {
    private PaperScene owner;

    BufferFiller(PaperScene scene) {
        this.owner = scene;
    }

    void allocate() {
        // 1536 bytes is 384 floats, three per vertex for the 128 grid vertices; colorBuffer's 2048
        // bytes is four floats per vertex.
        ByteBuffer buf = ByteBuffer.allocateDirect(1536);
        buf.order(ByteOrder.nativeOrder());
        owner.vertexBuffer = buf.asFloatBuffer();

        buf = ByteBuffer.allocateDirect(32);
        buf.order(ByteOrder.nativeOrder());
        owner.quadVertices = buf.asFloatBuffer();

        buf = ByteBuffer.allocateDirect(1024);
        buf.order(ByteOrder.nativeOrder());
        owner.texCoordBuffer2 = buf.asFloatBuffer();

        buf = ByteBuffer.allocateDirect(1024);
        buf.order(ByteOrder.nativeOrder());
        owner.ashTexCoords = buf.asFloatBuffer();

        buf = ByteBuffer.allocateDirect(32);
        buf.order(ByteOrder.nativeOrder());
        owner.pristineTexCoords = buf.asFloatBuffer();

        buf = ByteBuffer.allocateDirect(2048);
        buf.order(ByteOrder.nativeOrder());
        owner.colorBuffer = buf.asFloatBuffer();

        // Sizes match the fill methods exactly: fillIndices writes 7 bands of 26 plus 6 joins of
        // 2, which is 194 shorts or 388 bytes. fillStrip writes 7 × 32 + 12 = 236 shorts (472
        // bytes), and each half-row slice 7 × 16 + 12 = 124 shorts (248 bytes).
        buf = ByteBuffer.allocateDirect(388);
        buf.order(ByteOrder.nativeOrder());
        owner.indexBuffer = buf.asShortBuffer();

        buf = ByteBuffer.allocateDirect(472);
        buf.order(ByteOrder.nativeOrder());
        owner.indexBuffer2 = buf.asShortBuffer();

        owner.sliceIndices = new ShortBuffer[2];
        buf = ByteBuffer.allocateDirect(248);
        buf.order(ByteOrder.nativeOrder());
        owner.sliceIndices[0] = buf.asShortBuffer();

        buf = ByteBuffer.allocateDirect(248);
        buf.order(ByteOrder.nativeOrder());
        owner.sliceIndices[1] = buf.asShortBuffer();
    }

    void fillCursor(int col) {
        FloatBuffer buf = owner.texCoordBuffer2;
        buf.rewind();

        float invH = 1.0f / owner.pristineTexture.getHeight();
        // 0.06666667 is 1/15, one interval of a 16-vertex row across the full texture width; small
        // screens use only three quarters of it.
        float stepU = 0.06666667f;

        if (ScreenScale.isSmall()) {
            stepU = 0.06666667f * 0.75f;
        }

        float cellH = owner.areaHeight / 7.0f;
        // cellH is in pixels, and multiplying by invH turns it into a v step in texture units.
        float stepV = cellH * invH;
        float u = col * stepU;
        float v = 0.0f;

        int row = 0;
        while (row < 8) {
            float startU = 0.0f;
            for (int c = 0; c < 16; c++) {
                // 前半部分按列偏移
                float texU = u;
                // Only the first eight vertices of each row are shifted by col * stepU, and the
                // rest keep their unshifted u. Example at normal scale with col 2: vertex 3 gets
                // 2/15 + 3/15 ≈ 0.333, while vertex 9 gets just 9/15 = 0.6.
                if (c >= 8) {
                    texU = 0.0f;
                }
                buf.put(texU + startU);

                buf.put(v);
                startU += stepU;
            }

            v += stepV;
            row++;
        }
        buf.rewind();
    }

    void fillGrid() {
        FloatBuffer buf = owner.ashTexCoords;
        buf.rewind();

        Texture tex = owner.ashTexture;
        float invW = 1.0f / tex.getWidth();
        float invH = 1.0f / tex.getHeight();
        // Each cell spans areaWidth/15 by areaHeight/7 pixels, divided by the texture size, so the
        // 16 × 8 coordinates cover exactly the area's pixels of ashTexture.
        float cellW = invW * (owner.areaWidth / 15.0f);
        float cellH = invH * (owner.areaHeight / 7.0f);

        float v = 0.0f;
        for (int row = 0; row < 8; row++) {
            float u = 0.0f;
            for (int col = 0; col < 16; col++) {
                buf.put(u);
                buf.put(v);
                u += cellW;
            }
            v += cellH;
        }
        buf.rewind();
    }

    void fillAlpha() {
        FloatBuffer buf = owner.colorBuffer;
        // Absolute puts set only the fourth float of each 4-float group (indices 3, 7, … 511),
        // leaving the other three untouched and the position unchanged.
        for (int alpha = 3; alpha < 512.0f; alpha += 4) {
            buf.put(alpha, 1.0f);
        }
        buf.rewind();
    }

    void fillIndices() {
        ShortBuffer buf = owner.indexBuffer;
        buf.rewind();

        int colIndex = 0;
        Cell col;

        int vertex = 0;
        for (; colIndex < 7; colIndex++) {
            col = owner.columns[colIndex];
            // endIndex is taken before the join pair and startIndex after it. Band 0 gets 0 and 0,
            // and band 1 gets endIndex 26 and startIndex 28.
            col.endIndex = buf.position();

            if (colIndex > 0) {
                // Repeats the previous band's last bottom vertex (row start + 15), then this
                // band's first vertex, so one index run can jump to the next band.
                buf.put((short) (vertex + 16 - 1));
                buf.put((short) vertex);
            }

            col.startIndex = buf.position();

            for (int step = 0; step < 16; step++) {
                // Steps 6–9 emit nothing. The extra vertex+16 at step 5 and vertex at step 10
                // bridge the gap, so vertices 6–9 of each band are left out of this index list.
                if (step == 10) {
                    buf.put((short) vertex);
                }

                if (step <= 5 || step >= 10) {
                    buf.put((short) vertex);
                    buf.put((short) (vertex + 16));
                }

                if (step == 5) {
                    buf.put((short) (vertex + 16));
                }
                vertex++;
            }
        }
        // columns[7] has no band, so its start and end both sit at the end of the written indices
        // (194).
        col = owner.columns[colIndex];
        col.startIndex = buf.position();
        col.endIndex = buf.position();

        buf.rewind();
    }

    void fillStrip() {
        ShortBuffer buf = owner.indexBuffer2;
        buf.rewind();

        int vertex = 0;

        for (int col = 0; col < 7; col++) {
            if (col > 0) {
                buf.put((short) (vertex + 16 - 1));
                buf.put((short) vertex);
            }

            for (int step = 0; step < 16; step++) {
                buf.put((short) vertex);
                buf.put((short) (vertex + 16));
                vertex++;
            }

        }
        buf.rewind();
    }

    void fillPlaneIndices(int v) {
        ShortBuffer buffer = owner.sliceIndices[v];
        buffer.rewind();
        // v selects the left half (vertices 0–7 of each row) or the right half (8–15), so it must
        // be 0 or 1 to match sliceIndices.
        int index = v == 1 ? 8 : 0;

        for (int strideIndex = 0; strideIndex < 7; ++strideIndex) {
            int cursor = strideIndex * 16 + index;
            if (strideIndex > 0) {
                // cursor + 7 is the last bottom vertex written for the previous band's half.
                buffer.put((short) (cursor + 8 - 1));
                buffer.put((short) cursor);
            }

            for (int i = 0; i < 8; ++i) {
                buffer.put((short) cursor);
                buffer.put((short) (cursor + 16));
                ++cursor;
            }
        }
        buffer.rewind();
    }

    void fillQuad(boolean shifted) {
        FloatBuffer buffer = owner.quadVertices;
        buffer.rewind();
        float right;
        float left;

        if (shifted) {
            // When shifted, x runs from seven steps in to the area width minus progress ×
            // angleFactor.
            float time = owner.progress * owner.angleFactor;
            right = owner.stepX * 7.0f;
            left = owner.areaWidth - time;
        } else {
            left = owner.areaWidth;
            right = 0.0f;
        }

        // The first x goes to corners one and three and the second to corners two and four, top
        // edge then bottom edge.
        buffer.put(right);
        buffer.put(0.0f);
        buffer.put(left);
        buffer.put(0.0f);
        buffer.put(right);
        buffer.put(owner.areaHeight);
        buffer.put(left);
        buffer.put(owner.areaHeight);
        buffer.rewind();
    }

    void fillTexCoords(boolean shifted) {
        FloatBuffer buffer = owner.pristineTexCoords;
        buffer.rewind();
        float left;
        if (shifted) {
            // Example: progress × angleFactor 100, stepX × 7 = 300 and areaWidth 800 give left
            // 0.5, and on a small screen 0.375 with right 0.75.
            left = (owner.progress * owner.angleFactor + owner.stepX * 7.0f) / owner.areaWidth;
        } else {
            left = 0.0f;
        }

        float right;
        if (ScreenScale.isSmall()) {
            left *= 0.75f;
            right = 0.75f;
        } else {
            right = 1.0f;
        }

        Texture pristine = owner.pristineTexture;
        // v is the area height as a fraction of the texture height, so only the part of the
        // texture the area covers is sampled.
        float height = owner.areaHeight / pristine.getHeight();

        buffer.put(left);
        buffer.put(0.0f);
        buffer.put(right);
        buffer.put(0.0f);
        buffer.put(left);
        buffer.put(height);
        buffer.put(right);
        buffer.put(height);
        buffer.rewind();
    }
}
