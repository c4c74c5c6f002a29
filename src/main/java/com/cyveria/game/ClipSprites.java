/*
 * Holds shared static state for one clip sprite: a texture, two quads cut from it, the current
 * sprite id, an anchor point and a vertical flip flag. setSprite creates the texture on its first
 * call, which must ask for CLOSED_EMPTY. After that it swaps the texture's asset and the quad
 * regions only when the id changes. reset and setVisible switch whether the texture is managed.
 * draw sets the GL texture and blend state, binds the texture and renders one quad at the anchor,
 * so setSprite must have run once before draw or sheet is still null.
 */
package com.cyveria.game;

import javax.microedition.khronos.opengles.GL10;

class ClipSprites {

    public static final int CLIP = 3;
    public static final int ANGLE = 4;
    public static final int CLOSED_EMPTY = 2;
    
	private static Texture sheet;
    private static SpriteQuad clipSprite;
    private static SpriteQuad angleSprite;

    private static int spriteId;

	private static float anchorX;
	private static float anchorY;
    private static boolean flipped;

    public static void reset() {
    	if (sheet != null) sheet.setManaged(false);
    	
		// Id 1 matches none of CLIP, ANGLE or CLOSED_EMPTY, so isVisible returns false and
		// setVisible leaves the texture alone until setSprite picks a real sprite.
		spriteId = 1;  // no sprite shown
		flipped = false;
	}

    public static void setVisible(boolean on) {
    	if (sheet != null && spriteId != 1) {
    		sheet.setManaged(on);
        }
    }
    
    // The texture is loaded lazily on the first call.
    public static void setSprite(int spriteId) {
    	
    	// On the first call both quads get the closed region and the stored id becomes
    	// CLOSED_EMPTY. The switch below is therefore skipped for that call, and setManaged(true)
    	// is not reached.
    	if (sheet == null) {
    		// First call must be CLOSED_EMPTY
    		if (spriteId != CLOSED_EMPTY) {
    			throw new RuntimeException("expecting CLOSED_EMPTY");
    		}
    		
    		sheet = new Texture("RoachClip", "texture_roachclip_closed.png");
            clipSprite = new SpriteQuad(sheet, 0, 0, 36, 85, 18, 3);
            angleSprite = new SpriteQuad(sheet, 0, 0, 36, 85, 18, 3);
            ClipSprites.spriteId = CLOSED_EMPTY;
    	}

    	// Asking for the current id again does nothing. An unknown id throws in the default branch
    	// before the asset or the stored id changes.
    	if (spriteId != ClipSprites.spriteId) {
		    switch (spriteId) {
		    case CLOSED_EMPTY:
		   	    sheet.setAssetName("texture_roachclip_closed.png");
	            clipSprite.setRegion(sheet, 0, 0, 36, 85, 18, 3); 
			    break;
		    case CLIP:
				sheet.setAssetName("texture_roachclip_open.png");
	            clipSprite.setRegion(sheet, 0, 0, 47, 349, 21, 3); 
			    break;
		    case ANGLE: 
				sheet.setAssetName("texture_roachclip_angle.png");
	            clipSprite.setRegion(sheet, 0, 0, 46, 256, 22, 1); 
	            // Only ANGLE sets a region on angleSprite. In the other cases it keeps whatever
	            // region it had last.
	            angleSprite.setRegion(sheet, 47, 0, 7, 43, -4, 1); 
			    break;
	        default: 
	        	throw new RuntimeException("unknown spriteId");
		    }

	    	sheet.setManaged(true);
	    	ClipSprites.spriteId = spriteId;
	    }
    }
    
    public static boolean isVisible() {
    	return ClipSprites.spriteId != 1;
    }

    public static boolean isAngled() {
    	return ClipSprites.spriteId == ANGLE;
    }

	public static SpriteQuad getClipSprite() {
		return clipSprite;
	}

	public static float getAnchorX() {
		return anchorX;
	}
	
	public static float getAnchorY() {
		return anchorY;
	}
	
    public static void setAnchor(float anchorX, float anchorY) {
        ClipSprites.anchorX = anchorX;
        ClipSprites.anchorY = anchorY;
    }

	public static boolean isFlipped() {
		return flipped;
	}

    public static void setFlipped(boolean on) {
    	flipped = on;
    }
 
    public static void draw(boolean straight) {
        GL10 gl = GameRenderer.getGl();
        
    	gl.glEnable(GL10.GL_TEXTURE_2D);
	    gl.glEnable(GL10.GL_BLEND);

        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        
        sheet.bind();
        
        // straight selects clipSprite; otherwise angleSprite is drawn, which has its ANGLE region
        // only after an ANGLE request.
        SpriteQuad clip = straight ? clipSprite : angleSprite;
        
        // Both quads are shared across calls, so the scale is set on every draw; otherwise a flip
        // from an earlier frame would remain.
        if (flipped) {
        	clip.setScale(1, -1);
        }
        else {
        	clip.setScale(1, 1);
        }
        
        clip.draw(anchorX, anchorY);
    }
}
