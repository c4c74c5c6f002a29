/*
 * Models a paper leaf as eight columns of 16 vertices, animates it through numbered states and
 * draws it with OpenGL ES 1.x. init() builds resources once, and reset() prepares each new leaf
 * and must run before update() or draw(). Each frame, update() steps the state machine: touch
 * handlers record finger positions, and the state methods move each column's roll values toward
 * their targets and rebuild the shared vertex and colour buffers. draw() then picks render passes
 * by state from those same buffers. External setters such as startSequence, setReady and
 * setFinishing move the machine between phases.
 */
package com.cyveria.game;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.FloatMath;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Paper leaf model, its animation and rendering.
 */
public class PaperScene {

	/**
	 * Lazily created shared instance returned by getInstance.
	 */
	static PaperScene instance;
	
	/**
	 * Created on first call; later calls return the same instance.
	 */
	public static PaperScene getInstance(){ 
	 if (instance==null)instance=new PaperScene();
	 return instance;
	}
	
	/** size of an individual grid cell */
	float stepX, stepY;

	/** number of vertices rebuilt on the rolled right side */
	int segmentCount;

	/** angle step used to pick the texture slice */
	float sliceAngle;

	/** initial horizontal offset of the leaf */
	float baseX;

	/** extra depth added to the part rolled over the axis */
	float gap; 

	/** horizontal overlap of the second half of each column */
	float angleFactor;

	/** limit on the amount of paper rolling up */
	float maxAngle;

	/** extra curl applied while the paper starts rolling */
	float tilt;

	/** click or drag position */
	float touchX;

	/** down click position */
	float downX;

	/** previous touch position for drag */
	float lastX;

	/** progress of the slide-in animation */
	float phase;

	/** progress of the two end pieces */
	Tracker[] ripples;

	/** x-position of the leaf on screen */
	float offsetX;

	/** y-position of the leaf on screen */
	float offsetY;

	/** width of the paper area (before paper curl) */
	float areaWidth;

	/** height of the paper area */
	float areaHeight;

	/** used when the leaf has a real scene-like texture */
	boolean textured;
	
	/**
	 * Read from the primary mode in reset(). It picks which end releaseSlot clears, which end a
	 * press may take once the game is finished, which end updateIntro checks on a win, and which
	 * cursor side each drawBackground pass covers.
	 */
	boolean otherEnd;
	
	/**
	 * The paper's roll angle in radians. State 4 multiplies drag progress by it to get
	 * angleOffset.
	 */
	float radiansPerUnit;
	/** index of the leaf on screen that is active for drag, -1 if none are */
	int activeColumn;

	/** ratio of the roll-out drag completed */
	float progress;

	/** current animation state */
	int state;

	/** indices for cursor column */
	int minVisible, maxVisible;

	/** bitmask with 2 bits per column telling how far the right side is rolled */
	int lockBits;

	/** set while column values are still settling */
	boolean changed;

	/** set once the roll sound was played for the current touch */
	boolean soundPlayed;
	
	/** per-column state */
	Cell[] columns; 
	
	/**
	 * When set, state 5 finishes straight into state 11 and skips the state 6 intro.
	 */
	boolean noFilter; 
	RoachSolver wave;
	BufferFiller  bufferFiller;
	/**
	 * Guards init() so resources are built only once.
	 */
	boolean initialized;
	    /**
	     * Holds 8 columns × 16 vertices × 3 floats. Vertices 0..7 of a column are written by
	     * fillSlice(0) or buildRightSlice, and 8..15 by fillSlice(1) or buildLeftSlice. Every
	     * builder advances its position, so the rebuild methods rewind it before GL reads it.
	     */
	    FloatBuffer vertexBuffer; // GL_FLOAT pointer to the vertex array
	
	FloatBuffer quadVertices, texCoordBuffer2, ashTexCoords, pristineTexCoords; // GL_FLOAT pointers used by the quad and texture coordinates
	
	/**
	 * Four floats per vertex, in the same vertex order as vertexBuffer. The roll builders rewrite
	 * only RGB.
	 */
	FloatBuffer colorBuffer; // GL_FLOAT color vertex component pointer
	
	/**
	 * indexBuffer feeds the 194-index background pass, indexBuffer2 the 236-index info pass, and
	 * sliceIndices[edge] the 124-index slice passes.
	 */
	ShortBuffer indexBuffer, indexBuffer2, sliceIndices[];
  	
	/**
	 * ashTexture is created in init(). pristineTexture is created on the first reset() and reused
	 * afterwards.
	 */
	Texture pristineTexture,ashTexture;
	
	/** create the leaf resources once */
	public void init() {
		// Resources are built once; reset() may run many times.
		if(initialized) return;

		wave = new RoachSolver(this);
		bufferFiller = new BufferFiller(this);
		
		// Each Cell gets two-entry roll and rollTarget arrays, one entry per edge. Edge 0 is
		// rebuilt by updateRightSide and edge 1 by updateLeftSide.
		columns = new Cell[8];
		for(int x=0; x<8;x++){
		 columns[x]=new Cell();
		 columns[x].roll=new float[2];
		 columns[x].rollTarget = new float[2];
		}
		// Buffers are allocated here but filled only in reset(), so reset() must run before
		// anything is drawn.
		bufferFiller.allocate();
		ashTexture = new Texture("Paper_Ash", "texture_ash_3.png", false);
		ashTexture.setPreferredConfig(Bitmap.Config.RGB_565);
		ashTexture.setManaged(true);
		// Tracker 0 belongs to column 0's end and tracker 1 to column 7's end, as buildLeftSlice
		// and updateIntro index them.
		ripples = new Tracker[2];
		for(int x=0; x<ripples.length;x++)ripples[x] = new Tracker(this);
		// A single Bounds object is reused, so each computeBounds call overwrites the previous
		// result.
		bounds = new Bounds(this);
		initialized = true;
	}

