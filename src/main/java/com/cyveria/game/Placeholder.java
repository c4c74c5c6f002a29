/*
 * Empty package-private class with no fields or methods.
 */
package com.cyveria.game;

class Placeholder {

}
