/*
 * Owns one shared pool of five smoke rings. init() creates the rings once, and every call to it
 * reconfigures them. Rings 0 to 2 share texture 0 with different flips and are spawned in
 * rotation. Rings 3 and 4 use textures 1 and 2 and are tried first, but only when isSpecialDate()
 * holds. A spawn sets the dirty flag, which stays set while any ring is active; update() and
 * draw() do nothing without it, so callers must keep calling update() for rings to finish.
 */
package com.cyveria.game;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.microedition.khronos.opengles.GL10;

/*
 * Simple lifecycle management for a set of smoke rings.
 * 
 * Only this class should be interacted with by client code; it should handle the rest.
 * 
 */
public class SmokeRingManager {

	private SmokeRing[] rings;
	private int ringCount;
	private int nextIndex;
	private boolean dirty;
	
	private boolean initialized;
	
	private static SmokeRingManager instance;
	
	public static SmokeRingManager getInstance() {
		
		if (instance == null)
			instance = new SmokeRingManager();
	
		return instance;
	}
	
	public void init() {
		
		if (!initialized) {
			ringCount = 5;
			rings = new SmokeRing[ringCount];
			
			for (int index = 0; index < ringCount; index++)
				rings[index] = new SmokeRing();
			
			initialized = true;
		}
		
		resetRings();
	}

	public void resetRings() {
		
		rings[0].configure(0, false, false);
		rings[1].configure(0, true, true);
		rings[2].configure(0, true, false);
		
		boolean otherEnd = false;
		
		if (GameManager.getPrimaryMode() != null && GameManager.getPrimaryMode().isOtherEnd()) {
			otherEnd = true;
		}
		
		rings[3].configure(1, otherEnd, otherEnd);
		rings[4].configure(2, otherEnd, otherEnd);
		
		nextIndex = 0;
		dirty = false;
	}
	
	public boolean isDirty() {
		return dirty;
	}
	
	public boolean spawnRing() {
		
		boolean spawned = false;
		
		if (isSpecialDate()) {
			for (int i = 3; i<5; i++) {
				if (!rings[i].isActive()) {
					rings[i].start();
					spawned = true;
					break;
				}
			}
		}
		
		/*
		 * otherwise cycle through the regular rings
		 */
		if (!spawned && !rings[nextIndex].isActive()) {
			rings[nextIndex].start();
			// The rotation advances only when its slot was free. If the next regular ring is still
			// active, the call spawns nothing and the same slot is tried again next time.
			if (++nextIndex >= 3) nextIndex = 0;
			spawned = true;
		}
		
		if (spawned)
			dirty = true;
		
		return spawned;
	}
	
	private boolean isSpecialDate() {
		
		boolean april20 = false;
		boolean easterEgg = false;
		
		GregorianCalendar cal = new GregorianCalendar();
		
		april20 = cal.get(Calendar.MONTH) == 3 && cal.get(Calendar.DAY_OF_MONTH) == 20;
		
		if (!april20) {
			int minute = cal.get(Calendar.MINUTE);
			// Calendar.HOUR is the 12-hour field, so this window matches in both halves of the
			// day.
			easterEgg = minute >= 20 && minute <= 24 && cal.get(Calendar.HOUR) == 4;
		}
		
		return easterEgg || april20;
	}
	
	public void update() {
		
		if (dirty) {
			// The flag is cleared first and set again by any ring still active, so it turns false
			// on the first update after the last ring ends.
			dirty = false;
			
			for (int i = 0; i < ringCount; i++) {
				rings[i].update();
				
				if (rings[i].isActive())
					dirty = true;
			}
		}
	}
	
	public void draw() {

		if (dirty) {
			GL10 gl = GameRenderer.getGl();

			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

			for (int i = 0; i < ringCount; i++) {
				rings[i].draw(gl);
			}
		}
	}
}
