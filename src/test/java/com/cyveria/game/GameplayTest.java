/*
 * Plays whole levels through the harness and checks the game's visible results: hint texts,
 * particle counts, button visibility, the timer, costs and stored preferences. Each test starts
 * from the launched activity. Tests that need another paper, grinder or mode pick it in the menu
 * and restart, then wait for the opening hint before they act. The shared steps (dropBud,
 * tapChunks, lineUp, rollPaper) are used in order, because each waits on the hint that the
 * previous step leaves.
 */
package com.cyveria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.cyveria.rollajoint.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Rolling: by hand, with the grinder, a blunt, the fastest-roll mode and the cost. */
public class GameplayTest extends GameHarness {

    /** Opens the menu, makes a choice there (as a chooser does), then Restart: a new level. */
    private void newLevel(Runnable choice) {
        // The choice is made while the menu is open, so the Restart that follows builds the level
        // with it.
        tap(20, 15);
        frames(3);
        choice.run();
        tap(380, 180);
        frames(5);
    }

    /** The What's New dialog of the first start pauses the timed mode until it is answered. */
    private void answerWhatsNew() {
        // Only a dialog that is still showing and has the What's New title is answered, with its
        // positive button. If there is none, the three frames still run.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && activity.getString(R.string.whatsnew_dialog_title)
                    .equals(title(d))) {
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        frames(3);
    }

    private void turnGrinder() {
        touch(MotionEvent.ACTION_DOWN, 320, 160);
        for (int i = 1; i <= 160; i++) {
            // Circles of radius 80 about (240, 160), starting at angle 0, which is the down point
            // (320, 160). 160 moves of 0.1 rad make 16 rad, about two and a half turns.
            touch(MotionEvent.ACTION_MOVE, 240 + 80 * (float) Math.cos(i * 0.1), 160 + 80 * (float) Math.sin(i * 0.1));
        }
        touch(MotionEvent.ACTION_UP, 320, 160);
        frames(3);
    }

    @Test
    public void aBudIsTakenFromTheBagAndBrokenByHand() {
        until(() -> hintIs(R.string.hint_drag_bud_from_bag), 90);
        dropBud(200, 200);
        assertTrue(hintIs(R.string.hint_tap_chunks));
        tapChunks();
        // The whole bud breaks down into 46 pieces, which are then laid out for the line-up.
        assertEquals(46, ParticleSystem.getInstance().getParticleCount());
        assertTrue(hintIs(R.string.hint_line_up_in_box));
    }

    @Test
    public void weedLinedUpInTheBoxIsRolled() {
        dropBud(200, 200);
        tapChunks();
        lineUp();
        // Roll's hint may take some frames to appear after the last piece is in the box.
        assertTrue(until(() -> hintIs(R.string.hint_press_button_to_roll), 90));
        tap(240, 55);
        frames(3);
        assertTrue(hintIs(R.string.hint_roll_bottom));
        rollPaper();
        assertTrue(PaperScene.getInstance().isRolling());
        assertTrue(hintIs(R.string.hint_twist_ends_or_add_filter));
    }

    @Test
    public void theFilterGoesIntoTheMouthEndAndTheOtherEndIsTwisted() {
        dropBud(200, 200);
        tapChunks();
        lineUp();
        tap(240, 55);
        rollPaper();
        insertFilter();
        // Winning is signalled as soon as the filter is in, before the other end is twisted.
        assertTrue(until(GameFlow::isWon, 60));
        assertTrue(hintIs(R.string.hint_twist_other_end));
        twistEnd(138, 20);
        assertTrue(until(() -> GameManager.getPrimaryMode().isLevelDone(), 150));
        assertTrue(hintIs(R.string.hint_inhale_and_light));
    }

