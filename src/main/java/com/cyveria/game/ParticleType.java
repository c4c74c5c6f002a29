/*
 * Plain data for one particle type: its texture and frames, the child types it spawns, and the
 * values used for picking, collision, spawning and speed. owner is the ParticleSystem that built
 * it.
 */
package com.cyveria.game;

/**
 * One of the six particle types: its frames and the children it bursts into.
 */
class ParticleType
{
    public Texture texture;
    public SpriteQuad[] frames;
    /** Next frame handed out, round-robin. */
    public int frameIndex;
    public int childCount;
    public int[] childTypes;
    /** Squared pick radius. */
    public float range;
    public float edgeMargin;
    public float collisionRadius;
    public float spawnOffset;
    public float minSpeed;
    public float maxSpeed;
    final ParticleSystem owner;

    ParticleType(ParticleSystem owner)
    {
        this.owner = owner;
    }
}
