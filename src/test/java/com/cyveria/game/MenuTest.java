/*
 * Robolectric tests that play the game through GameHarness gestures (tap, drag, touch, key) and
 * frame steps, then read internal fields with ReflectionHelpers to check the menu, the four
 * chooser carousels, Clear best times, the hints setting and the in-game buttons. Each test starts
 * in a running level. corner() opens or closes the menu, square(i) picks a menu square, and
 * swipe() and selectPage() work the open chooser. Frame counts are long enough for each animation
 * to end before the next step. After every test, noFrameFailed fails it if any rendered frame set
 * the game host's crashed flag.
 */
package com.cyveria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveria.rollajoint.R;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import stubs.GlHost;

/** The menu, its four choosers, Clear best times, Restart, the hints setting and the in-game buttons. */
public class MenuTest extends GameHarness {

    // ---- helpers: what a player does and sees ----

    private MainGameScreen menu() {
        // The tests treat the secondary mode as the menu and use isRunning to tell whether the
        // menu is up.
        return GameManager.getSecondaryMode();
    }

    private Object carousel() {
        // The open chooser is whatever sits in activeSubScreen, and the tests compare it with the
        // chooser singletons by identity.
        return ReflectionHelpers.getField(menu(), "activeSubScreen");
    }

    private boolean carouselOpen() {
        // The tests take screenState 2 to mean a chooser is open, and they expect it to drop back
        // after a select, Cancel or Back.
        return (int) ReflectionHelpers.getField(menu(), "screenState") == 2;
    }

    private int state() {
        // Reads the level's current stateType, which the tests compare with the step a new level
        // should start in.
        return ReflectionHelpers.getField(GameManager.getPrimaryMode(), "stateType");
    }

    /** The in-game Menu button, the menu's Back or Play and the carousels' Cancel share this corner. */
    private void corner() {
        tap(20, 15);
        frames(3);
    }

    /** Squares 0-7 fill a 4x2 grid of 96-px cells from (48, 36). */
    private void square(int i) {
        // Taps 45 px into each 96-px cell: for square 5, i % 4 = 1 and i / 4 = 1, so the tap lands
        // at (93 + 96, 81 + 96) = (189, 177).
        tap(93 + (i % 4) * 96, 81 + (i / 4) * 96);
        frames(5);
    }

    /** A fling to the next page (left) or the previous one (right). */
    private void swipe(boolean toNext) {
        // Both directions move 200 px over 5 steps, far enough to turn a page; the 15 frames after
        // it let the page settle.
        drag(toNext ? 400 : 100, 160, toNext ? 200 : 300, 160, 5);
        frames(15);
    }

    /** A quick tap on the centre page selects it; the "selected" hop lasts 0.6 s. */
    private void selectPage() {
        tap(240, 160);
        frames(30);
    }

    private boolean shown(UiButton b) {
        // Visibility means being in ButtonManager's buttons list, and a null button counts as not
        // shown.
        List<?> visible = ReflectionHelpers.getField(ButtonManager.getInstance(), "buttons");
        return b != null && visible.contains(b);
    }

    /** Frames in which the game clock moves on even where the renderer does not limit the rate. */
    private void play(int n) {
        for (int i = 0; i < n; i++) {
            // Moving the clock 33 ms before each frame makes 180 frames about 5.9 s of game time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(33));
            frames(1);
        }
    }

    private void press(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        // Runs the work the click posted to the main looper, so the frames that follow render its
        // outcome.
        ShadowLooper.idleMainLooper();
        frames(3);
    }

