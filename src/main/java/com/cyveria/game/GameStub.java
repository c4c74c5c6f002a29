/*
 * Declares an empty package-private class with no members.
 */
package com.cyveria.game;

class GameStub {
}
