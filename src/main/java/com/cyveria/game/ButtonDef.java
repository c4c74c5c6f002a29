/*
 * Describes a button of type 1, which gets a FrameSpec, or type 2, which gets a SheetSpec; any
 * other type throws. UiButton.create uses the same numbers to choose ImageButton or LabelButton.
 */
package com.cyveria.game;

public class ButtonDef {
    public Texture texture;

    public FrameSpec frameSpec;
    public SheetSpec sheetSpec;
    
    public int type;

    public ButtonDef(int type) {
        switch (type) {
            case 1: this.frameSpec = new FrameSpec(this); break;
            case 2: this.sheetSpec = new SheetSpec(this); break;
            default: throw new RuntimeException("unknown type");
        }
        this.type = type;
    }
}
