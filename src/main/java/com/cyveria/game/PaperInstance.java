/*
 * Plain mutable record with public fields that ParticleSystem code reads and writes directly; it
 * has no behaviour of its own.
 */
package com.cyveria.game;

/**
 * One pooled particle of the ParticleSystem. The pool entries are reused; addParticle resets the
 * fields the physics reads.
 */
class PaperInstance
{
    public float x;
    public float y;
    public float angle;
    public float speed;
    public float dirX;
    public float dirY;
    public float homeX;
    public float homeY;
    public float targetX;
    public float targetY;
    public float pushX;
    public float pushY;
    public int typeIndex;
    public int frameIndex;
    /** Row and lane bits set by assignRows; ParticleMesh.buildIndices skips those in the lock mask. */
    public int lanes;
    public boolean overlapping;
    public boolean dirty;
    public boolean removed;
    /** True while the particle lies in the margin band round the paper (the highlight group). */
    public boolean outside;
    /**
     * Fixed at construction, so a pooled entry stays with the same system each time it is reused.
     */
    final ParticleSystem owner;

    PaperInstance(ParticleSystem owner)
    {
        this.owner = owner;
    }
}
