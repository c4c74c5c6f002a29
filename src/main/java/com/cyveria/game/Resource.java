package com.cyveria.game;

/**
 * What a Lookup resolves a name to. It has no members.
 */
public interface Resource {
}