	/** reset the leaf */
	public void reset() {
		 // Dereferences columns, ripples and bufferFiller, so init() must already have run.
		 otherEnd = GameManager.getPrimaryMode().isOtherEnd();

		// clear previous data
		for(int x=0; x<8;x++){
			// Zeroing both current values and targets makes every column flat, so the update
			// methods pick fillSlice for it.
			columns[x].roll[0] = columns[x].roll[1] = columns[x].rollTarget[0] = columns[x].rollTarget[1] = 0;
			}
		Paper paper = Paper.getCurrent();
		offsetX = paper.edgeWidth;
		// Centres the leaf vertically. For example, a layout height of 800 and a paper width of
		// 400 give 200. In state 1, animateProgress overwrites this every frame.
		offsetY = (ScreenScale.getLayoutHeight()-paper.paperWidth)*0.5f;
		areaWidth = paper.textureSize;
		areaHeight = paper.paperWidth;
		noFilter = paper.noFilter;
		textured = paper.textured;
		// Degrees to radians: 0.017453 ≈ π/180, so 90 gives 1.5708.
		radiansPerUnit = paper.rollAngle*0.017453f;
		// Kept as the reference position that updateOffset reads.
		baseX = offsetX;
		tilt = 0.3f;
		gap = 10f;
		angleFactor = 45f;
		// About 3π/2 (270°). sliceAngle is then about 0.589.
		maxAngle = 4.71231f;
		sliceAngle = maxAngle/8f;
		segmentCount = 7;
		// 16 vertices per column span 15 steps: an areaWidth of 300 gives a step of 20.
		stepX = areaWidth/(7+8);
		// 8 columns are spaced by 7 steps.
		stepY = areaHeight/7f;
		 
		lockBits = 0;
		minVisible = maxVisible =activeColumn= -1;
		lastRollSoundTime = 0L;
		
		// State 1 is the slide-in; with phase at 0, animateProgress starts the leaf above the
		// screen.
		state = 1;
		phase = progress = lastProgress = angleOffset = 0f;
		sliceOffset = 0;
		 
		for(int r =0;r<ripples.length;r++)ripples[r].reset();
		// 3 means no end is pending.
		pressedEnd = 3;
		steppingEnd = 3;
		// Seconds to wait before presses in state 6 are accepted.
		cooldown = 0.5f;
		dragging = false;
		dragColumn = -1;
		lastSnipSoundTime = 0L;
		swiping = false;
		swipeDir = 3;
		 
		// set up the texture which is revealed as the paper content beneath
		if (pristineTexture==null){
		// Later leaves only swap the asset name on the existing texture object.
		pristineTexture = new Texture("Paper_Pristine", paper.texture, false);
		pristineTexture.setPreferredConfig(Bitmap.Config.RGB_565);
		pristineTexture.setManaged(true);
		}else pristineTexture.setAssetName(paper.texture);
		
		// prepare the buffers which are used for rendering
		bufferFiller.fillIndices();
		bufferFiller.fillStrip();
		bufferFiller.fillPlaneIndices(0);
		
		bufferFiller.fillPlaneIndices(1);
		bufferFiller.fillCursor(0);
		bufferFiller.fillGrid();
		bufferFiller.fillAlpha();
		// Filled with false here. startSequence and state 4 refill texture coordinates and the
		// quad with true.
		bufferFiller.fillTexCoords(false);
		bufferFiller.fillQuad(false);
	}

	/** end any animation while leaf in play */
	public void stop() {
		// Restores cursor slice 0 and the false texture coordinates as reset() does, but leaves
		// state untouched.
		bufferFiller.fillCursor(0);
		bufferFiller.fillTexCoords(false);
	}

	public void setWaveEnabled(boolean enable) {
		wave.solvePose(enable);
	}

	public void startWave() {
		wave.reset();
	}
	
	public void setReady() {
		
		// State 2 draws only the flat quad and changes only when set from outside.
		state = 2;
	}

	public void setFinishing() {
		// State 10 lowers every roll value to 0 and then returns to state 2.
		state = 10;
	}

	public boolean isActive() {
		// True in every state except the slide-in.
		return state != 1;
	}

	public boolean isSliding() {
		return state == 5;
	}

	public boolean isRolling() {
		return state == 6;
	}
	
	public boolean isDragLocked() { return state == 7; }

	public boolean isSwiping() { return state == 8; }

	public boolean isReady() {
		return state == 2;
	}