    @Test
    public void aJointIsRolledWithTheGrinder() {
        newLevel(() -> GrinderType.setSelectedIndex(1));
        until(() -> hintIs(R.string.hint_grinder_open_empty), 90);
        // The lid is dragged to screen (440, 160), and it is later dragged back from there to
        // close the grinder.
        drag(240, 160, 440, 160, 20); // the lid off
        dropBud(160, 240); // into the bowl at the screen's centre
        assertTrue(hintIs(R.string.hint_close_grinder));
        drag(440, 160, 245, 160, 20);
        frames(3);
        assertTrue(hintIs(R.string.hint_turn_grinder));
        turnGrinder();
        assertTrue(hintIs(R.string.hint_grinder_open_full));
        drag(240, 160, 440, 160, 20);
        frames(3);
        tap(240, 160);
        // The two taps are three frames apart, as each tap() runs three frames.
        tap(240, 160); // a double tap dumps it
        assertTrue(until(() -> hintIs(R.string.hint_line_up_in_box), 150));
        assertEquals(46, ParticleSystem.getInstance().getParticleCount());
    }

    @Test
    public void aBluntIsSplitUnrolledDumpedRefilledAndRolled() {
        newLevel(() -> Paper.setCurrentIndex(1));
        until(() -> hintIs(R.string.hint_split_open_blunt), 90);
        // In play coordinates, this is a single drag along the blunt's full length at x 138 in 24
        // steps.
        dragAt(138, 48, 138, 432, 24); // down the middle
        until(() -> hintIs(R.string.hint_unroll_edges), 90);
        for (float y : new float[] {48, 267, 432}) {
            // Each edge is pulled 100 outward, one to each side of the split at 138, at three
            // heights.
            dragAt(130, y, 30, y, 10); // each edge outwards
            dragAt(146, y, 246, y, 10);
        }
        assertTrue(until(() -> hintIs(R.string.hint_dump_blunt), 90));
        frames(30);
        ParticleSystem ps = ParticleSystem.getInstance();
        // Each round flicks one resting tobacco piece that is not yet removed. Up to 40 rounds
        // run, stopping once the bag hint shows.
        for (int k = 0; k < 40 && !hintIs(R.string.hint_drag_bud_from_bag); k++) {
            for (int i = 0; i < ps.getParticleCount(); i++) {
                PaperInstance p = ps.getParticles()[i];
                if (!p.removed && p.speed == 0) {
                    tapAt(p.x, p.y); // flicks the tobacco off the screen
                    break;
                }
            }
            frames(3);
        }
        dropBud(200, 200);
        tapChunks();
        lineUp();
        tap(240, 55);
        rollPaper(); // a blunt has no filter board and no ends to twist
        // The check runs every frame until the level ends, so the board must stay unready for the
        // whole roll.
        for (int i = 0; i < 150 && !GameManager.getPrimaryMode().isLevelDone(); i++) {
            frames(1);
            assertFalse(GameFlow.isBoardReady());
        }
        assertTrue(hintIs(R.string.hint_inhale_and_light));
    }

    @Test
    public void theFastestRollIsTimedAndANewBestIsStored() {
        newLevel(() -> GameMode.setSelectedIndex(1));
        answerWhatsNew();
        Layer timer = GameManager.getPrimaryMode().getCurrentMode();
        // Sixty frames are about 960 ms of countdown, during which the timer must not start.
        frames(60); // 3, 2, 1 ...
        assertEquals(0f, timer.getElapsed(), 0f);
        assertTrue(until(() -> hintIs(R.string.hint_drag_bud_from_bag), 90));
        assertTrue(timer.getElapsed() > 0);
        rollJoint();
        assertTrue(until(() -> ButtonRegistry.getButton(3) != null, 150)); // the results
        float time = timer.getElapsed();
        frames(30);
        // Thirty more frames leave the timer's value exactly unchanged.
        assertEquals(time, timer.getElapsed(), 0f); // stopped at the end of the roll
        assertTrue(until(() -> ButtonRegistry.getButton(3).isVisible(), 200)); // Again
        SharedPreferences prefs = activity.getSharedPreferences(Prefs.getPrefsName(), 0);
        // The best time is stored under the classic paper's key with the exact timer value.
        assertEquals(time, prefs.getFloat("fastestRoll_classic", 0f), 0f);
        // A tap where Again shows restarts the countdown, so the timer reads 0 again.
        tap(240, 295);
        frames(3);
        assertEquals(0f, timer.getElapsed(), 0f); // a new countdown
    }