    /** The last dialog shown with this title (the licence refusal may come up on top at any time). */
    private Dialog dialog(int titleRes) {
        // The loop keeps the last match, so a later dialog with the same title wins; if none
        // matches, assertNotNull fails the test here.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (activity.getString(titleRes).equals(title(d))) found = d;
        }
        assertNotNull(found);
        return found;
    }

    /** Counts the quads one frame draws. */
    private int drawCalls() {
        int[] count = {0};
        // Every GL10 call is forwarded to GlHost.GL, so the frame still draws in full while calls
        // whose names start with glDraw are counted.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, m, args) -> {
                    if (m.getName().startsWith("glDraw")) count[0]++;
                    return m.invoke(GlHost.GL, args);
                });
        // Draws one extra frame straight on the game host with the counting GL.
        activity.getSurface().getGameHost().onDrawFrame(gl);
        return count[0];
    }

    @After
    public void noFrameFailed() {
        assertFalse("a frame threw", (boolean) ReflectionHelpers.getField(activity.getSurface().getGameHost(), "crashed"));
    }

    // ---- the menu ----

    @Test
    public void menuButtonOpensTheMenuAndBackResumesTheLevel() {
        int level = Analytics.getLevel();
        // Button 0 of the registry is the in-game Menu button, which the open menu hides and Back
        // shows again.
        UiButton menuButton = ButtonRegistry.getButton(0);
        corner();
        assertTrue(menu().isRunning());
        assertFalse(shown(menuButton));
        // Squares 0 to 8 and button 9 show as soon as the menu opens; button 10 stays hidden until
        // the timed mode is chosen, as the next test checks.
        for (int i = 0; i < 9; i++) {
            assertTrue("square " + i, shown(GameMenuScreen.getInstance().getButton(i)));
        }
        assertTrue(shown(GameMenuScreen.getInstance().getButton(9)));
        assertFalse(shown(GameMenuScreen.getInstance().getButton(10)));
        corner();
        frames(5);
        assertFalse(menu().isRunning());
        assertTrue(shown(menuButton));
        // Back resumes the same level: the state is 2 and the analytics level count is unchanged.
        assertEquals(2, state());
        assertEquals(level, Analytics.getLevel());
    }

    @Test
    public void restartStartsANewLevel() {
        int level = Analytics.getLevel();
        corner();
        square(7);
        frames(5);
        assertFalse(menu().isRunning());
        // Restart counts as a new level, so the analytics level goes up by exactly one.
        assertEquals(level + 1, Analytics.getLevel());
    }

    // ---- the choosers ----

    @Test
    public void gameModeChooserSelectsTheTimedModeForTheNextLevel() {
        corner();
        square(0);
        assertTrue(carouselOpen());
        assertSame(PlaymodeChooser.getInstance(), carousel());
        // One page on from the first lands on game mode 1, which the assertions below treat as the
        // timed mode.
        swipe(true);
        selectPage();
        assertFalse(carouselOpen());
        assertEquals(1, GameMode.getSelectedIndex());
        assertTrue(shown(GameMenuScreen.getInstance().getButton(10)));
        corner();
        frames(5);
        assertFalse(menu().isRunning());
        // Closing the menu starts the level in the mode just chosen, with a BestTimeScreen and
        // state 1.
        assertTrue(GameManager.getPrimaryMode().getCurrentMode() instanceof BestTimeScreen);
        assertEquals(1, state());
    }

    @Test
    public void budChooserSkipsTheLockedStrainAndLoadsTheChosenBud() {
        corner();
        square(1);
        assertSame(StrainPicker.getInstance(), carousel());
        // Before the first strain comes the last, pineapple express, which is locked.
        swipe(false);
        selectPage();
        assertEquals("jackherer", Strain.getSelected().slug);
        int level = Analytics.getLevel();
        corner();
        frames(5);
        assertEquals(level + 1, Analytics.getLevel());
        // The large particle texture is loaded from an asset whose name ends in the chosen
        // strain's slug.
        Texture large = ReflectionHelpers.getField(ParticleSystem.getInstance(), "largeTexture");
        assertEquals("texture_particles_large_jackherer.png", ReflectionHelpers.getField(large, "assetName"));
    }

    @Test
    public void paperChooserSkipsTheLockedGrapeAndRollsABlunt() {
        corner();
        square(2);
        assertSame(PaperChooser.getInstance(), carousel());
        swipe(false);
        selectPage();
        assertEquals("blunt", Paper.getCurrent().key);
        corner();
        frames(5);
        // A blunt is split open instead of starting from the bag.
        assertEquals(6, state());
    }

    /** A chooser card's description keeps every line, past eight too. */
    @Test
    public void aLongDescriptionKeepsEveryLine() {
        // Ten explicit line breaks at a 426-px width give ten lines, and the tenth is kept whole.
        String[] lines = BitmapUtils.wrapText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10", new Paint(), 426.0f);
        assertEquals(10, lines.length);
        assertEquals("10", lines[9]);
    }

    @Test
    public void grinderChooserSelectsTheGrinderForTheNextLevel() {
        corner();
        square(3);
        assertSame(GrinderChooser.getInstance(), carousel());
        swipe(true);
        selectPage();
        assertEquals("wood", GrinderType.getSelected().key);
        corner();
        frames(5);
        assertEquals(11, state());
    }

    @Test
    public void cancelOrBackLeavesTheChoiceAndTheLevelAsTheyWere() {
        int level = Analytics.getLevel();
        corner();
        square(0);
        swipe(true);
        // While a chooser is open the corner acts as Cancel, so the game mode stays at index 0.
        corner();
        frames(5);
        assertFalse(carouselOpen());
        assertEquals(0, GameMode.getSelectedIndex());
        square(1);
        swipe(true);
        // Back closes only the chooser: the menu keeps running and the strain stays at index 0.
        key(KeyEvent.KEYCODE_BACK);
        frames(2);
        assertFalse(carouselOpen());
        assertEquals(0, Strain.getSelectedIndex());
        assertTrue(menu().isRunning());
        corner();
        frames(5);
        assertFalse(menu().isRunning());
        assertEquals(level, Analytics.getLevel());
    }

    @Test
    public void onlyAQuickStillTapSelectsAndOnlyALongDragTurnsThePage() {
        corner();
        square(0);
        // A 60-px drag in three steps is too short to turn the page, so centerPage stays 0.
        drag(300, 160, 240, 160, 3);
        frames(10);
        assertEquals(0, (int) ReflectionHelpers.getField(carousel(), "centerPage"));
        // A press held still for 12 frames is not a quick tap, so the chooser stays open.
        touch(MotionEvent.ACTION_DOWN, 240, 160);
        frames(12);
        touch(MotionEvent.ACTION_UP, 240, 160);
        frames(30);
        assertTrue(carouselOpen());
        // A 20-px drag in a single step neither selects the page nor turns it.
        drag(240, 160, 260, 160, 1);
        frames(30);
        assertTrue(carouselOpen());
        selectPage();
        assertFalse(carouselOpen());
    }

    // ---- Clear best times ----

    @Test
    public void clearBestTimesAsksOnceASecondThenClears() {
        // Seeds a best time so the test can see whether Clear keeps or removes it.
        Paper.findByKey("classic").fastestRoll = 42f;
        corner();
        square(0);
        // The Clear button belongs to the game-mode chooser's second page, so it is hidden on the
        // first page and shown after one swipe.
        UiButton clear = SettingsScreen.getInstance().getButton(1);
        assertFalse(shown(clear));
        swipe(true);
        assertTrue(shown(clear));
        int before = ShadowDialog.getShownDialogs().size();
        // Two taps in a row open only one confirmation dialog.
        tap(337, 250);
        tap(337, 250);
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        press(dialog(R.string.dialog_title_confirm), DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the confirmation keeps the seeded 42.
        assertEquals(42f, Paper.findByKey("classic").fastestRoll, 0f);
        frames(30);
        tap(337, 250);
        press(dialog(R.string.dialog_title_confirm), DialogInterface.BUTTON_POSITIVE);
        // Confirming sets the best time to 0 and opens a Done dialog.
        assertEquals(0f, Paper.findByKey("classic").fastestRoll, 0f);
        assertTrue(dialog(R.string.dialog_title_done).isShowing());
    }

    // ---- the dialog-closed hook ----

    @Test
    public void keepRollingLeavesTheMenuAndSquaresWaitForTheDialog() {
        corner();
        // Square 5 opens the stats dialog over the menu.
        square(5);
        Dialog stats = dialog(R.string.stats_dialog_title);
        // While that dialog is up, square 0 opens no chooser.
        square(0);
        assertFalse(carouselOpen());
        // Its positive button closes the dialog and the menu too, so the level goes on.
        press(stats, DialogInterface.BUTTON_POSITIVE);
        frames(5);
        assertFalse(menu().isRunning());
    }

    // ---- hints setting ----

    @Test
    public void hintsShowOnlyWhileTheHintsSettingIsOn() {
        frames(30);
        // Draw calls of one frame while hints are on, the baseline for the final check.
        int withHints = drawCalls();
        corner();
        assertNull(HintDisplay.getCurrentText());
        square(4);
        Dialog prefs = dialog(R.string.prefs_title);
        // Clicking the hints row turns the setting off before the dialog is confirmed.
        prefs.findViewById(R.id.frame_hints).performClick();
        press(prefs, DialogInterface.BUTTON_POSITIVE);
        assertFalse(GameManager.getPrimaryMode().isHintsEnabled());
        assertTrue(menu().isRunning());
        // With hints just turned off, the menu shows the hints_show_hints text.
        assertEquals(activity.getString(R.string.hints_show_hints), HintDisplay.getCurrentText());
        corner();
        frames(30);
        assertEquals(activity.getString(R.string.hint_drag_bud_from_bag), HintDisplay.getCurrentText());
        // Once hints are off, a frame of the level draws fewer quads than the baseline.
        assertTrue(drawCalls() < withHints);
    }

    // ---- in-game buttons ----

    @Test
    public void againOnTheResultsOutlastsTheMenuAndStartsANewLevel() {
        corner();
        square(0);
        swipe(true);
        selectPage();
        corner();
        frames(5);
        // The timed roll is over: the level moves on to the results.
        ReflectionHelpers.setField(GameManager.getPrimaryMode(), "nextStateType", 12);
        // About 5.9 s of game time lets the level reach the results step set just above.
        play(180);
        // Button 3 of the registry is the Again button on the results.
        UiButton again = ButtonRegistry.getButton(3);
        assertTrue(shown(again));
        // The menu hides it, and Back brings it back.
        corner();
        assertFalse(shown(again));
        corner();
        assertTrue(shown(again));
        int level = Analytics.getLevel();
        // Tapping Again starts a new level in the timed mode (state 1) and hides the button.
        tap(240, 296);
        play(3);
        assertEquals(level + 1, Analytics.getLevel());
        assertFalse(shown(again));
        assertEquals(1, state());
    }
}
