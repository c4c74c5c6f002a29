/*
 * Keeps the grinder's state in statics shared by every caller. The body stays fixed at a target
 * point, while callers set the lid's position and angle as it is dragged and turned. Distance
 * tests against the lid centre and the body centre decide whether a touch hits the lid or the
 * body, whether the lid counts as open or may snap shut, and whether a bud fits the selected
 * type's bowl. loadTextures(true) must run before draw. setTarget must run before reset, since
 * reset copies the target into the lid position.
 */
package com.cyveria.game;

import javax.microedition.khronos.opengles.GL10;

/**
 * The grinder: a body that stays at the target and a lid that is dragged and turned. Works in the
 * 320-high alternate layout; touches arrive mapped by ScreenScale.mapPointCw.
 */
class GrinderSprite {

    /** Body and lid, each SIZE x SIZE, side by side in a 512x256 texture. */
    private static final int SIZE = 256;
    /** Lid and body disc radius. */
    private static final float RADIUS = 124.0F;
    /** Bowl radius inside the body. */
    private static final float BOWL_RADIUS = 104.0F;
    /** The lid counts as open this far from the body. */
    private static final float OPEN_DISTANCE = 180.0F;
    /** The lid snaps shut this close to the body. */
    private static final float RELEASE_DISTANCE = 60.0F;

    /**
     * Shared by both sprites and null until loadTextures(true), so draw before that fails with a
     * NullPointerException.
     */
    private static Texture texture;
    private static SpriteQuad bodySprite;
    private static SpriteQuad lidSprite;

    /**
     * Lid centre, which setPosition moves while the lid is dragged.
     */
    private static float x;
    private static float y;
    /**
     * Body centre: the body is always drawn here, and reset puts the lid back here.
     */
    private static float targetX;
    private static float targetY;
    /**
     * Lid rotation, passed to drawRotated in draw and set from outside while the lid is turned.
     */
    private static float angle;

    /**
     * The first call with true creates the texture and sprites. Before that, false does nothing;
     * afterwards the flag only toggles texture management.
     */
    public static void loadTextures(boolean load) {
        if (texture == null) {
            if (load) {
                texture = new Texture("Grinder", "texture_grinder.png");
                // The pivot is the sprite centre (256 >> 1 = 128), so both sprites are drawn and
                // rotated about their middles.
                bodySprite = new SpriteQuad(texture, 0, 0, SIZE, SIZE, SIZE >> 1, SIZE >> 1);
                lidSprite = new SpriteQuad(texture, SIZE, 0, SIZE, SIZE, SIZE >> 1, SIZE >> 1);
            }
        } else {
            texture.setManaged(load);
        }
    }

    /** Puts the lid on the body, unturned. */
    public static void reset() {
        x = targetX;
        y = targetY;
        angle = 0.0F;
    }

    /** Lid position. */
    public static void setPosition(float x, float y) {
        GrinderSprite.x = x;
        GrinderSprite.y = y;
    }

    public static float getX() {
        return x;
    }

    public static float getY() {
        return y;
    }

    /** Body position, where the closed lid sits. */
    public static void setTarget(float x, float y) {
        targetX = x;
        targetY = y;
    }

    public static float getTargetX() {
        return targetX;
    }

    public static float getTargetY() {
        return targetY;
    }

    public static float getAngle() {
        return angle;
    }

    public static void setAngle(float angle) {
        GrinderSprite.angle = angle;
    }

    /** Sprite width. */
    public static float getSpriteWidth() {
        return SIZE;
    }

    /** Sprite height. */
    public static float getSpriteHeight() {
        return SIZE;
    }

    /** True for a touch on the lid (on the closed grinder, the lid covers the body). */
    public static boolean hitsGrinder(float px, float py) {
        // Compares squared distances, so no square root is needed; a touch counts within 124 px,
        // which is 15376 when squared.
        return distanceSquared(px, py, x, y) <= RADIUS * RADIUS;
    }

    /** True for a touch on the body. */
    public static boolean isNearTarget(float px, float py) {
        return distanceSquared(px, py, targetX, targetY) <= RADIUS * RADIUS;
    }

    /** True once the lid is dragged far enough off the body to count as open. */
    public static boolean isLidOpen() {
        // Between 60 and 180 px off the body the lid is neither open nor within release; at 100
        // px, for example, both tests return false.
        return distanceSquared(x, y, targetX, targetY) >= OPEN_DISTANCE * OPEN_DISTANCE;
    }

    /** True while the lid is close enough to the body to snap shut. */
    public static boolean isWithinRelease() {
        return distanceSquared(x, y, targetX, targetY) <= RELEASE_DISTANCE * RELEASE_DISTANCE;
    }

    private static float distanceSquared(float ax, float ay, float bx, float by) {
        return (ax - bx) * (ax - bx) + (ay - by) * (ay - by);
    }

    /**
     * True when the middle half of the w x h rectangle centred at (px, py) lies inside the bowl's
     * square. For example, a 198x123 bud may sit 54 px off the bowl centre in x and 73 px in y.
     */
    public static boolean fitsInBowl(float px, float py, float w, float h) {
        GrinderType type = GrinderType.getSelected();
        // The body's top-left lies half a sprite (128) left of and above its centre, so the wooden
        // grinder's 128, 128 bowl is exactly the body centre. For "none", bowlX and bowlY stay 0,
        // which puts the bowl at the body's top-left corner.
        float bowlX = targetX - 0.5F * SIZE + type.bowlX;
        float bowlY = targetY - 0.5F * SIZE + type.bowlY;
        // Half of w is the rectangle's half-width, and the middle half reaches half of that, hence
        // 0.25 of w; 54 + 49.5 = 103.5 is within 104.
        return Math.abs(px - bowlX) + 0.25F * w <= BOWL_RADIUS
                && Math.abs(py - bowlY) + 0.25F * h <= BOWL_RADIUS;
    }

    /**
     * part 2 draws the body, 1 the lid, 3 both (body first).
     */
    public static void draw(int part) {
        GL10 gl = GameRenderer.getGl();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // GL_REPLACE takes colour from the texture alone, and the ONE, ONE_MINUS_SRC_ALPHA blend
        // expects that colour already multiplied by alpha.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        texture.bind();
        // The body is tested before the lid, so with part 3 the lid is drawn over the body.
        if ((part & 2) != 0) {
            bodySprite.draw(targetX, targetY);
        }
        if ((part & 1) != 0) {
            lidSprite.drawRotated(x, y, angle);
        }
    }
}