	public boolean isFinished() {
		return state == 11;
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public float getAreaWidth() {
		 return areaWidth;
	}

	public float getAreaHeight() {
		return areaHeight;
	}
	public int getColumnCount() {
		// Fixed at 8 to match the columns array and the loops throughout.
		return 8;
	}

	public int getLockBits() {
		return lockBits;
	}

	public void setTexturesLoaded(boolean loaded) {
		if(pristineTexture != null) pristineTexture.setManaged(loaded);
		// Needs init() to have run. pristineTexture may still be null before the first reset().
		ashTexture.setManaged(loaded);
	}

	/** raw leaf data has been provided, start animating */
	public void startSequence() {
		// State 3 starts the edge-0 drag phase. The quad and texture coordinates are refilled in
		// their true form before the edge-0 geometry is rebuilt.
		state = 3;
		
		bufferFiller.fillQuad(true);
		 bufferFiller.fillTexCoords(true);
		updateRightSide();
	}

	/** signal that the wave has finished with the leaf data */
	public void releaseSlot() {
	 // The other end uses end 0, the usual end 1.
	 int slot = otherEnd ? 0 : 1;
		ripples[slot].reset();
		if(pressedEnd == slot) pressedEnd = 3;
		// Cancels any pending or running step on that end.
		if(steppingEnd == slot) steppingEnd = 3;
	}

	/** raise both sides of all columns fully */
	public void raiseAll() {
		// addToColumns clamps at 1, so adding 1 leaves both edges of every column at exactly 1,
		// with targets equal to values.
		addToColumns(1, 1);
		addToColumns(0, 1);
	}

	public boolean applyState(boolean isShowing) {
		
		return RowAnimator.animateRows(this , isShowing);
	}

	public void setOffset(float x, float y) {
		offsetX = x;
		offsetY = y;
		// Vertex positions include offsetX and offsetY, so both halves must be rebuilt after they
		// change.
		refreshGeometry();
	}

	Bounds  bounds;

	public Bounds computeBounds(int edge) {
		// project the vertexBuffer onto the screen
		float hw = ScreenScale.getLayoutWidth()*0.5f;
		float hh = ScreenScale.getLayoutHeight()*0.5f;
		// The eye distance for the perspective projection. Vertices at or beyond it in z are
		// ignored.
		float nearZ = 500f;  
		float left = 1000000, right = -1000000, top = 1000000, bottom = -1000000;

		int startCol, endCol;
		switch(edge) {
			case 1: startCol = 0; 	endCol = 8; 	break;
			case 2: startCol = 0; 	endCol = 1; 	break;
			case 3: startCol = 7; 	endCol = 8; 	break;
			// Edge 1 covers all columns, 2 only column 0, 3 only column 7. Any other value throws.
			default: throw new RuntimeException("unknown mode");
		}
		// Each column holds 16 vertices of 3 floats, so column c starts at float c·48. Vertices
		// 0..7 form the right half and 8..15 the left half.
		int offset = startCol*16*3;
		for(int c = startCol; c < endCol; c++) {
			for(int r = 0; r < 16; r++){
				// rows 6..9 are skipped
				if(r <= 5 || r >= 10) {
					// Absolute get() calls leave vertexBuffer's position untouched.
					float x = vertexBuffer.get(offset+0);
					float y = vertexBuffer.get(offset+1);
					float z = nearZ - vertexBuffer.get(offset+2);
					// Perspective with the eye at z=500: scale = 500/(500 - z). For example, z=100
					// gives 1.25, so a point 100 units right of centre lands 125 right. If no
					// point projects, the ±1000000 sentinels stay.
					if(z > 0.01f) {
						float scale = nearZ/z;
						x = hw + (x-hw)*scale;
						y = (y-hh)*scale + hh;
						if(x < left)left = x;
						if(x > right)right = x;
						if(y < top)top = y;
						if(y > bottom)bottom = y;
					}
				}
				offset += 3;
			}
		}
		bounds.left  = left;
		bounds.right = right;
		bounds.top = top;
		bounds.bottom= bottom;
		return bounds;
	}

	/** calculate the projected vertical range of each column */
	public void computeColumnExtents() {
		// Reads whatever geometry was last built, so it should follow a rebuild. Its results feed
		// updateCursor.
		float hh = ScreenScale.getLayoutHeight()*0.5f;
		float nearZ = 500f;  
		for(int c = 0; c < 8; c++) {
			float top =1000000, bottom = -1000000;
			// Starts at the y float, so offset+0 is y and offset+1 is z.
			int offset = c*16*3 + 1;
			for(int r = 0; r < 16; r++) {
				// rows 6..9 are skipped
				if(r <= 5 || r >= 10) {
					float y = vertexBuffer.get(offset+0);
					float z = nearZ - vertexBuffer.get(offset+1);
					if(z > 0.01f) {
						y = (y-hh)*(nearZ/z) + hh;
						if(y < top)top = y;
						if(y > bottom)bottom = y;
					}
				}
				offset += 3;
			}
		// The projected top and bottom are for updateCursor.
		columns[c].projectedTop = ( top);	
		columns[c].projectedBottom = ( bottom);
		}
	}
	/**
	 * Example: with column bottoms 100, 200, 300… and tops 50, 150, 250…, a cursor at 250 gives
	 * first = 2, so minVisible is 1, and last = 3, so maxVisible is 3. drawBackground uses the
	 * pair to split its two passes.
	 */
	public void updateCursor(float cursorPos) {
		// determine the columns that cover the cursor
		int first = 0;
		while(first < 8 && columns[first].projectedBottom <= cursorPos) first++;
		// Assumes columns are ordered top to bottom on screen. minVisible is the column just
		// before the first one whose bottom lies below the cursor; maxVisible is the first whose
		// top lies below it, capped at 7.
		minVisible = Math.max(first-1, 0);
		int last = 0;
		while(last < 8 && columns[last].projectedTop <= cursorPos) last++;
		maxVisible = Math.min(last, 7);
	}

 
	/**
	 * Writes eight flat vertices at z = 0 in opaque white for one half of a column. Edge 0 fills
	 * vertices 0..7 starting at offsetX; edge 1 fills 8..15 starting angleFactor before 8 steps
	 * in. Any x below X0 is written as X0.
	 */
	private void fillSlice(int edge, int column) {
		float stepX = this.stepX;
		float stepY = this.stepY;
		int offset = column*16;
		float y = offsetY + stepY*column;
		float x = offsetX;
		float X0 = 0;
		if(edge == 1) {
			offset += 8;
			X0 = 8f*stepX;
			x += X0 - angleFactor;
		}
		FloatBuffer vbuffer = vertexBuffer;
		vbuffer.position(offset*3);
		FloatBuffer colorBuffer = this.colorBuffer;
		colorBuffer.position(offset*4);
		float color[] = new float[]{ 1, 1, 1, 1 };
		for(int i = 0; i < 8; i++) {
			if(x < X0) vbuffer.put(X0);
			else vbuffer.put(x);
			vbuffer.put(y);
			vbuffer.put(0f);
			colorBuffer.put(color);

			x += stepX;
		}
	}

	/**
	 * Returns an absolute screen x for the roll axis. Example: nearestColumn offset 100, leaf
	 * offset 200 and X = 0.95 give (100 − 200)·0.5 + 200 = 150, plus offsetX.
	 */
	private float interpolateAxisX(Cell leaf, float X) {
		float OY = columns[nearestColumn].offsetX ;
		// Between 0.9 and 1 the value blends from nearestColumn's to this leaf's own; at exactly 1
		// it is the leaf's own. 0.100000024 is the float result of 1 - 0.9.
		if(X > 0.9f) OY = (OY-leaf.offsetX)*((1f-X)/0.100000024f) + leaf.offsetX;
		return OY + offsetX;
	}

	/**
	 * Example: a nearestColumn alpha of 50 at X = 0.5 gives a radius of 100. At X = 1 the radius
	 * is the leaf's own alpha.
	 */
	private float interpolateRadius(Cell leaf, float X) {
		// At or below 0.01 the radius stays at 10000, which leaves the paper nearly flat. Above
		// that the radius shrinks as the value grows.
		float AX = 10000;
		if(X > 0.01f) {
			AX = columns[nearestColumn].alpha / X;
			if(X > 0.9f) {
				float AX2 = leaf.alpha / X;
				AX = (AX-AX2)*((1f-X)/0.100000024f) + AX2;
			}
		}
		return AX;
	}

	/**
	 * Rolls vertices 0..7 of column c around a cylinder whose radius and axis come from the
	 * column's edge-0 value. It also records how far the column has rolled in lockBits.
	 */
	private void buildRightSlice(int c) {
		float stepX = this.stepX;
		float stepY = this.stepY;
		Cell leaf = columns[c];
		float AX = interpolateRadius(leaf, leaf.roll[0]);
		float OX = interpolateAxisX(leaf, leaf.roll[0]);

		// The extra curl ramps in fully by roll 0.5; for example, roll 0.25 gives 1 + 0.3·0.5 =
		// 1.15.
		float sx = 1f + tilt*Math.min(leaf.roll[0]*2, 1f);
		float scale = 1f;
		// Total roll angle is the unrolled length times the extra curl, divided by the radius. If
		// it exceeds maxAngle, scale shrinks it to fit.
		float arc = (OX-offsetX) * sx / AX;
		// Example: 200 units to the axis, sx 1.3 and radius 100 give arc 2.6. That is below
		// maxAngle, so scale stays 1 and no lock bit is set.
		if(arc >= maxAngle) scale = maxAngle / arc;
		// Two bits per column record how far it has rolled: 3 once the unscaled arc reaches about
		// 3π/2 (270°) or the value passes 0.99, otherwise 1 once it reaches about 175°. Bits are
		// only ever set here; reset() clears them.
		if(arc >= 4.71231f || leaf.roll[0] > 0.99f) lockBits |= (3 << (c*2));
		else if(arc >= 3.054275f) lockBits |= (1 << (c*2));
		float theta0 = angleOffset;
		// From here arc is radians per unit of x. Vertex i sits at angle (OX - x)·arc +
		// angleOffset on a cylinder of radius AX around OX, so x = OX - AX·sinθ and z = AX(1 -
		// cosθ).
		arc = scale*sx / AX;
		int offset = c*16;
		float y = offsetY + stepY*c;
		float x = offsetX;
		FloatBuffer vbuffer = vertexBuffer;
		vbuffer.position(offset*3);
		FloatBuffer colorBuffer = this.colorBuffer;
		int cb = offset*4;
		float color;
		// Only segmentCount (7) of the eight vertices on this half are rewritten. The eighth keeps
		// whatever fillSlice last put there.
		for(int i = 0, end = segmentCount; i < end; i++) {
			float theta = (OX-x)*arc + theta0;
			float cos = FloatMath.cos(theta);
			vbuffer.put(OX-FloatMath.sin(theta)*AX);
			vbuffer.put(y);
			vbuffer.put(AX-cos*AX);
			// Colours are 4 floats per vertex but only 3 are written, so the position is set for
			// each vertex.
			colorBuffer.position(cb); cb += 4;
			// Shade is 0.25 + 0.75·|cosθ|: full brightness where the paper faces flat, 0.25 when
			// edge-on. Only RGB is written, so alpha keeps its earlier value.
			if(cos>=0) color = (0.25f+cos*0.75f);
			else color = (0.25f-cos*0.75f);
			colorBuffer.put(color);
			colorBuffer.put(color);
			colorBuffer.put(color);
			x += stepX;
		}
	}
	
	/**
	 * Rolls vertices 8..15 of column c from the column's edge-1 value. Unlike the edge-0 side
	 * there is no extra curl, and the two end columns are eased by their ripple trackers.
	 */
	private void buildLeftSlice(int c) {
		float stepX = this.stepX;
		float stepY = this.stepY;
		Cell leaf = columns[c];
		float AX = interpolateRadius(leaf, leaf.roll[1]);
		float OX = interpolateAxisX(leaf, leaf.roll[1]);

		float scale = 1f;
		// Angle the far part would turn through. Example: 300 units beyond the axis at radius 50
		// gives 6 > 4.71, so scale becomes about 0.785.
		float arc = (offsetX+areaWidth-OX) / AX;
		if(arc >= maxAngle) {
			scale = maxAngle / arc;
			// For the two end columns the ripple value eases scale back toward 1, by up to 10% or
			// 12%. For example, scale 0.5 with value 1 on column 0 gives 0.55.
			if(c == 0) {
				float shift = ripples[0].value*0.1f;
				scale = scale*(1f-shift) + shift;
			} else
			if(c == 7) {
				float shift = ripples[1].value*0.12f;
				scale = scale*(1f-shift) + shift;
			}
		}
		// Radians per unit of x along this half, before vertices left of the axis are clamped
		// flat.
		float arc1 = scale/AX;
		int offset = c*16 + 8;
		float y = offsetY + stepY*c;
		// The same start position fillSlice uses for edge 1, so flat and rolled states line up.
		float x = offsetX + 8f*stepX - angleFactor;
		FloatBuffer vbuffer = vertexBuffer;
		vbuffer.position(offset*3);
		FloatBuffer colorBuffer = this.colorBuffer;
		int cb = offset*4;
		for(int i = 0; i < 8; i++) {
			float dx = OX - x;
			// Vertices left of the axis get dx=0, so θ=0 and they stay flat at z=0. Only vertices
			// past OX roll.
			if(dx > 0)dx = 0;
			float theta = dx*arc1;
			float cos = FloatMath.cos(theta);
			float x1 = OX - FloatMath.sin(theta)*AX;
			float y1 = AX - cos*AX;
			// z exceeds AX only once cos θ is negative, past a quarter turn. That portion is
			// pushed a further gap units in z.
			if(y1 > AX) y1 += gap;
			vbuffer.put(x1);
			vbuffer.put(y);
			vbuffer.put(y1);
			float color;
			if(cos>=0) color = (0.25f+cos*0.75f);
			else color = (0.25f-cos*0.75f);
			colorBuffer.position(cb); cb += 4;
			colorBuffer.put(color);
			colorBuffer.put(color);
			colorBuffer.put(color);
			x += stepX;
		}
	}

	/**
	 * Rebuilds only the two end columns, which are the ones updateIntro changes. It rewinds
	 * because GL reads the buffers from their current position.
	 */
	private void rebuildBuffers() {
		buildRightSlice(0);
		buildRightSlice(7);
		buildLeftSlice(0);
		buildLeftSlice(7);
		vertexBuffer.rewind();
		colorBuffer.rewind();
	}

	/** rebuild display following animation */
	private void updateRightSide() {
		// Columns whose edge-0 value is exactly 0 are laid flat; any other value is rolled.
		for(int c = 0; c < 8; c++) {
			if(columns[c].roll[0] == 0f)fillSlice(0, c); else buildRightSlice(c);
		}
		vertexBuffer.rewind();
		colorBuffer.rewind();
	}

	/** rebuild display following animation */
	private void updateLeftSide() {
		// Same as updateRightSide, for edge 1 and vertices 8..15.
		for(int c = 0; c < 8; c++) {
			if(columns[c].roll[1] == 0f)fillSlice( 1, c); else buildLeftSlice( c);
		}
		vertexBuffer.rewind();
		colorBuffer.rewind();
	}

	void refreshGeometry() {
		updateRightSide();
		updateLeftSide();
	}

	// touch handling
	private int columnForY(float y) {
		int column = 0;
		// This equals stepY, the row spacing, despite its name.
		float half = areaHeight/7f;
		// Boundaries lie halfway between row centres at offsetY + stepY/2 + k·stepY, so the
		// nearest row wins. For example, with stepY 50 and offsetY 0, y=80 gives column 2. The
		// result is capped at 7.
		float S = half*0.5f+offsetY;
		while(column < 7 && y > S) {
			column++;
			S += half;
		}
		return column;
	}

	
	/**
	 * Returns false at the first column below minValue and true only if all eight pass.
	 */
	private boolean allAtLeast(int edge, float minValue) {
		boolean result = false;
		for(int c = 0; c < 8; c++) {
			if(columns[c].roll[edge] < minValue)return result;
		}
		result = true;
		return result;
	}

	/**
	 * Returns false at the first column above maxValue and true only if all eight pass.
	 */
	private boolean allAtMost(int edge, float maxValue) {
		boolean result = false;
		for(int c = 0; c < 8; c++) {
			if(columns[c].roll[edge] > maxValue)return result;
		}
		result = true;
		return result;
	}

	/**
	 * Clamps above 1 only. Because targets match values afterwards, settleValues sees nothing left
	 * to move for these entries.
	 */
	private void addToColumns(int edge, float value) {
		for(int c = 0; c < 8; c++) {
			columns[c].roll[edge] += value;
			if(columns[c].roll[edge] > 1f)columns[c].roll[edge] = 1f;
			// The target is set equal to the current value, so settleValues leaves it there.
			columns[c].rollTarget[edge] = columns[c].roll[edge];
		}
	}

	
	private void updateOffset() {
		offsetX = baseX + progress*0.0f;		 
	}

	
	/**
	 * Shared across touches and cleared by reset(), so the 200 ms spacing also spans separate
	 * touches.
	 */
	long lastRollSoundTime;

	private void tryPlaySound(float dist) {
		if(!soundPlayed) {
			if(dist >= 10f) {
				long time = SystemClock.uptimeMillis();
				// At most once per touch, only after moving 10 px, and at least 200 ms after the
				// last roll sound.
				if(time-lastRollSoundTime > 200){
					SoundManager.playRoll();
					soundPlayed = true;
					lastRollSoundTime = time;
				}
			}
		}
	}

	long lastSnipSoundTime;

	/**
	 * Unlike tryPlaySound there is no per-touch flag; only the 200 ms spacing limits it.
	 */
	private void tryPlaySnip() {
		long time = SystemClock.uptimeMillis();
		if(time - lastSnipSoundTime > 200) { SoundManager.playSnip(); lastSnipSoundTime = time; }
	}

	boolean swiping;		
	/**
	 * 3 means no direction chosen yet; 0 or 1 is the edge being swiped.
	 */
	int swipeDir;			
	int swipeColumn;
	float swipeX, swipeY, prevSwipeX, prevSwipeY;
	
	/**
	 * 3 means none; 0 or 1 indexes ripples. pressedEnd is set on press, and steppingEnd is the end
	 * updateIntro is stepping.
	 */
	int pressedEnd, steppingEnd;
	
	/**
	 * cooldown counts down in seconds in updateIntro. touchDownX is the press x in state 6.
	 */
	float cooldown, touchDownX;

	
	boolean dragging;	// dragging the middle
	int dragColumn;	// touched column
	int dragTarget;	// column currently being lowered

	/**
	 * Squared distance avoids a square root; callers compare it with 10000 (100 px squared).
	 */
	private float distanceSquared(float x1, float y1, float x2, float y2) {
		float dx = x2-x1;
		float dy = y2-y1;
		return dx*dx + dy*dy;
	}

	/**
	 * touchDownX is recorded and pressedEnd cleared even when neither end is hit, so a later move
	 * does nothing.
	 */
	private void handlePressState6(float x, float y) {
		if(cooldown > 0f) return;  // wait until the cooldown has passed
			touchDownX = x;
		pressedEnd = 3;
		// 10000 is 100 px squared, measured from column 0's axis at the top or column 7's at the
		// bottom. The top wins if both are in range. Once the game is finished, only the end
		// matching the orientation is accepted.
		if(distanceSquared(x, y, offsetX + columns[0].offsetX, offsetY) <= 10000f) {
			if(!GameFlow.isFinished() || !otherEnd){
			pressedEnd = 0;
			}
		} else
		if(distanceSquared(x, y, offsetX + columns[7].offsetX, offsetY + areaHeight) <= 10000f) {
			if(!GameFlow.isFinished() || otherEnd){
			pressedEnd = 1;
			
			}
		}
	}

	private void handleMoveState6(float x, float y) {
		// After 20 px of horizontal drag, the pressed end is handed to updateIntro. This happens
		// only when no step is running and that end has taken fewer than 3 steps.
		if(pressedEnd != 3 && Math.abs(x-touchDownX) >= 20f) {
			if(steppingEnd == 3) {
				if(ripples[pressedEnd].count < 3) { steppingEnd = pressedEnd; pressedEnd = 3; SoundManager.playThumb(); }
			}
		}
	}

	private void handlePressState7(float x, float y) {
		float drag = 50f;
		// in state7, press near the center to lower the columns
		if(Math.abs(x - (offsetX + areaWidth*0.5f)) < drag) {
			dragging = true;
			dragColumn = columnForY(y);
			dragTarget = -1;
		}
	}

	private void handleMoveState7(float x, float y) {
		if(dragging) dragColumn = columnForY(y);
	}

	float startSwipeX;

	private void beginSwipe(float x, float y) {
		// Setting the previous position equal to the current one makes the first frame's dx zero.
		// The direction is chosen only after real movement.
		swiping = true;
		swipeDir = 3;
		swipeX = prevSwipeX = x;
		swipeY = prevSwipeY = y;
		startSwipeX = x;
	}

	private void moveSwipe(float x, float y) {
		// Only records the position; updateSwipe applies it on the next update().
		if(swiping) {
			swipeX = x;
			swipeY = y;
		}
	}
	 
	public void onTouchDown(float x, float y) {
		switch(state) {
			case  3: // active
			case  5: {  
				int column = columnForY(y);
				// In state 3 a touch counts only left of the column's axis, and in state 5 only at
				// or right of it. Other touches leave activeColumn unchanged.
				boolean right = x >= offsetX + columns[column].offsetX;
				boolean expected = state == 5;
				if(right == expected) {
					activeColumn = column;
					downX = touchX = x;
					lastX = x;
					soundPlayed = false;
					// Pixels-to-target rate: in state 3, 50 px of drag raises the target by 0.3.
					if(expected)scrollRate = 0.0075f; else scrollRate = 0.006f;
				}
				break;
			}
			case 4: {
				// activeColumn 0 only marks that a drag is active. At 0.001 per pixel, 1000 px
				// moves progress from 0 to 1.
				activeColumn = 0;
				downX = lastX = x;
				soundPlayed = false;
				scrollRate = 0.001f;
				break;
			}
			case 6: handlePressState6(x, y); break;
			
			case 7: handlePressState7(x, y); break;
			case 8: soundPlayed = false; beginSwipe(x, y); break;
		}
	}

	public void onTouchMove(float x, float y) {
		switch(state) {
			case 3:
			case 5: {  
				// Only records the finger; applyDrag turns it into target changes during update().
				touchX = x;
				break;
				}
			case 4: {
				if(activeColumn >= 0) {
					// Sound is tried only when progress was strictly between 0 and 1 before this
					// move.
					boolean dragged = progress > 0f && progress < 1f;
					float dx = x-lastX;
					// Example: a 200 px move to the right adds 0.2, clamped to 0..1.
					progress += dx*scrollRate;
					if(progress < 0f) progress = 0f; else if(progress > 1f) progress = 1f;
					wave.interpolateLegs(progress);
					updateOffset();
					angleOffset = progress*radiansPerUnit;
					// The angle splits into whole texture slices (sliceOffset) plus a remainder.
					// For example, with a 90° roll angle and progress 0.5 the angle is 0.785,
					// giving 1 slice of 0.589 plus 0.196.
					sliceOffset = (int)(angleOffset / sliceAngle);
					angleOffset -= sliceOffset*sliceAngle;
					touchX = x;
					lastX = x;
					if(dragged) tryPlaySound(Math.abs(touchX-downX));
				}
				break;
				}
			case 6: handleMoveState6(x, y); break;	
			case 7: handleMoveState7(x, y); break;
			case 8: moveSwipe(x, y); break;
		}
	}

	public void onTouchUp(float x, float y) {
		switch(state) {
			case 3:
			// States 4 and 6 keep their touch fields on release.
			case 5:activeColumn = -1; break;
			case 7: dragging = false; break;
			case 8: swiping = false; break;
		}
	}

	private void propagate(int column, int edge, boolean ease) {
		// The touched column itself is left alone. The loop from −7 to 7 reaches every other
		// column from any starting column.
		float s = columns[column].rollTarget[edge];
		// Neighbours get weight 1 - (d/8)², e.g. 0.984 one column away. Without ease they are only
		// raised, to weight·s: s=0.8 gives 0.7875. With ease they are only lowered, to 1 -
		// weight²(1 - s): s=0.6 gives about 0.6125.
		for(int i = -7; i <= 7; i++) {
			int c = column+i;
			if(c >= 0 && c < 8 && c != column) {
				float distance = (i<0? -i: i)*0.125f;
				float weight = 1f - distance*distance;
				if(ease) {
					float t = 1f-weight*weight*(1f-s);
					if(columns[c].rollTarget[edge] > t) columns[c].rollTarget[edge] = t;
				} else {
					float t = weight*s;
					if(columns[c].rollTarget[edge] < t) columns[c].rollTarget[edge] = t;
				}
			}
		}
	}

	/** move current values towards their targets, returns true while still moving */
	private boolean settleValues() {
		boolean moving = false;
		// Per-frame step. Example: springSpeed 2 at a 0.016 s frame moves each value 0.032.
		float rate = springSpeed*GameRenderer.getDeltaTime();
		for(int c = 0; c < 8; c++) {
			for(int edge = 0; edge < 2; edge++) {
				// roll[] holds the current value and rollTarget[] the target, one entry per edge.
				// Current moves by springSpeed per second, and springSpeed's sign gives the
				// direction. A target lying the other way is snapped to at once.
				if(columns[c].roll[edge] != columns[c].rollTarget[edge]) {
					columns[c].roll[edge] += rate;
					if(rate > 0f) {
						if(columns[c].roll[edge] > columns[c].rollTarget[edge])columns[c].roll[edge] = columns[c].rollTarget[edge]; else moving = true;
					} else {
						if(columns[c].roll[edge] < columns[c].rollTarget[edge])columns[c].roll[edge] = columns[c].rollTarget[edge]; else moving = true;
					}
				}
			}
		}
		return moving;
	}
		/**
		 * Set by applyDrag (2 or 4), updateStateSeven (−0.5) and updateSwipe (−1); read only by
		 * settleValues.
		 */
		float springSpeed;


	private void applyDrag() {
		// Acts only when the finger moved since the last update, so a still finger changes
		// nothing.
		if(activeColumn >= 0 && touchX != lastX) {
			int edge = 0;
			springSpeed = 2f;
			if(state == 5) {
				edge = 1;
				springSpeed = 4f;
			}
			float h = columns[activeColumn].rollTarget[edge];
			// Once a target reaches 1, further drags on that column neither propagate nor play
			// sound, though lastX still advances.
			if(h < 1f) {
				// Uses absolute distance, so dragging either way only raises the target.
				h += Math.abs(touchX-lastX)*scrollRate;
				if(h > 1f)h = 1f;
				columns[activeColumn].rollTarget[edge] = h;
				propagate(activeColumn, edge, false);
				changed = true;
				tryPlaySound(Math.abs(touchX - downX));
			}
			lastX = touchX;
		}
	}

	/**
	 * Written in state 4. angleOffset is the sub-slice angle applied to rolled vertices, and
	 * sliceOffset is the whole slice count used for texture coordinates and the cursor.
	 */
	float angleOffset;
	int sliceOffset; 
	/**
	 * updateStateFour compares progress with this to refill buffers only when the drag moved.
	 */
	float lastProgress;

	
	/**
	 * Examples: phase 0.25 gives t = 0.125 and phase 0.75 gives t = 0.875. At t = 0 the leaf sits
	 * one height above the top; at t = 1 it is centred.
	 */
	private boolean animateProgress() {
		boolean done = false;
		// 1.4285715 is 1/0.7, so the slide-in takes 0.7 s. t eases in and out quadratically and is
		// 0.5 at the midpoint.
		phase += GameRenderer.getDeltaTime() * 1.4285715f;
		if(phase > 1f) { phase = 1f; done = true; }
		float t;
		if(phase <= 0.5f) {
			t = phase*2f;
			t *= t*0.5f;
		} else {
			t = (1f-phase)*2f;
			t = (1f-t*t)*0.5f + 0.5f;
		}
		float h = areaHeight;
		// Moves offsetY from -areaHeight (above the screen) to vertically centred.
		offsetY = t*((ScreenScale.getLayoutHeight()-h)*0.5f + h) - h;
		return done;
	}

	/**
	 * The cooldown is consumed first. After that, any running end step advances, both end columns
	 * are rebuilt, and done is true when both ends reach 1, or after a win when the oriented end
	 * alone has.
	 */
	private boolean updateIntro() {
		boolean done = false;
		if(cooldown > 0f) {
			cooldown -= GameRenderer.getDeltaTime();
		} else {
			if(steppingEnd != 3) {
				Tracker ripple = ripples[steppingEnd];
				// Each step raises the end by a third, capped at 1. At 0.9 per second a step takes
				// about 0.37 s.
				float Y = 0.33333333f*(ripple.count+1);
				// Step targets are 1/3, 2/3 and 1 for counts 0, 1 and 2; handleMoveState6 refuses
				// a fourth step.
				if(Y > 1f) Y = 1f;
				ripple.value += 0.9f*GameRenderer.getDeltaTime();
				if(ripple.value > Y) {
					ripple.value = Y; ripple.count++; steppingEnd = 3;
				}
				float A = ripples[0].value;
				// The end segment moves by up to 75% of the neighbour's alpha. It is set only once
				// the neighbour minus that amount falls below the end column's own alpha.
				float B = columns[1].alpha*A*0.75f;
				if(columns[1].alpha-B < columns[0].alpha) {
					// true updates column 0's end segment; the call below passes false for column
					// 7.
					wave.setEndSegment(B, true);
				}
				A = ripples[1].value;
				B = columns[6].alpha*A*0.75f;
				if(columns[6].alpha-B < columns[7].alpha) wave.setEndSegment(B, false);
				rebuildBuffers();
				done = ripples[0].value == 1.f && ripples[1].value == 1.f;
			}
			if( GameFlow.isWon()  ) {
				int r = 0;
				if(otherEnd)r = 1;
				if(ripples[r].value == 1f)done = true;
			}
		}
		return done;
	}


	private boolean updateStateThree() {
		// once every column is nearly raised, finish the rest automatically
		boolean rebuild = true, done = false;
		// Past 0.92 everywhere, the rest is raised by 0.01 per update call, not scaled by frame
		// time.
		if(allAtLeast(0, 0.92f)) {
			// The finish takes eight update calls from 0.92. It overrides any drag still in
			// progress.
			addToColumns(0, 0.01f);
			if(allAtLeast(0, 1f)) done = true;
		} else {
			// applyDrag may set changed; settling then continues until every value reaches its
			// target, after which rebuilding stops.
			applyDrag();
			if(changed) {
				changed = settleValues();
			} else {
				rebuild = false;
			}
		}
		if(rebuild) updateRightSide();
		return done;
	}

	private boolean updateStateFive() {
		// once every column is nearly raised, finish the rest automatically
		boolean rebuild = true, done = false;
		// Same finishing rule as state 3, applied to edge 1.
		if(allAtLeast(1, 0.92f)) {
			addToColumns(1, 0.01f);
			if(allAtLeast(1, 1f)) done = true;
		} else {
			applyDrag();
			if(changed) {
				changed = settleValues();
			} else {
				rebuild = false;
			}
		}
		if(rebuild) updateLeftSide();
		return done;
	}


	private boolean updateStateFour() {
		boolean done = true;
		if(progress != lastProgress) {
			lastProgress = progress;
			// update buffers to reflect new grid matrix
			bufferFiller.fillQuad(true);
			 // Texture coordinates and the quad depend on progress, so they are refilled only on
			 // change. Edge 0 is then rebuilt with the new angleOffset.
			 bufferFiller.fillTexCoords(true);
			updateRightSide();
		}
		// Completes only when progress is exactly 1, which the clamp in onTouchMove can produce.
		if(progress == 1f) updateLeftSide();
		else done = false;
		return done;
	}


	private boolean updateStateSeven() {
		boolean done = false;
		// step the target one column at a time towards the touched column
		if(dragColumn >= 0) {
			// The target steps one column per update toward the touched one, so intermediate
			// columns are lowered on the way.
			int c = dragTarget;
			// Steps the target one column per update toward the touched one. Example: target 2 and
			// touch 5 visit 3, 4 and 5.
			if(c < 0) c = dragColumn;
			else if(c < dragColumn) c++;
			else if(c > dragColumn) c--;
			// A fully raised column drops to 0.9 on both edges and settles downward at 0.5 per
			// second.
			if(columns[c].rollTarget[0] == 1f) {
				columns[c].rollTarget[0] = 0.9f;
				columns[c].rollTarget[1] = 0.9f;
				changed = true;
				springSpeed = -0.5f;
				tryPlaySnip();
			}
			dragTarget = c;
			// After release, the walk finishes at the touched column and then stops.
			if(!dragging && c == dragColumn) dragColumn = -1;
		}
		if(changed) {
			if(!(changed = settleValues())) {
				int i = 0;
				while(i < 8 && columns[i].rollTarget[0] != 1f)i++;
				// Done once settling ends and no column target is still 1.
				if(i == 8) done = true;
			}
			// Rebuilds every frame while values settle, including the frame on which settling
			// ends.
			refreshGeometry();
		}
		return done;	
	}

	private boolean updateSwipe() {
		boolean done = false;
		if(swiping) {
			float dx = swipeX-prevSwipeX;
			if(swipeDir == 3) {
				// Horizontal centre of the leaf, splitting the left and right swipe zones.
				float mx = offsetX + areaWidth*0.5f;
				// Direction is fixed by the first move: leftward in the left half picks edge 0,
				// rightward in the right half picks edge 1.
				if(swipeX <= mx && swipeX > offsetX && dx < 0f) swipeDir = 0;
				else if(swipeX > mx && swipeX < offsetX + areaWidth && dx > 0f) swipeDir = 1;
				if(swipeDir != 3) swipeColumn = columnForY(swipeY);
			}
			// Only movement in the chosen direction lowers targets; moving back does nothing.
			if((swipeDir == 0 && dx < 0f) || (swipeDir == 1 && dx > 0f)) {
				// Lowers the target by 0.01 per pixel, never below 0.6. This keeps the 0.7 finish
				// test reachable.
				float f = columns[swipeColumn].rollTarget[swipeDir] - Math.abs(dx)*0.01f;
				if(f < 0.6f) f = 0.6f;
				columns[swipeColumn].rollTarget[swipeDir] = f;
				propagate(swipeColumn, swipeDir, true);
				changed = true;
				springSpeed = -1f;
				tryPlaySound(Math.abs(swipeX-startSwipeX));
			}
			prevSwipeX = swipeX;
			prevSwipeY = swipeX;
		}
		if(changed) {
			changed = settleValues();
			refreshGeometry();
		}
		// Completes only after release, once settling has stopped and every value on both edges is
		// at or below 0.7.
		if(!swiping && !changed) {
			// 0.70000005 is the float nearest 0.7 from above.
			done = allAtMost(0, 0.70000005f) && allAtMost(1, 0.70000005f);
		}
		return done;
	}

	/**
	 * Lowers only current values, not targets. State 2's draw ignores the leftover targets.
	 */
	private boolean updateStateTen() {
		boolean done = true;
		float amount = 1f*GameRenderer.getDeltaTime();
		for(int c = 0; c < 8; c++) {
			Cell column = columns[c];
			for(int edge = 0; edge < 2; edge++) {
				// Only current values fall, by 1 per second; targets are left unchanged. Done when
				// all reach 0.
				if(column.roll[edge] > 0f) {
					column.roll[edge] -= amount;
					if(column.roll[edge] < 0f) column.roll[edge] = 0f; else done = false;
				}
			}
		}
		// Rebuilt every frame so the flattening is visible, including the final frame.
		refreshGeometry();
		return done;
	}

	public void update() {
		// 1→2, 3→4, 4→5, 5→11 (or 6 without shadow), 6→11, 7→8, 8→9, 10→2. States 2, 9 and 11
		// change only from outside.
		switch(state) {
			case  1: if(animateProgress()) { state = 2; }
				break; 
			case  3: if(updateStateThree()) {  activeColumn = -1; state = 4; }
				break; 
			case   4: if(updateStateFour()) {  activeColumn = -1; state = 5; }
				break; 
			case  5:  
				if(updateStateFive()) {
					 // For textured leaves, the cursor buffer is refilled at the final slice
					 // offset before leaving state 5.
					 if (textured){  
					 bufferFiller.fillCursor(sliceOffset); 
					 }					 
					 if (noFilter){
						 state = 11;
					}else{ state = 6; }
				}
				break; 
			case   6: 
				if(updateIntro()) {
					 state = 11;
					 
				}
				break; 
			case  7: if(updateStateSeven()) {  state = 8; }
				break; 
			case 8:if(updateSwipe()) { state = 9; }
				break; 
			case 10: if(updateStateTen()) { state = 2; }
			  
				break; 
		} 
	}	 
	/**
	 * Draws the flat textured quad as a 4-vertex strip of 2D positions, translated to the leaf
	 * position. Push/pop keeps the translation from affecting later passes.
	 */
	private void drawQuad() {
		GL10 gl = GameRenderer.getGl();
		gl.glDisable(GL10.GL_BLEND);  
		// draw background texture
		gl.glEnable(GL10.GL_TEXTURE_2D);  
		pristineTexture.bind();
		Texture.setFilter(gl, ScreenScale.isMedium());
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, quadVertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, pristineTexCoords); 
		// REPLACE ignores vertex colours; the quad is drawn as 2D positions offset by the leaf
		// position.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		gl.glPushMatrix();
		gl.glTranslatef(offsetX, offsetY, 0);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	
	}
	