    @Test
    public void eachJointsCostIsAddedToTheSessionAndLifetimeTotals() {
        rollJoint();
        PlayScreen play = GameManager.getPrimaryMode();
        long cost = play.getSessionCost();
        // Any cost from 824 to 1023 pennies is accepted. After the first joint of a fresh
        // application the session and lifetime totals are equal.
        assertTrue(cost >= 824 && cost <= 1023);
        assertEquals(cost, play.getLifetimeCost());
        tap(20, 15);
        frames(3);
        tap(190, 180); // Stats
        frames(3);
        // Pennies are shown as dollars with two decimals. For example, 912 gives "9.12".
        String dollars = String.format("%.2f", cost / 100.0);
        assertEquals("Lifetime cost: $" + dollars + "\nThis session: $" + dollars,
                message(ShadowDialog.getLatestDialog()));
        // The lifetime total is read from preferences only after pause, which is when it is
        // expected to have been saved.
        controller.pause();
        SharedPreferences prefs = activity.getSharedPreferences(Prefs.getPrefsName(), 0);
        assertEquals(cost, prefs.getLong("lifetimePennyCost", 0));
    }

    @Test
    public void aBudLetGoNearTheBagFallsBackOntoIt() {
        dropBud(120, 380);
        assertTrue(hintIs(R.string.hint_drag_bud_from_bag));
        // A bud that falls back leaves no pieces in the particle system.
        assertEquals(0, ParticleSystem.getInstance().getParticleCount());
        dropBud(200, 200); // taken again from its place on the bag
        assertTrue(hintIs(R.string.hint_tap_chunks));
    }

    @Test
    public void rollIsOfferedOnlyWhileAllTheWeedIsInTheBox() {
        dropBud(200, 200);
        tapChunks();
        lineUp();
        PaperInstance p = ParticleSystem.getInstance().getParticles()[0];
        // Play x 250 is past the box's right side at 158.7, so one piece leaves the box.
        dragAt(p.x, p.y, 250, p.y, 20);
        frames(5);
        assertFalse(ButtonRegistry.getButton(1).isVisible());
        assertTrue(until(() -> hintIs(R.string.hint_line_up_in_box), 30));
        // The same point that showed Roll before is tapped, and the roll hint must not replace the
        // line-up hint.
        tap(240, 55); // where Roll was: nothing rolls
        frames(5);
        assertTrue(hintIs(R.string.hint_line_up_in_box));
        lineUp();
        assertTrue(ButtonRegistry.getButton(1).isVisible());
    }

    @Test
    public void rollingStartsWithTheWeedWhereItWasLinedUp() {
        dropBud(200, 200);
        tapChunks();
        lineUp();
        ParticleSystem ps = ParticleSystem.getInstance();
        // The positions are stored interleaved: x at 2i and y at 2i + 1.
        float[] before = new float[2 * ps.getParticleCount()];
        for (int i = 0; i < ps.getParticleCount(); i++) {
            before[2 * i] = ps.getParticles()[i].x;
            before[2 * i + 1] = ps.getParticles()[i].y;
        }
        tap(240, 55);
        frames(3);
        assertEquals(before.length / 2, ps.getParticleCount());
        for (int i = 0; i < ps.getParticleCount(); i++) {
            PaperInstance p = ps.getParticles()[i];
            assertEquals(before[2 * i], p.x, 0f);
            assertEquals(before[2 * i + 1], p.y, 0f);
            assertNotEquals(0, p.lanes); // sorted into the rows that hide as they are rolled
        }
    }

