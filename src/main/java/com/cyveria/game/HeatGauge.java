/*
 * Singleton that draws a heat gauge with OpenGL ES 1.x from values held by PlayerState: a
 * textured, vertex-colored cap and body, a burned edge strip at the gauge's end, and a fan-shaped
 * glow. setup(true) loads both textures and allocates the direct buffers. initLayout then takes
 * the box from PaperScene and the orientation from the primary mode, and clears the ready flags.
 * Each frame, update() first maps the heat values onto top and bottom, then rebuilds the three
 * vertex sets from them, and draw() renders glow, gauge and edge in that order. When flipped, all
 * geometry is built unflipped and then mirrored within the box, and PlayerState reads getScale()
 * back, so the two classes feed each other every frame.
 */
package com.cyveria.game;

import android.graphics.Bitmap;
import android.util.FloatMath;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class HeatGauge {
    /**
     * Minimum gap between top and bottom, minimum gauge body length, height of the glow arch above
     * the filled span, and the numerator of getScale().
     */
    private static final float MOVING_MARGIN = 30f;
    private static final float HEAT_TINT_TIP_G = 0.92f;
    private static final float FLAME_HEIGHT_MULT = 8f;
    /**
     * Rows of the edge strip. Each row has two vertices, so drawEdge draws 6 vertices, the 12
     * floats the edge buffers hold.
     */
    private static final int EDGE_STRIP_COUNT = 3;
    /**
     * Width and height feed both the edge geometry and its texture rows; the crawl row's length is
     * scaled from height minus width.
     */
    private static final float EDGE_STRIP_WIDTH = 6f;
    private static final float EDGE_STRIP_HEIGHT = 32f;
    /**
     * Modes accepted by setScissor; any other value makes it throw.
     */
    private static final int STEAM_SCISSOR_OFF = 1;
    private static final int STEAM_SCISSOR_TOP = 2;
    private static final int STEAM_SCISSOR_BOTTOM = 3;
    private static HeatGauge instance;
    private Random random;
    private Texture cherryTexture;
    private FloatBuffer gaugeVertices;
    private FloatBuffer gaugeTexCoords;
    private FloatBuffer gaugeColors;
    private ShortBuffer gaugeIndices;
    /**
     * Ready flags are cleared whenever the layout or position changes and are set only by the
     * matching update method, so the draw methods skip geometry built for an older box.
     */
    private boolean gaugeReady;
    private Texture burnedEdgeTexture;
    private FloatBuffer glowVertices;
    private boolean glowReady;
    private FloatBuffer edgeVertices;
    private FloatBuffer edgeTexCoords;
    private boolean edgeReady;
    /**
     * Upper limit of the edge strip's scale factor, read from the current Paper in setup.
     */
    private float maxEdgeHeight;
    /**
     * Box of the gauge, from PaperScene bounds or setPosition; top and bottom mark the currently
     * filled span inside that box.
     */
    private float x;
    private float y;
    private float width;
    private float height;
    private float top;
    private float bottom;
    /**
     * Set from the primary mode's isOtherEnd(). When true, geometry is built unflipped and then
     * mirrored across the box.
     */
    private boolean flipped;
    public static HeatGauge getInstance() {
        if (instance == null) {
            instance = new HeatGauge();
        }
        return instance;
    }
    /**
     * Must run before the first update() with a positive getSpeed(), since updateGaugeGeometry
     * draws flicker from random then.
     */
    public void initRandom() {
        if (random == null) {
            random = new Random();
        }
    }
    /**
     * The first call with load true creates textures and buffers; a first call with load false
     * does nothing, so later calls depend on that first load. Later calls with load true re-read
     * the current Paper's edge texture and maxBurnEdgeScale, and every later call sets both textures'
     * managed flag to load.
     */
    public void setup(boolean load) {
        // A null cherryTexture marks that no load has happened yet.
        if (cherryTexture == null) {
            if (load) {
                // RGB_565 carries no alpha, so the gauge's transparency comes from the vertex
                // colors under MODULATE.
                cherryTexture = new Texture("BurnE_Cherry", "texture_cherry_2.png", false);
                cherryTexture.setPreferredConfig(Bitmap.Config.RGB_565);
                cherryTexture.setManaged(true);
                allocateEdgeBuffers();
                allocateGaugeBuffers();
                allocateGlowBuffers();
                Paper current = Paper.getCurrent();
                burnedEdgeTexture = new Texture(
                        "BurnE_BurnedEdge", current.burnEdgeTexture);
                maxEdgeHeight = current.maxBurnEdgeScale;
            }
        } else {
            if (load) {
                Paper current = Paper.getCurrent();
                burnedEdgeTexture.setAssetName(current.burnEdgeTexture);
                maxEdgeHeight = current.maxBurnEdgeScale;
            }
            cherryTexture.setManaged(load);
            burnedEdgeTexture.setManaged(load);
        }
    }
    /**
     * Starts with top and bottom equal, at the box's top edge or at its bottom edge when flipped.
     * All ready flags are cleared, so nothing draws until update() rebuilds the geometry.
     */
    public void initLayout() {
        flipped = GameManager.getPrimaryMode().isOtherEnd();
        Bounds bounds = PaperScene.getInstance().computeBounds(1);
        x = bounds.left;
        y = bounds.top;
        width = bounds.right - bounds.left;
        height = bounds.bottom - bounds.top;
        top = flipped ? y + height : y;
        bottom = top;
        edgeReady = false;
        gaugeReady = false;
        glowReady = false;
    }
    /**
     * Unlike initLayout, recomputes top and bottom from the current heat values. It still clears
     * the ready flags until the next update().
     */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        updateBounds();
        edgeReady = false;
        gaugeReady = false;
        glowReady = false;
    }
    public float getX() {
        return x;
    }
    public float getY() {
        return y;
    }
    /**
     * MOVING_MARGIN as a fraction of the box height; for example, height 300 gives 0.1. A height
     * of 0.01 or less gives 0 rather than a huge value. PlayerState uses the result as the
     * smallest allowed gap between heat and displayed heat.
     */
    public float getScale() {
        return height > 0.01f ? MOVING_MARGIN / height : 0.0f;
    }
    public float getTop() {
        return top;
    }
    public float getBottom() {
        return bottom;
    }
    public float getCenterX() {
        return x + width * 0.5f;
    }
    /**
     * Tests against the filled span from top to bottom, not the whole box, with all edges
     * inclusive.
     */
    public boolean contains(float x, float y) {
        return x >= this.x && x <= this.x + width
                && y >= top && y <= bottom;
    }
    /**
     * 48 bytes hold 12 floats, the 6 vertices of x,y or s,t. Native byte order lets GL read the
     * direct buffers correctly.
     */
    private void allocateEdgeBuffers() {
        ByteBuffer v = ByteBuffer.allocateDirect(48);
        v.order(ByteOrder.nativeOrder());
        edgeVertices = v.asFloatBuffer();
        ByteBuffer t = ByteBuffer.allocateDirect(48);
        t.order(ByteOrder.nativeOrder());
        edgeTexCoords = t.asFloatBuffer();
    }
    /**
     * Sized for 18 vertices: 144 bytes are 36 floats of x,y or s,t, 288 bytes are 72 RGBA floats,
     * and 74 bytes are the 37 shorts that drawGauge draws.
     */
    private void allocateGaugeBuffers() {
        ByteBuffer v = ByteBuffer.allocateDirect(144);
        v.order(ByteOrder.nativeOrder());
        gaugeVertices = v.asFloatBuffer();

        ByteBuffer t = ByteBuffer.allocateDirect(144);
        t.order(ByteOrder.nativeOrder());
        gaugeTexCoords = t.asFloatBuffer();

        ByteBuffer c = ByteBuffer.allocateDirect(288);
        c.order(ByteOrder.nativeOrder());
        gaugeColors = c.asFloatBuffer();

        ByteBuffer i = ByteBuffer.allocateDirect(74);
        i.order(ByteOrder.nativeOrder());
        gaugeIndices = i.asShortBuffer();
    }
    /**
     * 120 bytes are 30 floats, the 15 x,y pairs of the glow fan.
     */
    private void allocateGlowBuffers() {
        ByteBuffer b = ByteBuffer.allocateDirect(120);
        b.order(ByteOrder.nativeOrder());
        glowVertices = b.asFloatBuffer();
    }
    private void updateEdgeGeometry() {
        // With no heat, the old geometry and ready flag are kept. After initLayout or setPosition
        // that flag is false, so nothing is drawn.
        if (PlayerState.getInstance().getHeat() <= 0.0f) {
            return;
        }
        FloatBuffer fv = edgeVertices;
        // The scale grows from 0.5 with heat and is capped at maxEdgeHeight. For example, heat 0.1
        // gives 1.3 and a crawl length of 1.3 × 26 = 33.8, if the cap allows it.
        float edgeStripScale = 0.5f
                + PlayerState.getInstance().getHeat() * FLAME_HEIGHT_MULT;
        if (edgeStripScale > maxEdgeHeight) {
            edgeStripScale = maxEdgeHeight;
        }
        float edgeStripHeight = edgeStripScale * (EDGE_STRIP_HEIGHT - EDGE_STRIP_WIDTH);
        float left = x;
        float right = x + width;
        float outerY;
        float innerY;
        float crawlY;
        // Three rows: the inner row lies EDGE_STRIP_WIDTH inside the gauge end, the outer row sits
        // on it, and the crawl row extends past it by the scaled length. The gauge end is top when
        // flipped and bottom otherwise.
        if (flipped) {
            outerY = top;
            innerY = outerY + EDGE_STRIP_WIDTH;
            crawlY = outerY - edgeStripHeight;
        } else {
            outerY = bottom;
            innerY = outerY - EDGE_STRIP_WIDTH;
            crawlY = outerY + edgeStripHeight;
        }
        fv.rewind();
        fv.put(left);
        fv.put(innerY);
        fv.put(right);
        fv.put(innerY);
        fv.put(left);
        fv.put(outerY);
        fv.put(right);
        fv.put(outerY);
        fv.put(left);
        fv.put(crawlY);
        fv.put(right);
        fv.put(crawlY);
        fv.rewind();
        FloatBuffer ft = edgeTexCoords;
        Texture burnedEdge = burnedEdgeTexture;
        float invH = 1.0f / burnedEdge.getHeight();
        // s runs to width over texture width and repeats across the gauge through the REPEAT wrap
        // set in drawEdge. t steps through 0, 6 and 32 texels, so the crawl row stretches the same
        // texels over a length that varies with heat.
        float texRight = width / burnedEdge.getWidth();
        float texStrip = EDGE_STRIP_HEIGHT * invH;
        float texWidth = invH * EDGE_STRIP_WIDTH;
        ft.rewind();
        ft.put(0f);
        ft.put(0f);
        ft.put(texRight);
        ft.put(0f);
        ft.put(0f);
        ft.put(texWidth);
        ft.put(texRight);
        ft.put(texWidth);
        ft.put(0f);
        ft.put(texStrip);
        ft.put(texRight);
        ft.put(texStrip);
        ft.rewind();
        edgeReady = true;
    }
    private void updateGaugeGeometry() {
        if (PlayerState.getInstance().getHeat() <= 0.0f) {
            return;
        }
        FloatBuffer fv = gaugeVertices;
        fv.rewind();
        FloatBuffer ft = gaugeTexCoords;
        ft.rewind();
        FloatBuffer fc = gaugeColors;
        fc.rewind();
        ShortBuffer sIdx = gaugeIndices;
        sIdx.rewind();
        // With speed at most 1, alpha is at most 0.8 before a random flicker of up to
        // +15%, then clamped to 1.
        float alpha = PlayerState.getInstance().getSpeed() * 0.8f;
        if (alpha > 0.0f) {
            alpha *= 1.0f + random.nextFloat() * 0.15f;
            if (alpha > 1f) {
                alpha = 1f;
            }
        }
        // Each channel is multiplied by alpha, matching the premultiplied ONE, ONE_MINUS_SRC_ALPHA
        // blend that the draw methods set.
        float colorR = 0.8f * alpha;
        float colorG = 0.2f * alpha;
        float colorB = 0.04f * alpha;
        float laggedHeat = PlayerState.getInstance().getLaggedHeat();
        float gdmt = 1.0f - laggedHeat;
        // The tip color blends by laggedHeat from the base color toward (alpha, 0.92·alpha, 0).
        // For example, laggedHeat 0.5 gives red 0.9·alpha and green 0.56·alpha.
        float tipR = colorR * gdmt + alpha * laggedHeat;
        float tipG = colorG * gdmt + HEAT_TINT_TIP_G * alpha * laggedHeat;
        float tipB = gdmt * colorB + laggedHeat * 0.0f;
        float radius = width * 0.5f;
        float heat = PlayerState.getInstance().getDisplayedHeat();
        float heatDiff = PlayerState.getInstance().getHeat() - heat;
        // Body length is the gap between heat and displayed heat in box units, at least
        // MOVING_MARGIN. For example, a gap of 0.2 in a box of height 300 gives 60.
        float gaugeHeight = heatDiff * height;
        if (gaugeHeight < MOVING_MARGIN) {
            gaugeHeight = MOVING_MARGIN;
        }
        float xCenter = x + radius;
        float baseY;
        // When flipped, top is mirrored across the box as 2y + height − top, so the shape is built
        // unflipped and mirrored at the end.
        if (flipped) {
            baseY = y + height - top;
            baseY = y + baseY;
        } else {
            baseY = bottom;
        }
        // The cap center sits one radius inside the body's far end and is clamped so the cap never
        // reaches above y.
        float yCenter = baseY - gaugeHeight + radius;
        if (yCenter - radius < y) {
            yCenter = y + radius;
        }
        // The inner ring lies 10 units inside the outer edge, clamped at 0. This gives a colored
        // core that fades to transparent at the rim.
        float minorRadiusX = radius - 10f;
        if (minorRadiusX < 0) {
            minorRadiusX = 0;
        }
        float minorRadiusY = radius - 10f;
        if (minorRadiusY < 0) {
            minorRadiusY = 0;
        }
        float itw = 1.0f / cherryTexture.getWidth();
        float ith = 1.0f / cherryTexture.getHeight();
        // ty makes the t coordinates measure from the box's y rather than from the cap center.
        float ty = yCenter - y;
        float theta = 0.0f;
        // Cap: alternate inner (colored) and outer (transparent) points along a half ellipse
        for (int py = 0; py < 10; ++py) {
            float outerRadiusX;
            float outerRadiusY;
            if ((py & 1) == 0) {
                outerRadiusX = minorRadiusX;
                outerRadiusY = minorRadiusY;
                fc.put(colorR);
                fc.put(colorG);
                fc.put(colorB);
                fc.put(alpha);
            } else {
                outerRadiusX = radius;
                outerRadiusY = radius;
                fc.put(0f);
                fc.put(0f);
                fc.put(0f);
                fc.put(0f);
            }
            // Each pair shares an angle, stepped by π/4 after every odd vertex through 0, π/4,
            // π/2, 3π/4 and π. With negated radii, the points run from the left side over the top
            // (smaller y) to the right side.
            float dx = -outerRadiusX * FloatMath.cos(theta);
            float dy = -outerRadiusY * FloatMath.sin(theta);
            fv.put(xCenter + dx);
            fv.put(yCenter + dy);
            ft.put((dx + radius) * itw);
            ft.put((dy + ty) * ith);
            sIdx.put((short) py);
            if ((py & 1) == 1) {
                theta += (float) Math.PI * 0.25f;
            }
        }
        // midY sits 12 units short of the base but not beyond the cap center. For example, base
        // 200 and center 150 give 188, while base 155 gives 150. Vertices 10–13 lie on midY and
        // 14–17 on baseY; the outer ones are transparent and the inner ones colored, with the
        // inner base pair in the tip color.
        float midY = baseY - 12f;
        if (midY < yCenter) {
            midY = yCenter;
        }
        float yCoord = ty + midY - yCenter;
        float v1 = yCoord * ith;
        float v2 = (ty + baseY - yCenter) * ith;
        fv.put(xCenter - radius);
        fv.put(midY);
        ft.put(0f);
        ft.put(v1);
        fc.put(0f);
        fc.put(0f);
        fc.put(0f);
        fc.put(0f);
        fv.put(xCenter + radius);
        fv.put(midY);
        ft.put(radius * 2 * itw);
        ft.put(v1);
        fc.put(0f);
        fc.put(0f);
        fc.put(0f);
        fc.put(0f);
        fv.put(xCenter - minorRadiusX);
        fv.put(midY);
        ft.put((radius - minorRadiusX) * itw);
        ft.put(v1);
        fc.put(colorR);
        fc.put(colorG);
        fc.put(colorB);
        fc.put(alpha);
        fv.put(xCenter + minorRadiusX);
        fv.put(midY);
        ft.put((radius + minorRadiusX) * itw);
        ft.put(v1);
        fc.put(colorR);
        fc.put(colorG);
        fc.put(colorB);
        fc.put(alpha);
        fv.put(xCenter - radius);
        fv.put(baseY);
        ft.put(0f);
        ft.put(v2);
        fc.put(0f);
        fc.put(0f);
        fc.put(0f);
        fc.put(0f);
        fv.put(xCenter + radius);
        fv.put(baseY);
        ft.put(radius * 2 * itw);
        ft.put(v2);
        fc.put(0f);
        fc.put(0f);
        fc.put(0f);
        fc.put(0f);
        fv.put(xCenter - minorRadiusX);
        fv.put(baseY);
        ft.put((radius - minorRadiusX) * itw);
        ft.put(v2);
        fc.put(tipR);
        fc.put(tipG);
        fc.put(tipB);
        fc.put(alpha);
        fv.put(xCenter + minorRadiusX);
        fv.put(baseY);
        ft.put((radius + minorRadiusX) * itw);
        ft.put(v2);
        fc.put(tipR);
        fc.put(tipG);
        fc.put(tipB);
        fc.put(alpha);

        // Strip continuation through the cap (0-9) and the body rows (10-17)
        sIdx.put((short) 9);
        sIdx.put((short) 0);
        sIdx.put((short) 0);
        sIdx.put((short) 8);
        sIdx.put((short) 2);
        sIdx.put((short) 4);
        sIdx.put((short) 4);
        sIdx.put((short) 8);
        sIdx.put((short) 6);
        sIdx.put((short) 6);
        sIdx.put((short) 1);
        sIdx.put((short) 1);
        sIdx.put((short) 10);
        sIdx.put((short) 0);
        sIdx.put((short) 12);
        sIdx.put((short) 8);
        sIdx.put((short) 13);
        sIdx.put((short) 9);
        sIdx.put((short) 11);
        sIdx.put((short) 11);
        sIdx.put((short) 15);
        sIdx.put((short) 13);
        sIdx.put((short) 17);
        sIdx.put((short) 12);
        sIdx.put((short) 16);
        sIdx.put((short) 10);
        sIdx.put((short) 14);

        // GL reads pointer data from each buffer's current position, so all four buffers are
        // rewound to 0. The absolute get and put calls in the flip below do not move that
        // position.
        fv.rewind();
        ft.rewind();
        fc.rewind();
        sIdx.rewind();
        if (flipped) {
            // Mirror the y coordinates of all 18 vertices
            float adjust = top + baseY;
            for (int f = 1; f < 36; f += 2) {
                fv.put(f, adjust - fv.get(f));
            }
        }
        gaugeReady = true;
    }
    private void updateGlowGeometry() {
        // Returns on getHeatTarget() <= 0 and leaves glowReady unchanged.
        if (PlayerState.getInstance().getHeatTarget() <= 0.0f) {
            return;
        }
        FloatBuffer fv = glowVertices;
        // Here, bottom is the box's y edge, which forms the fan's base. top is the arch line,
        // MOVING_MARGIN past the start of the filled span, and is mirrored first when flipped.
        float left = x;
        float bottom = y;
        float right = x + width;
        float top;
        if (flipped) {
            top = y + height - this.bottom;
            top = y + top + MOVING_MARGIN;
        } else {
            top = this.top + MOVING_MARGIN;
        }
        // A span narrower than 60 is widened leftward to 60.
        if (right - left < 60f) {
            left = right - 60f;
        }
        fv.rewind();
        // Fan order is the center on the base line, the base's left corner, 12 arch points, and
        // then the base's right corner, 15 vertices in all.
        fv.put((left + right) * 0.5f);
        fv.put(bottom);
        fv.put(left);
        fv.put(bottom);
        // dx = span / 11 spaces the 12 arch points so the last one lands on right. Each point's y
        // is offset from top by MOVING_MARGIN·sin(dTheta), so the first point's offset is 0.
        float dx = (right - left) / 11f;
        float dTheta = 0.0f;
        for (int c = 0; c < 12; ++c) {
            float dy = top - FloatMath.sin(dTheta) * MOVING_MARGIN;
            fv.put(left);
            fv.put(dy);
            left += dx;
            dTheta += 0.2855991f;
        }
        fv.put(right);
        fv.put(bottom);
        fv.rewind();
        if (flipped) {
            // Mirror the y coordinates of all 15 fan vertices
            float doubledY = y + y;
            float mirrorY = height + doubledY;
            for (int f = 1; f < 30; f += 2) {
                fv.put(f, mirrorY - fv.get(f));
            }
        }
        glowReady = true;
    }
    /**
     * Maps getHeatTarget() and getHeat() (0..1) onto top and bottom, keeping them at least
     * MOVING_MARGIN apart where the box allows.
     */
    private void updateBounds() {
        PlayerState sc = PlayerState.getInstance();
        float gaugeTop;
        float gaugeBottom;
        // When flipped, higher heat moves top toward y, and the gap is kept by pushing bottom
        // down, capped at the box edge. For example, y 0, height 300, heat 0.5 and target 0.45
        // give top 150 and bottom 165, which is pushed to 180.
        if (flipped) {
            gaugeTop = y + height * (1f - sc.getHeat());
            gaugeBottom = (1f - sc.getHeatTarget()) * height + y;
            if (gaugeBottom - gaugeTop < MOVING_MARGIN) {
                gaugeBottom = gaugeTop + MOVING_MARGIN;
                if (gaugeBottom > y + height) {
                    gaugeBottom = y + height;
                }
            }
        } else {
            // E.g. y 0, height 300, getHeatTarget() 0.45, getHeat() 0.5 gives top 135 and bottom 150.
            // The gap of 15 is under 30, so top becomes 120.
            gaugeTop = y + height * sc.getHeatTarget();
            gaugeBottom = sc.getHeat() * height + y;
            if (gaugeBottom - gaugeTop < MOVING_MARGIN) {
                gaugeTop = gaugeBottom - MOVING_MARGIN;
                if (gaugeTop < y) {
                    gaugeTop = y;
                }
            }
        }
        top = gaugeTop;
        // bottom never ends above top, even when the clamp to the box leaves less than
        // MOVING_MARGIN between them.
        bottom = (gaugeBottom >= gaugeTop) ? gaugeBottom : gaugeTop;
    }
    public void update() {
        // Bounds are computed first because all three geometry builders read top and bottom.
        updateBounds();
        updateEdgeGeometry();
        updateGaugeGeometry();
        updateGlowGeometry();
    }
    /**
     * Mode 2 clips to the filled span. Mode 3 clips to the part past it: from bottom to the box
     * end, or from y to top when flipped.
     */
    public void setScissor(int mode) {
        GL10 gl = GameRenderer.getGl();
        if (mode == STEAM_SCISSOR_OFF) {
            gl.glDisable(GL10.GL_SCISSOR_TEST);
        } else {
            float scissorTop;
            float scissorBottom;
            if (mode == STEAM_SCISSOR_TOP) {
                scissorTop = top;
                scissorBottom = bottom;
            } else if (mode == STEAM_SCISSOR_BOTTOM) {
                if (flipped) {
                    scissorTop = y;
                    scissorBottom = top;
                } else {
                    scissorTop = bottom;
                    scissorBottom = y + height;
                }
            } else {
                throw new RuntimeException("unknown scissorType");
            }
            // The span is scaled to pixels and passed as the scissor's x and width, one pixel
            // inclusive, with y 0 and the full short side as height. For example, top 120 and
            // bottom 150 at scale 1 give x 120 and width 31.
            scissorTop = ScreenScale.scaleLength(scissorTop);
            scissorBottom = ScreenScale.scaleLength(scissorBottom)
                    - scissorTop + 1f;
            gl.glEnable(GL10.GL_SCISSOR_TEST);
            gl.glScissor((int) scissorTop, 0, (int) scissorBottom,
                    ScreenScale.getShortSide());
        }
    }
    private void drawEdge() {
        if (!edgeReady) {
            return;
        }
        GL10 gl = GameRenderer.getGl();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // REPLACE takes the texel colors alone and ignores the current color.
        gl.glTexEnvf(
                GL10.GL_TEXTURE_ENV,
                GL10.GL_TEXTURE_ENV_MODE,
                GL10.GL_REPLACE);
        burnedEdgeTexture.bind();
        gl.glTexParameterf(
                GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_S,
                GL10.GL_REPEAT);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, edgeVertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, edgeTexCoords);
        // GEQUAL keeps the strip only where its depth is at or above the stored depth. The
        // function is reset to LESS afterwards so later draws are not affected.
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_GEQUAL);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, EDGE_STRIP_COUNT * 2);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LESS);
    }
    /**
     * MODULATE multiplies texel colors by the vertex colors. While drawGauge's color array is
     * enabled, that array supplies the colors instead of the glColor4f value. Small screens use
     * nearest filtering.
     */
    private void setupTextureMaterial() {
        GL10 gl = GameRenderer.getGl();
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glTexEnvf(
                GL10.GL_TEXTURE_ENV,
                GL10.GL_TEXTURE_ENV_MODE,
                GL10.GL_MODULATE);
        gl.glColor4f(0.0f, 0.5f, 0.0f, 1.0f);
        cherryTexture.bind();
        gl.glTexParameterf(
                GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_S,
                GL10.GL_REPEAT);
        gl.glTexParameterf(
                GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_T,
                GL10.GL_REPEAT);
        if (ScreenScale.isSmall()) {
            gl.glTexParameterf(
                    GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MIN_FILTER,
                    GL10.GL_NEAREST);
            gl.glTexParameterf(
                    GL10.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MAG_FILTER,
                    GL10.GL_NEAREST);
        }
    }
    private void drawGauge() {
        if (!gaugeReady) {
            return;
        }
        GL10 gl = GameRenderer.getGl();
        setupTextureMaterial();
        // The color array is enabled only for this draw and disabled afterwards, so later draws
        // use the current color.
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_GEQUAL);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, gaugeVertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, gaugeTexCoords);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, gaugeColors);
        // 37 indices: 10 for the cap and 27 for the joins and the body.
        int indexCount = 4 * 9 + 1;
        gl.glDrawElements(
                GL10.GL_TRIANGLE_STRIP,
                indexCount,
                GL10.GL_UNSIGNED_SHORT,
                gaugeIndices);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LESS);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }
    /**
     * Fills the fan with zero color and zero alpha, which under this blend leaves the color buffer
     * unchanged. With the depth test on and set to ALWAYS, it can still write depth at fgDepth
     * when depth writes are enabled, which the GEQUAL tests in drawGauge and drawEdge then read.
     */
    public void drawGlow(float fgDepth) {
        if (!glowReady) {
            return;
        }
        GL10 gl = GameRenderer.getGl();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_ALWAYS);
        gl.glColor4f(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glPushMatrix();
        gl.glTranslatef(0.0f, 0.0f, fgDepth);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, glowVertices);
        gl.glDrawArrays(
                GL10.GL_TRIANGLE_FAN,
                0,
                15);
        gl.glPopMatrix();
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LESS);
    }
    /**
     * Draws the glow first, then the gauge clipped to the filled span, then the edge. The scissor
     * is turned off before the edge, because the crawl row reaches past the span.
     */
    public void draw() {
        drawGlow(-1f);
        setScissor(STEAM_SCISSOR_TOP);
        drawGauge();
        setScissor(STEAM_SCISSOR_OFF);
        drawEdge();
    }
}
