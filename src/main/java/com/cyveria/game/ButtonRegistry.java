/*
 * Holds the four in-game buttons (menu, roll and two again buttons) in fixed slots 0 to 3 and
 * creates them only on the first init. Each later init hides and drops any built UiButton, so the
 * next setGroupVisible rebuilds it. saveState and restoreState snapshot which buttons were visible
 * and show them again. restore expects every saved button to still have its UiButton.
 */
package com.cyveria.game;

public class ButtonRegistry {
    private static BaseButton[] buttons;
    private static boolean[] saved;

    public static void init() {
        if (buttons == null) {
            buttons = new BaseButton[4];
            saved = new boolean[4];
            buttons[0] = new SmallButton("BtnGP_Menu", 1);
            buttons[1] = new LargeButton("BtnGP_Roll", 1);
            buttons[2] = new LargeButton("BtnGP_AgTop", 2);
            buttons[3] = new LargeButton("BtnGP_AgBot", 3);
        }
        for (int i = 0; i < 4; i++) {
            if (buttons[i].getButton() != null) {
                buttons[i].getButton().setVisible(false);
                buttons[i].clearButton();
            }
        }
    }

    public static UiButton getButton(int which) {
        return buttons[which].getButton();
    }

    /**
     * Activating a button that has no UiButton builds one. Deactivating hides the existing one but
     * keeps it for reuse.
     */
    public static UiButton setGroupVisible(int which, boolean active) {
        buttons[which].setActive(active);
        if (buttons[which].getButton() == null) {
            if (active) {
                buttons[which].createButton();
            }
        } else if (!active) {
            buttons[which].getButton().setVisible(false);
        }
        return buttons[which].getButton();
    }

    public static void saveState() {
        for (int i = 0; i < 4; i++) {
            UiButton b = buttons[i].getButton();
            // A button with no UiButton counts as hidden.
            saved[i] = b != null && b.isVisible();
        }
    }

    public static void restoreState() {
        for (int i = 0; i < 4; i++) {
            if (saved[i]) {
                // Only shows buttons again; buttons not saved as visible are left as they are.
                buttons[i].getButton().setVisible(true);
            }
        }
    }
}
