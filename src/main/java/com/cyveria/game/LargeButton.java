/*
 * Builds one large nine-slice button. Its background comes from a texture shared by all large
 * buttons, and its label from a per-button ButtonLabelImage texture. A static count of active
 * label textures decides the shared background's managed state: it is turned on when the count
 * goes from 0 to 1 and off when it falls back to 0. createButton loads the label once and builds a
 * new horizontally centred UiButton on each call.
 */
package com.cyveria.game;

class LargeButton extends BaseButton {
    private static Texture sharedTexture;
    private static int loadedCount;
    private ButtonLabelImage image;
    private Texture texture;
    private String label;
    private int kind;

    public LargeButton(String label, int type) {
        this.label = label;
        this.kind = type;
    }

    @Override
    public UiButton createButton() {
        if (sharedTexture == null) {
            sharedTexture = new Texture("LargeButton_BG", "texture_ui_large_button.png");
        }
        if (this.image == null) {
            this.image = new ButtonLabelImage(this.kind);
            this.texture = new Texture(this.label, this.image, true);
            // The first creation of a label texture counts toward loadedCount, just as activation
            // does in setActive.
            loadedCount++;
            if (loadedCount == 1) {
                sharedTexture.setManaged(true);
            }
        }
        ButtonDef def = new ButtonDef(2);
        SheetSpec s = def.sheetSpec;
        s.sheetX = 0;
        s.sheetY = 0;
        s.pressedX = 26;
        s.pressedY = 0;
        s.leftWidth = 10;
        s.middleWidth = 1;
        s.rightWidth = 14;
        s.height = 42;
        s.pad = 0;
        // Centres the 42 px sprite in a 51 px slot: -((51 - 42) >> 1) = -4.
        s.centerOffset = -((51 - s.height) >> 1);
        s.slotHeight = 51;
        int labelW = this.image.getWidth();
        int labelH = this.image.getHeight();
        s.texture = this.texture;
        s.quad = new SpriteQuad(this.texture, 0, 0, labelW, labelH, 0.0f, 0.0f);
        s.textX = 15;
        s.textY = 5;
        // The width covers the label plus 34 px of end pieces; for example, the English roll label
        // gives 55 + 34 = 89 px.
        s.fullWidth = labelW + 34;
        s.clipWidth = s.fullWidth;
        def.texture = sharedTexture;
        // The integer shift halves the spare width; for example, (480 - 89) >> 1 = 195.
        float posX = (ScreenScale.getLayoutWidth() - s.fullWidth) >> 1;
        // Type 3 (the bottom again button) sits at y 275, the others at 35.
        float posY = this.kind == 3 ? 275.0f : 35.0f;
        this.button = UiButton.create(def, posX, posY);
        return this.button;
    }

    @Override
    public void setActive(boolean active) {
        // Acts only on an actual change of state, so repeated calls with the same flag leave the
        // count unchanged.
        if (this.texture != null && this.texture.isManaged() != active) {
            if (active) {
                loadedCount++;
                if (loadedCount == 1) {
                    sharedTexture.setManaged(true);
                }
            } else {
                loadedCount--;
                if (loadedCount == 0) {
                    sharedTexture.setManaged(false);
                }
                // A count below zero throws.
                if (loadedCount < 0) {
                    throw new RuntimeException("mNumLoaded=" + loadedCount);
                }
            }
            this.texture.setManaged(active);
        }
    }
}
