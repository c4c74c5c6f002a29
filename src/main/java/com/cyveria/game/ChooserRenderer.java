/*
 * Base for carousel pages: a subclass picks the item with setIndex and draws it in render, and
 * createBitmap, the BitmapProvider entry point, calls render, so each upload draws a new bitmap
 * for the current index.
 */
package com.cyveria.game;

import android.graphics.Bitmap;

/**
 * A page of a PagedCarousel: draws one item of a chooser as a card bitmap.
 */
public abstract class ChooserRenderer implements BitmapProvider {

    public abstract void setIndex(int index);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract float getScale();

    /** True when the page shows the carousel's action button (Clear). */
    public boolean hasActionButton() {
        // Pages show no action button unless a subclass overrides this.
        return false;
    }

    public abstract Bitmap render();

    public Bitmap createBitmap() {
        return render();
    }
}
