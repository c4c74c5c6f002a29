/*
 * Maps a name to a Resource through its single method, resolve.
 */
package com.cyveria.game;

public interface Lookup {
    Resource resolve(String name);
}