    @Test
    public void withoutAFilterBothEndsAreTwistedAndTheBoardGoesBack() {
        dropBud(200, 200);
        tapChunks();
        lineUp();
        tap(240, 55);
        rollPaper();
        frames(30);
        assertTrue(GameFlow.isBoardReady());
        // Play y 48 and 432 are the paper's two ends, the same heights that rollPaper rubs.
        twistEnd(138, 48);
        assertTrue(PaperScene.getInstance().isRolling()); // one end is not enough
        twistEnd(138, 432);
        assertTrue(until(() -> GameManager.getPrimaryMode().isLevelDone(), 150));
        assertFalse(GameFlow.isWon());
        assertFalse(GameFlow.isBoardReady());
    }

    @Test
    public void grinderTouchesMapTheSameWhileTheOverlayBlinks() {
        newLevel(() -> GrinderType.setSelectedIndex(1));
        until(() -> hintIs(R.string.hint_grinder_open_empty), 90);
        // The refused licence blinks the overlay 16 frames in 32; the lid must follow every move.
        touch(MotionEvent.ACTION_DOWN, 240, 160);
        // Each 5-pixel move must reach the grinder at once, over 40 moves from x 240 to 440.
        // Frames alternate with the overlay's blink, so both of its phases are covered.
        for (int i = 1; i <= 40; i++) {
            touch(MotionEvent.ACTION_MOVE, 240 + 5 * i, 160);
            assertEquals(240 + 5 * i, GrinderSprite.getX(), 0f);
            assertEquals(160, GrinderSprite.getY(), 0f);
        }
        touch(MotionEvent.ACTION_UP, 440, 160);
        // A bud let go beside the bowl is not taken; inside the bowl it is.
        dropBud(60, 100);
        assertTrue(hintIs(R.string.hint_put_bud_right_inside));
        dragAt(60, 100, 160, 240, 10);
        frames(30);
        assertTrue(hintIs(R.string.hint_close_grinder));
    }

    @Test
    public void theBluntsTobaccoBurstsInAThinBandDownItsMiddle() {
        newLevel(() -> Paper.setCurrentIndex(1));
        assertTrue(until(() -> hintIs(R.string.hint_split_open_blunt), 90));
        PaperScene paper = PaperScene.getInstance();
        // The blunt's middle is the paper's left offset plus half its width.
        float middle = paper.getOffsetX() + paper.getAreaWidth() / 2;
        ParticleSystem ps = ParticleSystem.getInstance();
        assertEquals(15, ps.getParticleCount());
        for (int i = 0; i < ps.getParticleCount(); i++) {
            PaperInstance p = ps.getParticles()[i];
            // All 15 pieces lie within 2 of the middle, and at least 25 from the paper's top and
            // bottom.
            assertTrue(Math.abs(p.x - middle) <= 2);
            assertTrue(p.y >= paper.getOffsetY() + 25 && p.y <= paper.getOffsetY() + paper.getAreaHeight() - 25);
        }
    }

    @Test
    public void aSlowerFastestRollKeepsTheBest() {
        newLevel(() -> {
            GameMode.setSelectedIndex(1);
            // Set before Restart, so the timed level starts with a stored best of one second.
            Paper.findByKey("classic").fastestRoll = 1f; // an earlier best of one second
        });
        answerWhatsNew();
        Layer timer = GameManager.getPrimaryMode().getCurrentMode();
        until(() -> hintIs(R.string.hint_drag_bud_from_bag), 200);
        rollJoint();
        assertTrue(until(() -> ButtonRegistry.getButton(3).isVisible(), 200));
        assertTrue(timer.getElapsed() > 1f);
        // The slower roll leaves the best time at exactly the earlier value.
        assertEquals(1f, timer.getBestTime(), 0f);
    }
}
