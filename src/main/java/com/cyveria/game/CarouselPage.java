/*
 * Holds one carousel slot: the page view, the texture rendered from it, and the sprite that draws
 * it.
 */
package com.cyveria.game;

class CarouselPage
{
    public Texture pageTexture;
    public SpriteQuad pageSprite;
    public ChooserRenderer pageView;
    final PagedCarousel owner;

    CarouselPage(PagedCarousel owner)
    {
        this.owner = owner;
    }
}