	/**
	 * Draws the 124-index slice strip for one edge from the rolled vertex and colour buffers. It
	 * leaves the colour array enabled, smooth shading switched back to flat and culling off.
	 */
	private void drawSlices(int edge, int planeNo) {
		GL10 gl = GameRenderer.getGl();
		gl.glDisable(GL10.GL_BLEND);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		 
	 
		// planeNo 1 culls back faces, 2 front faces, and 3 draws both sides.
		if(planeNo != 3) {
			gl.glEnable(GL10.GL_CULL_FACE);
			if(planeNo == 1) gl.glCullFace(GL10.GL_BACK);
			else gl.glCullFace(GL10.GL_FRONT);
		}
		// Non-textured leaves texture only the planeNo 1 pass; the planeNo 2 pass shows vertex
		// colours alone.
		if(textured || planeNo == 1) {   
		 	
			// Starting two floats per slice in shifts the texture by whole slices; angleOffset
			// covers the remainder.
			if(edge == 0) texCoordBuffer2.position(sliceOffset*2); else texCoordBuffer2.rewind();
			
			pristineTexture.bind();
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer2);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			Texture.setFilter(gl, ScreenScale.isSmall() || (textured && ScreenScale.isMedium()));
		} else {
			gl.glDisable(GL10.GL_TEXTURE_2D);
			}
		// LEQUAL lets coplanar passes draw over each other. LESS is restored afterwards.
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 124, GL10.GL_UNSIGNED_SHORT, sliceIndices[edge]);
		gl.glDepthFunc(GL10.GL_LESS);
		gl.glDisable(GL10.GL_CULL_FACE);

		gl.glShadeModel(GL10.GL_FLAT);
	}

	/**
	 * Draws the 194-index background strip with culling of front faces. The ash pass uses the ash
	 * texture, and the plain pass uses the pristine texture only for textured leaves.
	 */
	private void drawBackground(boolean ash) {
		GL10 gl = GameRenderer.getGl();
		gl.glDisable(GL10.GL_BLEND);
		gl.glShadeModel(GL10.GL_SMOOTH);  
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);  

		boolean other=false;
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_FRONT);

		
		if(ash) {   
			ashTexture.bind();
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, ashTexCoords);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
			Texture.setFilter(gl, ScreenScale.isSmall());
			
			other = otherEnd;
			} else {
			if(textured) {   
				pristineTexture.bind();
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer2);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
				Texture.setFilter(gl, ScreenScale.isSmall());
			} else {
				gl.glDisable(GL10.GL_TEXTURE_2D);
				}
			other = !otherEnd;
		}
		
		
		 
		int startIndex = 0;
		int triangleCount;
		// Ash passes other = otherEnd and plain passes !otherEnd, so the two calls draw opposite
		// sides of the cursor. One side starts at minVisible's endIndex and runs to the end of the
		// 194 indices; the other stops at maxVisible's startIndex.
		if(other) {    
			if(minVisible >= 0) {
				startIndex = columns[minVisible].endIndex;
				triangleCount = 194-startIndex;
			} else {
				triangleCount = 194;
			}
		} else {  
			if(maxVisible >= 0) {
				triangleCount = columns[maxVisible].startIndex;
			} else triangleCount = 194;
			}
		gl.glDepthFunc(GL10.GL_LEQUAL);
	 	// The strip starts at startIndex, so for one side it begins at minVisible's endIndex; the
	 	// other side starts at 0.
	 	indexBuffer.position(startIndex);
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, triangleCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		gl.glDepthFunc(GL10.GL_LESS);
		gl.glShadeModel(GL10.GL_FLAT); 
		gl.glDisable(GL10.GL_CULL_FACE);
	 			
	}

 	/**
 	 * Draws the full 236-index info strip with the pristine texture modulated by vertex colours.
 	 * Unlike other passes it leaves culling unchanged.
 	 */
 	private void drawInfo() {
 		
		GL10 gl = GameRenderer.getGl();
		gl.glEnable(GL10.GL_TEXTURE_2D);  
		gl.glDisable(GL10.GL_BLEND);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		pristineTexture.bind();
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer2); 
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		Texture.setFilter(gl, ScreenScale.isMedium());

		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 236, GL10.GL_UNSIGNED_SHORT, indexBuffer2);
		gl.glDepthFunc(GL10.GL_LESS);
		gl.glShadeModel(GL10.GL_FLAT);
	}

 	/** draw the scene normally */
	public void draw() {
 
		// States 1–2 draw the quad only. State 3 draws edge-0 slices then the quad, state 4 the
		// back slices then the quad, and state 5 both edges with no quad. States 6 and 11 draw the
		// plain background, and 7–10 the info strip; any other state draws nothing.
		switch(state) {
			case 1:
			case 2: drawQuad();  
					break; 
			case 3: if(textured) { drawSlices(0, 3); }
					else { drawSlices(0, 1); drawSlices(0, 2);  }
					drawQuad();  
					break; 
			case 4: drawSlices(0, 2); drawQuad();  
					break; 
			case 5: drawSlices(0, 2);
					if(textured) drawSlices(1, 3);
					else { drawSlices(1, 1); drawSlices(1, 2);}
					break; 
			case 6: 
			case 11: drawBackground(false);  
					 
					break; 
			case 7:
			case 8: 
			case   9:
			case 10: drawInfo(); 
					break; 
		}
	}
	public void drawAsh() {
		// A separate pass from draw(): it covers the cursor side opposite the plain background
		// pass.
		drawBackground(true);
	}
	/**
	 * Read by interpolateAxisX and interpolateRadius as the column whose axis and alpha apply
	 * below 0.9.
	 */
	int nearestColumn;
	/**
	 * Per-pixel rate chosen by onTouchDown for the current state and used by applyDrag and the
	 * state 4 drag.
	 */
	float scrollRate; 
}
