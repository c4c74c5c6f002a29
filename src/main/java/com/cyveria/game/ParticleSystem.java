/*
 * Runs a pooled 2D particle simulation for one game screen as a single shared instance that holds
 * 100 particle objects and six particle types. The types form a split tree: the three spawner
 * types and the leaf type each list four child types, and bursting a particle turns it into its
 * first child and appends the rest around it, ending in childless types. step() drives a state
 * machine that moves from burst-and-shake physics to an eased layout animation and then to a
 * drag-and-separate phase, while emitRing and emitScatter seed a layout directly and
 * beginExplosion sends moving particles off screen. Particles are drawn one by one with GL calls
 * until layoutReady is set and through the shared ParticleMesh after that, with textures and frame
 * regions taken from the selected Strain.
 */
package com.cyveria.game;

import android.util.FloatMath;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class ParticleSystem {
    // Emitter types
    private static final int EMITTER_SPAWNER1 = 0;
    /**
     * These constants are indices into types[] and match the order in which createTypes appends
     * the types, from SPAWNER1 at 0 to TOBACCO at 5.
     */
    private static final int EMITTER_SPAWNER2 = 1;
    private static final int EMITTER_SPAWNER3 = 2;
    private static final int EMITTER_LEAF = 3;
    private static final int EMITTER_PARTICLE = 4;
    private static final int EMITTER_TOBACCO = 5;

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static ParticleSystem instance;
    /**
     * Its sign flips after every push in pushParticles and pushNearest, so successive pushes
     * alternate direction. Because it is static, the alternation carries across both methods and
     * across resets.
     */
    private static float direction = 1;

    private Random random;
    /**
     * Phase code read by step(): 1 does nothing (after emitScatter), 2 flies particles off screen
     * (beginExplosion), 3 runs burst and shake physics (set by reset), 4 animates the layout, 5
     * handles drags and overlap separation, 6 does nothing (after beginFade).
     */
    private int state;
    /**
     * A fixed pool of 100 objects allocated once in init. Only the first particleCount entries are
     * live, and addParticle reuses slots instead of allocating.
     */
    private PaperInstance[] particles;
    private int particleCount;
    private ParticleType[] types;
    /**
     * Number of types filled by createTypes, which is 6 once init has run. The reset loop stops
     * here.
     */
    private int typeCount;

    private boolean initialized;

    private Texture largeTexture;
    private Texture mediumTexture;
    private Texture smallTexture;
    private Texture tobaccoTexture;

    /**
     * Number of particles whose overlapping flag is set. Each place that sets a flag increments
     * this once, and separateOverlaps does no work while it is zero.
     */
    private int overlapCount;

    /**
     * While true, the per-particle draw path also renders renderOffset at offsetX/offsetY with a
     * scale derived from zoom.
     */
    private boolean hasOffset;
    private SpriteQuad renderOffset;
    private float offsetX;
    private float offsetY;
    private float zoom;
    private boolean followDrag;
    /**
     * Slot where the next separateOverlaps call resumes, so its 20-particle budget moves around
     * the pool from one call to the next.
     */
    private int overlapCursor;

    /**
     * A tap stored by queueBurst and consumed at the start of the next updateSettle, so the split
     * happens during the simulation step and not inside the input call.
     */
    private boolean pendingBurst;
    private float burstX;
    private float burstY;

    // Input tracking
    private boolean touching;
    /**
     * Latest drag position. dragWake subtracts lastTouchX/lastTouchY from it to get the finger's
     * movement since its last accepted move.
     */
    private float touchX;
    private float touchY;
    private float lastTouchX;
    private float lastTouchY;

    // Bounds
    private float rectLeft;
    /**
     * Inner rectangle and margin-expanded outer rectangle set by setBounds. updateInsideFlags
     * tests every particle against both.
     */
    private float rectTop;
    private float rectRight;
    private float rectBottom;
    private float outerLeft;
    private float outerTop;
    private float outerRight;
    private float outerBottom;
    /**
     * allInside means every particle lay inside the inner rectangle at the last updateInsideFlags,
     * and allInsideOuter means every particle lay inside the outer one. settled stops stepSettle
     * from resolving again until a drag starts.
     */
    private boolean allInside;
    private boolean settled;
    private boolean allInsideOuter;
    /**
     * Set by step() once updateSpread reports that no live particle is left on screen.
     */
    private boolean cleared;
    /**
     * Layout animation fraction from 0 to 1. layoutParticles resets it and animateLayout advances
     * it.
     */
    private float settleProgress;

    /**
     * Chooses the draw path: when true, draw() defers to ParticleMesh; when false, it draws each
     * particle itself.
     */
    private boolean layoutReady;
    /**
     * Last mask passed to buildIndices, so indices are rebuilt only when the mask changes. reset
     * sets it back to 0.
     */
    private int lastLockMask;
    /**
     * Passed to ParticleMesh.draw. reset sets it from the small-screen test, and the emit methods
     * overwrite it from the medium-screen test.
     */
    private boolean smallScreen;

    public static ParticleSystem getInstance() {
        if (instance == null) {
        	instance = new ParticleSystem();
        }
        
        return instance;
    }

    /**
     * Allocation, type creation and texture loading happen only on the first call, and every call
     * ends with reset. createTypes must run before loadTextures because loadTextures writes into
     * the types' frames. loadTextures only updates textures that set*Enabled has already created.
     */
    public void init() {
        if (!initialized) {
            random = new Random();

            particles = new PaperInstance[100];
            for (int i = 0; i < 100; i++) {
            	particles[i] = new PaperInstance(this);
            }

            createTypes();
            loadTextures();

            initialized = true;
        }

        reset();
    }

    /**
     * Empties the pool logically, keeping the slots, and returns to state 3. Each type's frame
     * cursor is randomised so that a type's first assignFrame starts at a random frame. Types
     * whose frames are still null, because their texture has not been enabled, are skipped.
     */
    public void reset() {
        particleCount = 0;
        state = 3;
        pendingBurst = false;
        touching = false;
        overlapCount = 0;
        overlapCursor = 0;
        hasOffset = false;
        allInside = false;
        settled = false;
        allInsideOuter = false;
        cleared = false;
        smallScreen = ScreenScale.isSmall();
        layoutReady = false;
        lastLockMask = 0;

        for (int i = 0; i < typeCount; i++) {
            if (types[i].frames != null) {
                types[i].frameIndex = random.nextInt(types[i].frames.length);
            }
        }
    }

    /**
     * Counts the childless particles a type finally splits into by summing its children
     * recursively, with a childless type counting as 1. The recursion ends because every child
     * index is higher than its parent's. With the createTypes table: type3 gives 4, type2 gives
     * 4+4+1+1 = 10, type1 gives 10+10+4+4 = 28, and type0 gives 28+10+4+4 = 46.
     */
    private int countEmitterParticles(int typeIndex) {
        int count = 0;

        ParticleType type = types[typeIndex];
        if (type.childCount > 0) {
            for (int i = 0; i < type.childCount; i++) {
                int childCount = countEmitterParticles(type.childTypes[i]);
                count += childCount;
            }
        } else {
            count = 1;
        }

        return count;
    }

    /**
     * Resets, then places as many small particles as a full split of type 0 would give (46 with
     * the current table) in a ring between rMin and rMax around (cx, cy). Radii are spaced so that
     * their squares step evenly from rMin² to rMax², which spreads particles evenly by area
     * instead of bunching them near the centre. It then hands the small-particle texture to
     * ParticleMesh and jumps straight to state 5.
     */
    public void emitRing(final float cx, final float cy, final float rMin, final float rMax) {
        this.reset();

        int n = this.countEmitterParticles(EMITTER_SPAWNER1);

        int i = 0;
        float p1 = 0;
        // p1 steps through 0, 1/(n-1), … up to 1, so the first particle sits at rMin and the last
        // at rMax. With 46 particles the step is 1/45.
        final float p2 = 1.f / (n-1);

        float r0 = rMin * rMin;
        final float r1 = rMax * rMax - r0;

        while (i < n) {
            // Example: with rMin 10, rMax 20 and p1 0.5, t = 0.5·300 + 100 = 250, so r ≈ 15.8 and
            // not the midpoint 15.
            float t = p1 * r1 + r0;
            float r = FloatMath.sqrt(t);
            p1 += p2;
            float p = random.nextFloat() * (6.28f);

            // sin on x and a subtracted cos on y make angle 0 point up the screen (toward smaller
            // y).
            float x = FloatMath.sin(p) * r + cx;
            float y = cy - r * FloatMath.cos(p);

            PaperInstance inst = this.addParticle(x, y, EMITTER_PARTICLE);
            inst.angle = random.nextFloat() * (360.f);

            i++;
        }

        this.layoutReady = true;
        this.smallScreen = ScreenScale.isMedium();

        ParticleType type = types[EMITTER_PARTICLE];
        ParticleMesh.getInstance().setSource(type.texture, type.frames);
        ParticleMesh.getInstance().markAllDirty();
        ParticleMesh.getInstance().updateVertices();
        this.state = 5;
    }

    /**
     * Scatter tobacco particles: each one gets its own vertical slot
     * and a random horizontal position inside the given area.
     * @param count number of particles
     * @param minX left edge of the area
     * @param maxX right edge of the area
     * @param minY top edge of the area
     * @param maxY bottom edge of the area
     */
    public void emitScatter(final int count, float minX, final float maxX, final float minY, final float maxY) {
        // Assign unique vertical slots (0..count-1) to each particle
        int[] yStack = new int[count];
        for (int i = 0; i < count; i++) yStack[i] = i;
        int[] yPos = new int[count];
        int remaining = count;
        // Partial Fisher–Yates shuffle: each round picks a random slot among those remaining and
        // fills the hole with the last remaining slot, so yPos ends as a random permutation of
        // 0..count-1 with no slot repeated. Example for count 3: stack [0,1,2], pick 1 →
        // yPos[0]=1, stack [0,2]; pick 0 → yPos[1]=0, stack [2]; yPos[2]=2.
        for (int j = 0; j < count; j++) {
            int idx = random.nextInt(remaining);
            yPos[j] = yStack[idx];
            remaining--;
            yStack[idx] = yStack[remaining];
        }
        float colSpace = maxX - minX;
        float startY = minY;
        // Slot spacing that puts slot 0 at minY and slot count-1 at maxY. Example: count 5 over
        // 0..100 gives 25 units per slot.
        float vSpace = (maxY - minY) / (count - 1);

        for (int i = 0; i < count; i++) {
            // x is uniform in [minX, maxX) and independent of the particle's vertical slot.
            float x = random.nextFloat() * colSpace + minX;
            float y = yPos[i] * vSpace + startY;
            PaperInstance inst = this.addParticle(x, y, EMITTER_TOBACCO);
            inst.angle = random.nextFloat() * 360.f;
        }

        this.layoutReady = true;
        this.smallScreen = ScreenScale.isMedium();

        ParticleType type = types[EMITTER_TOBACCO];
        ParticleMesh.getInstance().setSource(type.texture, type.frames);
        ParticleMesh.getInstance().markAllDirty();
        ParticleMesh.getInstance().buildVertices();
        // State 1 makes step() do nothing, so the scattered particles stay where they were placed.
        this.state = 1;
    }

    /**
     * Points textures that already exist at the selected Strain's assets and rewrites their
     * existing frame regions in place, so a strain change reuses the same Texture and SpriteQuad
     * objects. The last two region arguments are half the width and height through >> 1 (a rect 75
     * wide gives 37). The tobacco texture is not touched because its asset path does not depend on
     * the strain.
     */
    public void loadTextures() {
        Strain strain = Strain.getSelected();

        // A texture that is not yet enabled is skipped here. Its frames are built from the strain
        // that is current when set*Enabled first creates it.
        if (largeTexture != null) {
            largeTexture.setAssetName(strain.getLargeParticleTexturePath());

            int i = 0;
            while (i < 3) {
                int[] rect = strain.budRects[i];
                // Each of the three spawner types has one frame, taken from budRects at the type's
                // own index.
                types[i].frames[0].setRegion(largeTexture, rect[0], rect[1], rect[2], rect[3], rect[2] >> 1, rect[3] >> 1);
                i++;
            }
        }

        if (mediumTexture != null) {
            mediumTexture.setAssetName(strain.getMediumParticleTexturePath());

            int i = 0;
            while (i < 3) {
                int[] rect = strain.frameRects[i];
                types[EMITTER_LEAF].frames[i].setRegion(mediumTexture, rect[0], rect[1], rect[2], rect[3], rect[2] >> 1, rect[3] >> 1);
                i++;
            }
        }

        if (smallTexture != null) {
            smallTexture.setAssetName(strain.getSmallParticleTexturePath());

            int i = 0;
            while (i < 3) {
                int[] rect = strain.speciesRects[i];
                types[EMITTER_PARTICLE].frames[i].setRegion(smallTexture, rect[0], rect[1], rect[2], rect[3], rect[2] >> 1, rect[3] >> 1);
                i++;
            }
        }

    }

    /**
     * The first call with true creates the texture and gives each of the three spawner types one
     * frame from strain.budRects. A false call before that does nothing, and once the texture
     * exists every call only forwards the flag to setManaged. It writes into types[], so init must
     * have run first.
     */
    public void setLargeEnabled(boolean enabled) {
        if (largeTexture == null) {
            if (enabled) {
                Strain strain = Strain.getSelected();
                largeTexture = new Texture("Particles_Lg", strain.getLargeParticleTexturePath());

                int i = 0;
                while (i < 3) {
                    int[] rect = strain.budRects[i];
                    types[i].texture = largeTexture;
                    types[i].frames = new SpriteQuad[1];
                    types[i].frames[0] = new SpriteQuad(largeTexture, rect[0], rect[1], rect[2], rect[3], rect[2] >> 1, rect[3] >> 1);
                    i++;
                }
            }
        } else {
            largeTexture.setManaged(enabled);
        }
    }

    /**
     * Follows the same lazy pattern as setLargeEnabled, for the leaf type's three frames from
     * frameRects.
     */
    public void setMediumEnabled(boolean enabled) {
        if (mediumTexture == null) {
            if (enabled) {
                Strain strain = Strain.getSelected();
                mediumTexture = new Texture("Particles_Md", strain.getMediumParticleTexturePath());

                ParticleType type = types[EMITTER_LEAF];
                type.texture = mediumTexture;
                type.frames = new SpriteQuad[3];

                int i = 0;
                while (i < 3) {
                    int[] rect = strain.frameRects[i];
                    type.frames[i] = new SpriteQuad(type.texture, rect[0], rect[1], rect[2], rect[3], rect[2] >> 1, rect[3] >> 1);
                    i++;
                }
            }
        } else {
        	mediumTexture.setManaged(enabled);
        }
    }

    /**
     * Follows the same lazy pattern, for the small-particle type's three frames from speciesRects.
     */
    public void setSmallEnabled(boolean enabled) {
        if (smallTexture == null) {
            if (enabled) {
                Strain strain = Strain.getSelected();
                smallTexture = new Texture("Particles_Sm", strain.getSmallParticleTexturePath());

                ParticleType type = types[EMITTER_PARTICLE];
                type.texture = smallTexture;
                type.frames = new SpriteQuad[3];

                int i = 0;
                while (i < 3) {
                    int[] rect = strain.speciesRects[i];
                    type.frames[i] = new SpriteQuad(type.texture, rect[0], rect[1], rect[2], rect[3], rect[2] >> 1, rect[3] >> 1);
                    i++;
                }
            }
        } else {
        	smallTexture.setManaged(enabled);
        }
    }

    /**
     * Follows the same lazy pattern with a fixed asset and hard-coded regions. Each frame's last
     * two values are about half its size: 75→37, 81→40, 78→39 and 63→32.
     */
    public void setTobaccoEnabled(boolean enabled) {
        if (tobaccoTexture == null) {
            if (enabled) {
            	tobaccoTexture = new Texture("Particles_Tobacco", "texture_particles_tobacco_all.png");

                ParticleType type = types[EMITTER_TOBACCO];
                type.texture = tobaccoTexture;
                type.frames = new SpriteQuad[3];
                type.frames[0] = new SpriteQuad(type.texture, 0, 0, 75, 63, 37f, 32f);
                type.frames[1] = new SpriteQuad(type.texture, 76, 0, 81, 63, 40f, 32f);
                type.frames[2] = new SpriteQuad(type.texture, 158, 0, 78, 63, 39f, 32f);
            }
        } else {
        	tobaccoTexture.setManaged(enabled);
        }
    }

    /**
     * Shorthand for a single child. Passing -1, as createTypes does, gives childCount 0, which
     * makes a type that never splits.
     */
    private void setEmitterChildren(ParticleType type, int childType) {
        this.setEmitterChildrenList(type, childType, -1, -1, -1);
    }

    /**
     * Children are read in order and the first negative value ends the list, so a negative child0
     * leaves the type childless even if later values are valid. The array always has four slots,
     * and readers stop at childCount.
     */
    private void setEmitterChildrenList(ParticleType type, int child0, int child1, int child2, int child3) {
        type.childTypes = new int[4];

        int childCount = 0;
        if (child0 >= 0) {
            type.childTypes[0] = child0;
            childCount = 1;

            if (child1 >= 0) {
                type.childTypes[1] = child1;
                childCount = 2;

                if (child2 >= 0) {
                    type.childTypes[2] = child2;
                    childCount = 3;

                    if (child3 >= 0) {
                        type.childTypes[3] = child3;
                        childCount = 4;
                    }
                }
            }
        }

        type.childCount = childCount;
    }

    /**
     * Builds the six types in the index order of the EMITTER_ constants. range is compared with
     * squared distances, so 3600 means a reach of 60 units, 2025 means 45, 900 means 30 and 256
     * means 16. edgeMargin is the wall distance for bounces in updateSettle, and collisionRadius
     * is summed per pair in collideParticles. spawnOffset pushes a new child away from its split
     * point, and minSpeed..maxSpeed is the speed range given to a type's children when it splits.
     */
    private void createTypes() {
        types = new ParticleType[6];
        typeCount = 0;

        ParticleType type0 = new ParticleType(this);
        types[typeCount++] = type0;
        // Root of the tree: it splits into SPAWNER2, SPAWNER3 and two LEAF particles, which become
        // 46 final particles in all.
        setEmitterChildrenList(type0, EMITTER_SPAWNER2, EMITTER_SPAWNER3, EMITTER_LEAF, EMITTER_LEAF);
        type0.range = 3600.0f;
        type0.edgeMargin = 60.0f;
        type0.collisionRadius = 60.0f;
        type0.spawnOffset = 0.0f;
        type0.minSpeed = 15.0f;
        type0.maxSpeed = 18.0f;

        ParticleType type1 = new ParticleType(this);
        types[typeCount++] = type1;
        setEmitterChildrenList(type1, EMITTER_SPAWNER3, EMITTER_SPAWNER3, EMITTER_LEAF, EMITTER_LEAF);
        type1.range = 3600.0f;
        type1.edgeMargin = 50.0f;
        type1.collisionRadius = 60.0f;
        type1.spawnOffset = 10.0f;
        type1.minSpeed = 15.0f;
        type1.maxSpeed = 18.0f;

        ParticleType type2 = new ParticleType(this);
        types[typeCount++] = type2;
        setEmitterChildrenList(type2, EMITTER_LEAF, EMITTER_LEAF, EMITTER_PARTICLE, EMITTER_PARTICLE);
        type2.range = 2025.0f;
        type2.edgeMargin = 45.0f;
        type2.collisionRadius = 45.0f;
        type2.spawnOffset = 10.0f;
        type2.minSpeed = 8.0f;
        type2.maxSpeed = 12.0f;

        ParticleType type3 = new ParticleType(this);
        types[typeCount++] = type3;
        setEmitterChildrenList(type3, EMITTER_PARTICLE, EMITTER_PARTICLE, EMITTER_PARTICLE, EMITTER_PARTICLE);
        type3.range = 900.0f;
        type3.edgeMargin = 25.0f;
        type3.collisionRadius = 30.0f;
        type3.spawnOffset = 10.0f;
        type3.minSpeed = 8.0f;
        type3.maxSpeed = 10.0f;

        ParticleType type4 = new ParticleType(this);
        types[typeCount++] = type4;
        // The small-particle type is childless, so updateSettle treats it as finished once its
        // speed reaches 0.
        setEmitterChildren(type4, -1);
        type4.range = 256.0f;
        type4.edgeMargin = 5.0f;
        type4.collisionRadius = 16.0f;
        type4.spawnOffset = 0.0f;
        type4.minSpeed = 1.0f;
        type4.maxSpeed = 1.0f;

        ParticleType type5 = new ParticleType(this);
        types[typeCount++] = type5;
        // The tobacco type is childless and shares the SPAWNER3 type's reach, margins and speeds.
        setEmitterChildren(type5, -1);
        type5.range = 2025.0f;
        type5.edgeMargin = 45.0f;
        type5.collisionRadius = 45.0f;
        type5.spawnOffset = 10.0f;
        type5.minSpeed = 8.0f;
        type5.maxSpeed = 12.0f;
    }

    /**
     * Returns the large particle texture (Particles_Lg).
     */
    public com.cyveria.game.Texture getLargeTexture() {
        // Returns null until setLargeEnabled(true) has run, because that is the only place this
        // type's texture field is set.
        return types[EMITTER_SPAWNER1].texture;
    }

    /**
     * Returns the first frame region of the first particle type.
     */
    public com.cyveria.game.SpriteQuad getFirstRegion() {
        // The frames array is null until setLargeEnabled(true) has created it, so that call must
        // come first.
        return types[EMITTER_SPAWNER1].frames[0];
    }

    /**
     * Returns the whole 100-slot pool. Only the first getParticleCount() entries are live.
     */
    public PaperInstance[] getParticles() {
    	return particles;
    }

    public int getParticleCount() {
        return particleCount;
    }

    /**
     * Records where the overlay is drawn and how large it is. The drag methods pass zoom 40, which
     * applyOffset turns into a scale of 1.6.
     */
    private void setPendingDrag(float x, float y, float z) {
        offsetX = x;
        offsetY = y;
        zoom = z;
        hasOffset = true;
    }

    private void clearPendingDrag() {
        hasOffset = false;
    }

    public boolean isRunning() {
        // Only state 3 counts as not running, and that includes the moment right after reset.
        return state != 3;
    }

    public boolean isPlaying() {
        // False in the physics phase (3) and in the layout animation (4).
        return state != 3 && state != 4;
    }

    public boolean isFinished() {
        // Reflects the last updateInsideFlags, which stepSettle runs only after every overlap flag
        // has cleared.
        return allInside;
    }

    public boolean isCleared() {
        return cleared;
    }

    public boolean isCompleted() {
        return allInsideOuter;
    }

    public boolean isTouching() {
        return touching;
    }

    public boolean hasOverlaps() {
        return overlapCount > 0;
    }

    /**
     * Switches step() to updateSpread. Only particles with speed above zero move, so the caller
     * needs to have given them velocity for the screen to clear.
     */
    public void beginExplosion() {
        state = 2;
        ParticleMesh.getInstance().updateVertices();
    }

    /**
     * State 6 makes step() do nothing.
     */
    public void beginFade() {
        state = 6;
        ParticleMesh.getInstance().buildVertices();
    }

    /**
     * Example: x 10, y 20, w 100, h 50 and margin 5 give an inner rectangle of 10..110 × 20..70
     * and an outer rectangle of 5..115 × 15..75.
     */
    public void setBounds(float x, float y, float w, float h, float margin) {
        rectLeft = x;
        rectTop = y;
        rectRight = x + w;
        rectBottom = y + h;
        outerLeft = rectLeft - margin;
        outerTop = rectTop - margin;
        outerRight = rectRight + margin;
        outerBottom = rectBottom + margin;
    }

    /**
     * Buckets each live particle into a row by y and a lane by x. It then overwrites lanes with
     * that lane code shifted into the row's 2-bit pair: 1 for x at or left of panelX-27, and 2 for
     * x right of it. Rows are rowH/(rows-1) apart, and minY sits half a row above panelY. Example:
     * rowH 90 and rows 4 give 30 per row and minY = panelY-15. A particle at panelY+40 gives 55/30
     * → row 1 and a shift of 2, so lanes becomes 4 or 8.
     */
    public void assignRows(float panelX, float panelY, float rowH, int rows) {
        float panelLeft = panelX + -27.0f;
        float minY = panelY - 0.5f * (rowH / (rows - 1));
        float invRowH = 1.0f / (rowH / (rows - 1));

        int i = 0;
        while (i < particleCount) {
            PaperInstance p = particles[i];

            int row = (int)((p.y - minY) * invRowH);
            // Clamping keeps particles above the first row or below the last one in those edge
            // rows, so the shift stays within rows·2 bits.
            if (row < 0) {
            	row = 0;
            } else if (row >= rows) {
                row = rows - 1;
            }

            int lane = (p.x <= panelLeft) ? 1 : 2;
            p.lanes = lane << (row << 1);

            i++;
        }
    }

    /**
     * Gives velocity to at most count resting particles, scanning in pool order and skipping
     * removed or moving ones. The shake sound plays even when no particle was pushed.
     */
    public void pushParticles(int count, float dx, float dy, float variance) {
        int i = 0;
        while (i < particleCount && count > 0) {
            if (particles[i].removed) {
            	// Nothing
            } else if (particles[i].speed != 0.f) {
            	// Nothing
            } else {
                // The factor lies in [1, 1+variance) with an alternating sign. Example: dx 4,
                // variance 0.5 and a random value of 0.2 give scale ±1.1, so the speed is 4.4.
                float scale = (1.f + random.nextFloat() * variance) * direction;
                direction = -direction;
                setVelocity(particles[i], dx * scale, dy * scale);
                count--;
            }
            i++;
        }

        SoundManager.playShake();
    }

    // Linear scan for the nearest resting particle within its type's range
    public void pushNearest(float targetX, float targetY, float dx, float dy, float variance) {
        float bestDist = 1e9f;
        int bestIdx = -1;

        int i = 0;
        while (i < particleCount) {
            if (particles[i].removed) {
            	// Nothing
            } else if (particles[i].speed != 0.f) {
            	// Nothing
            } else {
                PaperInstance p = particles[i];
                float distX = targetX - p.x;
                float distY = targetY - p.y;
                float dist = distX * distX + distY * distY;

                float range = types[p.typeIndex].range;
                if (dist < range && dist < bestDist) {
                	bestIdx = i;
                	bestDist = dist;
                }
            }

            i++;
        }

        if (bestIdx >= 0) {
            float scale = (1.f + random.nextFloat() * variance) * direction;
            direction = -direction;
            setVelocity(particles[bestIdx], dx * scale, dy * scale);
            SoundManager.playShake();
        }
    }

    /**
     * Hands out frames round-robin per type, with one cursor shared by every particle of that
     * type. The type's frames must be non-null, so its texture has to be enabled first.
     */
    private void assignFrame(PaperInstance p, int typeIndex) {
        ParticleType type = types[typeIndex];
        p.frameIndex = type.frameIndex;

        type.frameIndex++;
        if (type.frameIndex >= type.frames.length) {
            type.frameIndex = 0;
        }
    }

    /**
     * Takes the next pool slot and resets its per-life fields, including a default rotation of 90.
     * It returns null once all 100 slots are in use. Direction and push values keep whatever the
     * slot last held.
     */
    public PaperInstance addParticle(float x, float y, int typeIndex) {
        PaperInstance p = null;
        if (particleCount < 100) {
            p = particles[particleCount++];
            p.x = x;
            p.y = y;
            p.angle = 90.f;
            p.speed = 0.f;
            p.typeIndex = typeIndex;
            p.overlapping = false;
            p.dirty = true;
            p.removed = false;
            p.outside = false;
            assignFrame(p, typeIndex);
        }

        return p;
    }

    /**
     * Splits one particle in place: its slot becomes the first child type, and each further child
     * is appended with addParticle. Runs only while fewer than 99 slots are in use. Children fan
     * out at equal angles from a random start, take speeds from the parent type's range, and move
     * out from their start by their own type's spawnOffset. Later children start from the first
     * child's already shifted position.
     */
    private void spawnChildren(int index) {
        if (particleCount + 1 < 100) {
            PaperInstance ptl0 = particles[index];
            ParticleType type0 = types[ptl0.typeIndex];

            int count = type0.childCount;
            if (count > 0) {
                // The assignment inside the index retypes the parent slot to its first child and
                // looks that type up. assignFrame then gives the slot a frame from its new type.
                ParticleType type1 = types[ptl0.typeIndex = type0.childTypes[0]];
                assignFrame(ptl0, ptl0.typeIndex);

                float minSpeed = type0.minSpeed;
                float range = type0.maxSpeed - minSpeed;

                // Children take per-step speeds from the parent type's minSpeed..maxSpeed.
                ptl0.speed = minSpeed + random.nextFloat() * range;

                float angle = random.nextFloat() * 6.28f;
                // Example: 4 children give a step of about 1.57 rad, so they leave at right angles
                // to one another.
                float step = 6.28f / count;
                ptl0.dirX = FloatMath.sin(angle);
                ptl0.dirY = FloatMath.cos(angle);

                float offset = type1.spawnOffset;
                ptl0.x += ptl0.dirX * offset;
                ptl0.y += ptl0.dirY * offset;

                for (int i = 1; i < count; i++) {
                    PaperInstance ptl = addParticle(ptl0.x, ptl0.y, type0.childTypes[i]);
                    ptl.angle = random.nextFloat() * 360.f;
                    ptl.speed = minSpeed + random.nextFloat() * range;

                    angle += step;
                    ptl.dirX = FloatMath.sin(angle);
                    ptl.dirY = FloatMath.cos(angle);

                    offset = types[ptl.typeIndex].spawnOffset;
                    ptl.x += ptl.dirX * offset;
                    ptl.y += ptl.dirY * offset;
                }
            }
        }
    }

    /**
     * Finds the closest particle to (x, y) among types that can still split, limited to a squared
     * distance under that type's range, and splits it. Example: a SPAWNER3 particle (range 2025)
     * 40 units away gives 1600 and qualifies, while one 50 units away gives 2500 and does not.
     */
    private void burstNearest(float x, float y) {
        float bestDist = 1e9f;
        int bestIndex = -1;

        int i = 0;
        while (i < particleCount) {
            PaperInstance p = particles[i];
            ParticleType type = types[p.typeIndex];
            if (type.childCount > 0) {
                float dx = x - p.x;
                float dy = y - p.y;
                float dist = dx * dx + dy * dy;

                if (dist < type.range) {
                    if (dist < bestDist) {
                    	bestIndex = i;
                    	bestDist = dist;
                    }
                }
            }

            i++;
        }

        if (bestIndex >= 0) {
            spawnChildren(bestIndex);
            SoundManager.playSnip();
        }
    }

    /**
     * Stores a velocity as a unit direction plus a speed. A vector shorter than 0.001 stops the
     * particle and leaves its old direction untouched. Example: (3, 4) becomes direction (0.6,
     * 0.8) and speed 5.
     */
    private void setVelocity(PaperInstance p, float dx, float dy) {
        float length = FloatMath.sqrt(dx * dx + dy * dy);
        if (length > 0.001f) {
            float norm = 1.0f / length;
            p.dirX = dx * norm;
            p.dirY = dy * norm;
            p.speed = length;
        } else {
            p.speed = 0.0f;
        }
    }

    /**
     * Checks each pair once (j > i) and skips pairs where both particles are at rest. For a
     * touching, approaching pair it computes res, the relative velocity scaled by the cosine of
     * its angle to the line from p0 to p1. p0 loses res and p1 gains it, so the sum of their
     * velocities is unchanged. In a head-on hit (cosine 1) the two velocities swap.
     */
    private void collideParticles() {
        int i = 0;
        while (i < particleCount) {
            PaperInstance p0 = particles[i];

            int j = i + 1;
            while (j < particleCount) {
                PaperInstance p1 = particles[j];
                if (p0.speed != 0.f || p1.speed != 0.f) {
                    float dx = p1.x - p0.x;
                    float dy = p1.y - p0.y;
                    float dist = dx * dx + dy * dy;

                    float minDist = types[p0.typeIndex].collisionRadius + types[p1.typeIndex].collisionRadius;
                    // Comparing squared values avoids a sqrt. Example: two small particles (radius
                    // 16 + 16) collide within 32 units, that is dist ≤ 1024. Nearly coincident
                    // pairs are skipped because they have no usable direction.
                    if (dist > minDist * minDist) {
                    	// Nothing
                    } else if (dist < 0.001f) {
                    	// Nothing
                    } else {
                        float vx0 = p0.dirX * p0.speed;
                        float vy0 = p0.dirY * p0.speed;
                        float vx1 = p1.dirX * p1.speed;
                        float vy1 = p1.dirY * p1.speed;

                        float dvx = vx0 - vx1;
                        float dvy = vy0 - vy1;
                        float dotProd = dx * dvx + dy * dvy;

                        // A non-negative dot product means p0 is closing on p1. Separating pairs
                        // are left alone so they are not pulled back together.
                        if (!(dotProd < 0)) {
                            float dvLen = FloatMath.sqrt(dvx * dvx + dvy * dvy);
                            if (dvLen < 0.001f) {
                            	// Nothing
                            } else {
                                float dLen = FloatMath.sqrt(dist);
                                float scale = dotProd / (dvLen * dLen);
                                float resDx = dvx * scale;
                                float resDy = scale * dvy;

                                setVelocity(p0, vx0 - resDx, vy0 - resDy);
                                setVelocity(p1, resDx + vx1, resDy + vy1);
                            }
                        }
                    }
                }

                j++;
            }

            i++;
        }
    }

    // Physics: pushed particles bounce off screen edges and collide with panel
    private boolean updateSettle() {
        if (pendingBurst) {
            burstNearest(burstX, burstY);
            pendingBurst = false;
        }

        collideParticles();

        // hasPanel is true when hints are off. In that case the right wall is the full layout
        // width and the panel corner below acts as an obstacle; otherwise the right wall moves 44
        // units in.
        boolean hasPanel = !(GameManager.getPrimaryMode().isHintsEnabled());
        float panelLeft = ScreenScale.getLayoutWidth() - 44;
        float panelCorner = getRowHeight() + 8.0f;

        float boundRight = ScreenScale.getLayoutWidth();
        if (hasPanel) {
        	// Nothing
        } else {
            boundRight -= 44.0f;
        }

        float boundBottom = ScreenScale.getLayoutHeight();

        int i = 0;
        boolean allStopped = true;
        while (i < particleCount) {
            PaperInstance p = particles[i];
            if (p.speed > 0.f) {
                ParticleType type = types[p.typeIndex];
                float margin = type.edgeMargin;
                boolean bounce;

                // Left
                bounce = false;
                // Each axis bounces at most once per step. The flag is cleared before the vertical
                // checks so a corner hit can flip both axes, and each flip costs 25% of the speed.
                if (p.x < margin && p.dirX < 0.f) {
                    p.dirX = -p.dirX;
                    p.speed *= 0.75f;
                    bounce = true;
                }

                // Right
                if (!bounce && p.x > boundRight - margin && p.dirX > 0.f) {
                    p.dirX = -p.dirX;
                    p.speed *= 0.75f;
                    bounce = true;
                }

                // Top
                bounce = false;
                if (p.y < margin && p.dirY < 0.f) {
                    p.dirY = -p.dirY;
                    p.speed *= 0.75f;
                    bounce = true;
                }

                // Bottom
                if (!bounce && p.y > boundBottom - margin && p.dirY > 0.f) {
                    p.dirY = -p.dirY;
                    p.speed *= 0.75f;
                    bounce = true;
                }

                // Panel collision (top-right exclusion zone)
                if (hasPanel && p.x > panelLeft - margin && p.y < margin + panelCorner) {
                    boolean bounced = false;
                    if (p.dirX > 0.f) {
                        p.dirX = -p.dirX;
                        bounced = true;
                    }
                    if (p.dirY < 0.f) {
                        p.dirY = -p.dirY;
                        bounced = true;
                    }
                    if (bounced) {
                    	p.speed *= 0.75f;
                    }
                }

                p.x += p.dirX * p.speed;
                p.y += p.dirY * p.speed;
                // Friction of 0.85 per step plus the cut below 1 keeps motion finite. Example: a
                // speed of 18 falls below 1 after 18 steps (18·0.85^18 ≈ 0.97), or sooner if it
                // bounces.
                p.speed *= 0.85f;
                if (p.speed < 1.0f) {
                    p.speed = 0.0f;
                }

                allStopped = false;
            } else {
                // A resting particle whose type can still split keeps the phase open, so state 3
                // lasts until every splittable particle has been burst.
                ParticleType type = types[p.typeIndex];
                int childCount = type.childCount;
                if (childCount > 0) {
                	allStopped = false;
                }
            }

            i++;
        }

        return allStopped;
    }

    /**
     * Moves each live moving particle along its direction without friction and marks it removed
     * once it is more than 42 units past any screen edge. Returns true when no unremoved particle
     * remains, which includes an empty pool. The mesh is refreshed only when something moved.
     */
    private boolean updateSpread() {
        float maxX = ScreenScale.getLayoutWidth() + 42.f;
        float maxY = ScreenScale.getLayoutHeight() + 42.f;
        boolean dirty = false;
        boolean allRemoved = true;

        int i = 0;
        while (i < particleCount) {
            PaperInstance p = particles[i];
            if (p.removed) {
            	// Nothing
            } else {
                if (p.speed > 0.f) {
                    p.x += p.dirX * p.speed;
                    p.y += p.dirY * p.speed;

                    if (p.x < -42.f) {
                    	p.removed = true;
                    } else if (p.x > maxX) {
                    	p.removed = true;
                    } else if (p.y < -42.f) {
                    	p.removed = true;
                    } else if (p.y > maxY) {
                    	p.removed = true;
                    }

                    p.dirty = true;
                    dirty = true;
                }

                if (!p.removed) {
                	allRemoved = false;
                }
            }

            i++;
        }

        if (dirty) {
            ParticleMesh.getInstance().updateVertices();
        }

        return allRemoved;
    }

    /**
     * Records each particle's current position as home and computes a target that maps the
     * bounding box of all particles onto x 30..267 and y 36..layoutHeight-36, keeping their
     * relative positions. An extent under 0.1 is replaced by 1e6, which collapses that axis onto
     * 30 or 36 instead of dividing by a near-zero value. Example: an x range of 100..300 sends x
     * 200 to 30 + 0.5·237 = 148.5.
     */
    private void layoutParticles() {
        float minX = 1e6f;
        float minY = 1e6f;

        float maxX = -1e6f;
        float maxY = -1e6f;

        int i = 0;
        while (i < particleCount) {
            float x = particles[i].x;
            float y = particles[i].y;

            if (x < minX) {
            	minX = x;
            }

            if (x > maxX) {
            	maxX = x;
            }

            if (y < minY) {
            	minY = y;
            }

            if (y > maxY) {
            	maxY = y;
            }

            i++;
        }

        float srcWidth = maxX - minX;
        if (srcWidth < 0.1f) {
        	srcWidth = 1e6f;
        }

        float srcHeight = maxY - minY;
        if (srcHeight < 0.1f) {
        	srcHeight = 1e6f;
        }

        float availableHeight = ScreenScale.getLayoutHeight() - 72.f;

        i = 0;
        while (i < particleCount) {
            particles[i].homeX = particles[i].x;
            particles[i].homeY = particles[i].y;
            particles[i].targetX = 30.f + (particles[i].x - minX) / srcWidth * 237.f;
            particles[i].targetY = 36.f + (particles[i].y - minY) / srcHeight * availableHeight;
            i++;
        }

        settleProgress = 0.0f;
    }

    /**
     * Speed peaks halfway through: t rises from 0 to 1 and back to 0 as progress goes from 0 to 1.
     * It is eased by 1-(1-t)², mapped into 0.1..1 so motion never stalls at the ends, and
     * multiplied by 3.25 per second of delta time. Example: at progress 0 the rate is 0.325/s, and
     * at 0.5 it is 3.25/s. Returns true on the step where progress clamps to 1.
     */
    private boolean animateLayout() {
        float t = 1.0f - Math.abs(0.5f - settleProgress) * 2.0f;
        float eased = 1.0f - (1.0f - t) * (1.0f - t);
        settleProgress = ((eased * (1.0f - 0.1f)) + 0.1f) * 3.25f * GameRenderer.getDeltaTime() + settleProgress;

        boolean done = false;
        if (settleProgress > 1.0f) {
            settleProgress = 1.0f;
            done = true;
        }

        int i = 0;
        while (i < particleCount) {
            particles[i].x = particles[i].homeX + (particles[i].targetX - particles[i].homeX) * settleProgress;
            particles[i].y = particles[i].homeY + (particles[i].targetY - particles[i].homeY) * settleProgress;
            i++;
        }

        return done;
    }

    /**
     * Height of the top-right panel, which depends on locale and screen size. updateSettle and
     * pushOffPanel size the panel's exclusion zone from it.
     */
    private float getRowHeight() {
        if (Strings.isEnglishLocale()) {
            return 56.f;
        } else if (ScreenScale.isSmall()) {
            return 87.f;
        } else {
            return 66.f;
        }
    }

    /**
     * Moves out-of-bounds particles back inside with random jitter instead of bouncing them.
     * Example: x under 16 becomes 24..40, and x past width-rightMargin lands 8..24 units inside
     * that limit; y works the same way with a bottom margin of 16. The right margin grows from 16
     * to 52 when hints are enabled. Moved particles are flagged so separateOverlaps re-checks
     * them.
     */
    private boolean bounceOffEdges() {
        boolean hasPanel = GameManager.getPrimaryMode().isHintsEnabled();
        float rightMargin = 16.f;
        if (hasPanel) {
        	rightMargin = 52.f;
        }

        float maxX = ScreenScale.getLayoutWidth();
        float maxY = ScreenScale.getLayoutHeight();
        float bottomMargin = 16.f;

        boolean changed = false;
        int i = 0;
        while (i < particleCount) {
            PaperInstance p = particles[i];
            boolean bounce = false;

            if (p.x < 16.f) {
                p.x = 24.f + random.nextFloat() * 16.f;
                bounce = true;
            } else if (p.x > maxX - rightMargin) {
                p.x = maxX - (8.f + rightMargin + random.nextFloat() * 16.f);
                bounce = true;
            }

            if (p.y < 16.f) {
                p.y = 24.f + random.nextFloat() * 16.f;
                bounce = true;
            } else if (p.y > maxY - bottomMargin) {
                p.y = maxY - (24.f + random.nextFloat() * 16.f);
                bounce = true;
            }

            if (bounce) {
                if (!p.overlapping) {
                    p.overlapping = true;
                    overlapCount++;
                }
                p.dirty = true;
                changed = true;
            }

            i++;
        }

        return changed;
    }

    /**
     * Particles inside the panel area (x past width-52 and y above rowHeight+16) are moved out at
     * random, either left to between width-76 and width-60, or down to 8..24 units below the
     * panel's bottom.
     */
    private boolean pushOffPanel() {
        float panelHeight = getRowHeight();
        float panelX = ScreenScale.getLayoutWidth() - 52;
        float panelY = panelHeight + 16.f;

        boolean changed = false;
        int i = 0;
        while (i < particleCount) {
            PaperInstance p = particles[i];

            if (p.x > panelX && p.y < panelY) {
                if (random.nextBoolean()) {
                    p.x = ScreenScale.getLayoutWidth() - 52;
                    p.x = p.x - 8.f;
                    p.x = p.x - random.nextFloat() * 16.f;
                } else {
                    p.y = panelHeight + 16.f + 8.f;
                    p.y = p.y + random.nextFloat() * 16.f;
                }

                if (!p.overlapping) {
                    p.overlapping = true;
                    overlapCount++;
                }

                p.dirty = true;
                changed = true;
            }

            i++;
        }

        return changed;
    }

    /**
     * |= does not short-circuit, so both passes always run. The result is true if either pass
     * moved anything.
     */
    private boolean resolveBounds() {
        boolean changed = false;

        changed |= bounceOffEdges();
        changed |= pushOffPanel();

        return changed;
    }

    /**
     * Relaxation pass that pushes flagged particles apart from close neighbours, processing at
     * most 20 flagged particles per call and resuming at overlapCursor. A neighbour that gets
     * shoved is flagged in turn, so the work spreads outward through a crowd. p0 stays flagged
     * only if it had to retreat at least once during its pass.
     */
    private void separateOverlaps() {
        if (overlapCount == 0) return;

        final PaperInstance[] ptls = particles;
        final int count = particleCount;
        int overlaps = overlapCount;
        final int minDist = 16;
        int cursor = overlapCursor;
        if (cursor >= count) cursor = 0;
        int iterations = 0;

        do {
            PaperInstance p0 = ptls[cursor];
            if (p0.overlapping) {
                boolean separated = false;

                for (int j = 0; j < count; j++) {
                    PaperInstance p1 = ptls[j];
                    float dx = p1.x - p0.x;
                    float dy = p1.y - p0.y;
                    float dist = dx * dx + dy * dy;

                    // Only neighbours closer than about 14.67 units are pushed apart
                    if (dist >= 215.11111f) continue;
                    if (cursor == j) continue;

                    // Coincident particles get a fixed 0.1-unit offset along x so they still have
                    // a direction to separate along. That gives a push of about 11.9 units.
                    if (dist <= 0.01f) {
                        dx = 0.1f;
                        dy = 0;
                        dist = 0.1f;
                    } else {
                        dist = FloatMath.sqrt(dist);
                    }

                    // The push length becomes 0.75·(16 - dist). Example: particles 10 units apart
                    // are pushed 4.5 units.
                    float move = (minDist - dist) * 0.75f / dist;
                    dx = dx * move;
                    dy = dy * move;

                    // p0 retreats when its last push already pointed away from this neighbour;
                    // otherwise the neighbour is shoved. This way a particle keeps moving in its
                    // current push direction.
                    if ((p0.pushX * dx + p0.pushY * dy) < 0) {
                        p0.x -= dx;
                        p0.y -= dy;
                        p0.pushX = -dx;
                        p0.pushY = -dy;
                        p0.dirty = true;
                        separated = true;
                    } else {
                        p1.x += dx;
                        p1.y += dy;
                        p1.pushX = dx;
                        p1.pushY = dy;
                        p1.dirty = true;

                        if (!p1.overlapping) {
                            p1.overlapping = true;
                            overlaps++;
                        }
                    }
                }

                if (!separated) {
                    p0.overlapping = false;
                    overlaps--;
                }

                iterations++;
            }

            cursor++;
            if (cursor >= count) cursor = 0;
        } while (iterations < 20 && overlaps > 0);

        // Stored so that the next call continues with the same count and from the same slot.
        this.overlapCount = overlaps;
        this.overlapCursor = cursor;
    }

    /**
     * Moves particles within 40 units of the finger (1600 squared) by the finger's movement plus
     * 0.1 on each axis, and flags them for separation. A move under 0.1 units returns before
     * lastTouch advances, so small moves add up until they pass that threshold.
     */
    private void dragWake() {
        float moveX = touchX;
        float moveY = touchY;

        float dx = moveX - lastTouchX;
        float dy = moveY - lastTouchY;
        float length = FloatMath.sqrt(dx * dx + dy * dy);
        if (length < 0.1f) return;

        lastTouchX = moveX;
        lastTouchY = moveY;

        int i = 0;
        while (i < particleCount) {
            PaperInstance p = particles[i];
            float pdx = p.x - moveX;
            float pdy = p.y - moveY;
            float dist = pdx * pdx + pdy * pdy;

            if (dist < 1600.f) {
                float push = 0.1f;
                float ox = dx + push;
                float oy = dy + push;
                p.x = p.x + ox;
                p.y = p.y + oy;
                // With this push recorded, separateOverlaps shoves neighbours ahead of a dragged
                // particle and moves it away from neighbours behind it.
                p.pushX = ox;
                p.pushY = oy;
                p.dirty = true;

                if (!p.overlapping) {
                    p.overlapping = true;
                    overlapCount++;
                }
            }

            i++;
        }
    }

    /**
     * Outside the outer rectangle, a particle clears both summary flags. Between the two
     * rectangles it sets its own outside flag and clears allInside. Inside the inner rectangle it
     * counts as fully in. With no particles, both results are true.
     */
    private void updateInsideFlags() {
        boolean insideOuter = true;
        boolean insideRect = true;

        int i = 0;
        while (i < particleCount) {
            PaperInstance p = particles[i];

            boolean inOuter;
            if (p.x >= outerLeft && p.x <= outerRight && p.y >= outerTop && p.y <= outerBottom) {
                inOuter = true;
            } else {
                inOuter = false;
            }

            if (!inOuter) {
                p.outside = false;
                insideOuter = false;
                insideRect = false;
            } else {
                boolean inRect;
                if (p.x >= rectLeft && p.x <= rectRight && p.y >= rectTop && p.y <= rectBottom) {
                    inRect = true;
                } else {
                    inRect = false;
                }

                if (inRect) {
                    p.outside = false;
                } else {
                    p.outside = true;
                    insideRect = false;
                }
            }

            i++;
        }

        allInside = insideRect;
        allInsideOuter = insideOuter;
    }

    /**
     * One state-5 step. While the finger is down, the drag moves particles and cancels settled,
     * and overlaps are separated every step. After the finger lifts, bounds fixes and separation
     * repeat until no flag is left; then inside flags and highlight indices are rebuilt once and
     * settled is set. Returns false only when already settled.
     */
    private boolean stepSettle() {
        boolean moved = true;

        if (touching) {
            dragWake();
            settled = false;
        }

        separateOverlaps();

        if (settled) {
        	moved = false;
        } else if (touching) {
        	// Nothing
        } else {
            if (resolveBounds()) {
                // Each separateOverlaps handles at most 20 flagged particles, so this loop may
                // take several rounds within a single step.
                do {
                    separateOverlaps();
                    resolveBounds();
                } while (hasOverlaps());
            }

            if (!hasOverlaps()) {
                updateInsideFlags();
                ParticleMesh.getInstance().buildHighlightIndices();
                settled = true;
            }
        }

        return moved;
    }

    public void step() {
        // Advances one frame according to state; the meaning of each code is given at the state
        // field.
        switch (state) {
        case 1:
        	break;

        case 2:
            if (this.updateSpread()) {
            	cleared = true;
            }
            break;

        case 3:
            if (this.updateSettle()) {
                state = 4;
                // Targets come from the final resting positions, and only then is the mesh
                // switched to the small-particle texture for the settled pool.
                this.layoutParticles();
                layoutReady = true;

                ParticleType type = types[EMITTER_PARTICLE];
                ParticleMesh.getInstance().setSource(type.texture, type.frames);
                ParticleMesh.getInstance().markAllDirty();
                ParticleMesh.getInstance().updateVertices();
            }
            break;

        case 4:
            if (this.animateLayout()) {
                state = 5;
            }
            // Every particle moves during the animation, so all are marked dirty on each step,
            // including the last one.
            ParticleMesh.getInstance().markAllDirty();
            ParticleMesh.getInstance().updateVertices();
            break;

        case 5:
            if (this.stepSettle()) {
            	ParticleMesh.getInstance().updateVertices();
            }
            break;

        case 6:
            break;
        }
    }

    /**
     * Only the last position queued before the next step is used.
     */
    public void queueBurst(float x, float y) {
        burstX = x;
        burstY = y;
        pendingBurst = true;
    }

    /**
     * Seeding lastTouch with the start point makes the first dragWake movement zero, so touching
     * down does not jolt nearby particles.
     */
    public void beginDrag(float x, float y) {
        touchX = x;
        touchY = y;
        lastTouchX = x;
        lastTouchY = y;
        touching = true;

        if (followDrag) {
            setPendingDrag(touchX, touchY, 40.0f);
        }
    }

    public void moveDrag(float x, float y) {
        touchX = x;
        touchY = y;

        if (followDrag) {
            setPendingDrag(touchX, touchY, 40.0f);
        }
    }

    public void endDrag() {
        touching = false;

        if (followDrag) {
            clearPendingDrag();
        }
    }

    private void applyOffset() {
        // Example: the drag methods' zoom of 40 gives a scale of 1.6.
        float scale = zoom / 25.0f;
        renderOffset.setScale(scale, scale);
        renderOffset.draw(offsetX, offsetY);
    }

    /**
     * Once layoutReady is set, drawing goes through ParticleMesh. Before that, each live particle
     * is drawn with its type's current frame at its position and rotation, using ONE,
     * ONE_MINUS_SRC_ALPHA blending and REPLACE texture mode. Every drawn type must have its frames
     * set.
     */
    public void draw(boolean highlight, int lockMask) {
        if (layoutReady) {
            // Rebuild indices when the lock mask changes
            if (lockMask != lastLockMask) {
                ParticleMesh.getInstance().buildIndices(lockMask);
                lastLockMask = lockMask;
            }

            ParticleMesh.getInstance().draw(highlight, smallScreen);
        } else {
            GL10 gl = GameRenderer.getGl();
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnable(GL10.GL_BLEND);
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);

            Texture prevTex = null;
            int i = 0;
            while (i < particleCount) {
                PaperInstance p = particles[i];
                ParticleType type = types[p.typeIndex];
                SpriteQuad frame = type.frames[p.frameIndex];

                if (prevTex != type.texture) {
                    prevTex = type.texture;
                    prevTex.bind();
                }

                type.texture.bind();
                frame.drawRotated(p.x, p.y, p.angle);

                i++;
            }
            // The overlay is drawn last so it sits above the particles.
            if (hasOffset) {
            	this.applyOffset();
            }
        }
    }
}
