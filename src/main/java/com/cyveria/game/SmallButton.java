/*
 * Builds a small corner button at (2,2) from a SmallButtonImage texture that holds the normal
 * frame on top and the pressed frame one pixel below it. The image and texture are made once, and
 * each createButton call builds a new UiButton sized by the image's scale.
 */
package com.cyveria.game;

class SmallButton extends BaseButton {
    private SmallButtonImage image;
    private Texture texture;
    private String label;
    private int kind;

    public SmallButton(String label, int type) {
        this.label = label;
        this.kind = type;
    }

    @Override
    public UiButton createButton() {
        if (this.image == null) {
            this.image = new SmallButtonImage(this.kind);
            this.texture = new Texture(this.label, this.image, true);
        }
        ButtonDef def = new ButtonDef(1);
        def.texture = this.texture;
        FrameSpec f = def.frameSpec;
        int iconW = this.image.getWidth();
        int iconH = this.image.getHeight();
        float scale = this.image.getScale();
        f.normalQuad = new SpriteQuad(this.texture, 0, 0, iconW, iconH, 0.0f, 0.0f);
        // The pressed frame starts at iconH + 1, the row where SmallButtonImage draws its second
        // copy of the label.
        f.pressedQuad = new SpriteQuad(this.texture, 0, iconH + 1, iconW, iconH, 0.0f, 0.0f);
        // For example, on a small screen 64x20 at scale 1.333333 gives 85x26 after truncation.
        f.width = (int) (iconW * scale);
        f.height = (int) (iconH * scale);
        f.scale = scale;
        f.fullHeight = 51;
        // Type 5 (clear) is centred vertically in the 51 px slot; for example, height 26 gives
        // offsetY = -(25 >> 1) = -12.
        if (this.kind == 5) {
            f.offsetX = 0;
            f.offsetY = -((51 - f.height) >> 1);
            f.fullWidth = f.width;
        } else {
            f.offsetX = -2;
            f.offsetY = -2;
            f.fullWidth = f.width + 2;
        }
        this.button = UiButton.create(def, 2.0f, 2.0f);
        // The pivot is the top-left corner.
        this.button.setPivotX(0.0f);
        this.button.setPivotY(0.0f);
        return this.button;
    }

    @Override
    public void setActive(boolean active) {
        if (this.texture != null) {
            this.texture.setManaged(active);
        }
    }
}
