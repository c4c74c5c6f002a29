/*
 * Builds the game-menu screen. A lazily created singleton holds eleven UiButtons: nine square
 * tiles in slots 0 to 8, cut from one shared texture, plus the back and play small buttons in
 * slots 9 and 10. load rebuilds the small buttons on every call but creates the texture, template
 * and tiles only on the first call. setVisible switches the managed state of the tile sheet and
 * both small buttons, and does nothing before the first load.
 */
package com.cyveria.game;

public class GameMenuScreen extends ButtonArray {
    private static GameMenuScreen instance;
    private SmallButton back;
    private SmallButton play;
    private Texture squares;
    private ButtonDef template;
    private boolean created;

    public static GameMenuScreen getInstance() {
        if (instance == null) {
            instance = new GameMenuScreen();
        }
        return instance;
    }

    public GameMenuScreen() {
        super(11);
    }

    public void load() {
        // On a reload, the existing buttons are hidden before slots 9 and 10 are replaced.
        if (this.created) {
            setVisibleAll(false);
        }
        if (this.back == null) {
            this.back = new SmallButton("BSetGM_Back", 2);
            this.play = new SmallButton("BSetGM_Play", 3);
        }
        this.buttons[9] = this.back.createButton();
        this.buttons[10] = this.play.createButton();
        if (!this.created) {
            this.squares = new Texture("BSetGM_Squares", new MenuLabelImage(), true);
            this.template = createTemplate();
            for (int i = 0; i < 9; i++) {
                this.buttons[i] = createButton(i);
            }
            this.created = true;
        }
    }

    public void setVisible(boolean visible) {
        if (this.created) {
            this.squares.setManaged(visible);
            this.back.setActive(visible);
            this.play.setActive(visible);
        }
    }

    private ButtonDef createTemplate() {
        // A single template is shared by every tile; createButton rewrites its frameSpec fields in
        // place for each tile before passing it to UiButton.create.
        ButtonDef def = new ButtonDef(1);
        def.texture = this.squares;
        return def;
    }

    private UiButton createButton(int index) {
        ButtonDef def = this.template;
        FrameSpec f = def.frameSpec;
        int col = 0;
        int row = 0;
        if (index == 0) {
            f.width = 91;
            f.height = 94;
            // Each source rectangle starts at the same sheet coordinates where MenuLabelImage
            // draws that tile's label, for example (92,0) for tile 0.
            f.normalQuad = new SpriteQuad(this.squares, 92, 0, f.width, f.height, 0.0f, 0.0f);
        } else if (index == 1) {
            f.width = 91;
            f.height = 97;
            f.normalQuad = new SpriteQuad(this.squares, 0, 0, f.width, f.height, 0.0f, 0.0f);
            col = 1;
            row = 0;
        } else if (index == 2) {
            f.width = 91;
            f.height = 93;
            f.normalQuad = new SpriteQuad(this.squares, 0, 374, f.width, f.height, 0.0f, 0.0f);
            col = 2;
            row = 0;
        } else if (index == 3) {
            f.width = 99;
            f.height = 95;
            f.normalQuad = new SpriteQuad(this.squares, 92, 282, f.width, f.height, 0.0f, 0.0f);
            col = 3;
            row = 0;
        } else if (index == 4) {
            f.width = 91;
            f.height = 91;
            f.normalQuad = new SpriteQuad(this.squares, 0, 98, f.width, f.height, 0.0f, 0.0f);
            col = 0;
            row = 1;
        } else if (index == 5) {
            f.width = 91;
            f.height = 91;
            f.normalQuad = new SpriteQuad(this.squares, 92, 95, f.width, f.height, 0.0f, 0.0f);
            col = 1;
            row = 1;
        } else if (index == 6) {
            f.width = 91;
            f.height = 94;
            f.normalQuad = new SpriteQuad(this.squares, 96, 187, f.width, f.height, 0.0f, 0.0f);
            col = 2;
            row = 1;
        } else if (index == 7) {
            f.width = 95;
            f.height = 91;
            f.normalQuad = new SpriteQuad(this.squares, 0, 190, f.width, f.height, 0.0f, 0.0f);
            col = 3;
            row = 1;
        } else if (index == 8) {
            f.width = 91;
            f.height = 91;
            f.normalQuad = new SpriteQuad(this.squares, 0, 282, f.width, f.height, 0.0f, 0.0f);
            col = 3;
            row = 2;
        } else {
            throw new RuntimeException("unknown button type (" + index + ")");
        }
        // Resets the shared template's remaining fields for each tile; tiles have no pressed
        // image.
        f.offsetX = 0;
        f.offsetY = 0;
        f.fullWidth = f.width;
        f.fullHeight = f.height;
        f.scale = 1.0f;
        f.pressedQuad = null;
        // Centres a 384x288 grid (four 96 px columns, three 96 px rows) in the layout and moves it
        // 20 px down. For example, a 480x320 layout gives x = 48 and top = 16 + 20 = 36.
        float x = (ScreenScale.getLayoutWidth() - 384) * 0.5f;
        float top = ((ScreenScale.getLayoutHeight() - 288) * 0.5f) + 20.0f;
        // the last button sits centred between the third and fourth columns
        if (index == 8) {
            // 144 is 1.5 columns of 96. With x = 48 the tile lands at 192, and row 2 puts it at y
            // = 36 + 192 = 228.
            x = 144.0f + x;
        } else {
            x = col * 96 + x;
        }
        return UiButton.create(def, x, top + (row * 96));
    }
}
