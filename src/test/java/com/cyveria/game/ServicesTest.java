/*
 * Tests the dialogs fed by the notify server (what's new, update, info, licence time), the licence
 * check and the cross-promotion ads. A JUnit rule starts one NotifyServer on a temporary directory
 * for the whole class, points the notify.url property at it, and before each test writes the pages
 * named in that test's @Pages annotation. restart() rebuilds the activity and has the notify prefs
 * read again, so choices stored in one run show in the next. Most server dialogs appear only once
 * the level reaches the tap-chunks step, so tests first dismiss What's new, wait for the poll and
 * drag the bud.
 */
package com.cyveria.game;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;

import com.cyveria.rollajoint.R;

import java.io.File;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.AdCampaignStandIn;
import stubs.GlHost;
import stubs.LicensingServiceStandIn;
import stubs.NotifyServer;

/** Server messages, the licence check and ads with the stand-ins of stubs/. */
public class ServicesTest extends GameHarness {

    /** The notify pages this test's server serves: name, reply, name, reply, ... */
    @Retention(RetentionPolicy.RUNTIME)
    @interface Pages {
        /**
         * Pairs of a page file name followed by its reply, so the array length must be even.
         */
        String[] value();
    }

    /**
     * URL-encoded form data; the test expects the message to read "Hello!" and the three buttons
     * Open, Forum and No more.
     */
    private static final String INFO_MESSAGE = "title_text=News&msg=Hello%21"
            + "&button0_text=Open&button0_url=http%3A%2F%2F127.0.0.1%2Fnews"
            + "&button1_text=Forum&button1_url=http%3A%2F%2F127.0.0.1%2Fforum&button2_text=No+more";
    /**
     * The third button text ends in a space because the test expects the count to follow it, as in
     * "Continue in 3".
     */
    private static final String LICENCE_MESSAGE = "title_text=Trial&msg=Time+is+up&button0_text=Buy"
            + "&button0_url=market%3A%2F%2Fdetails%3Fid%3Dcom.cyveria.rollajoint"
            + "&button1_text=Continue&button2_text=Continue+in+";
    /**
     * Static so that the one server and its directory serve every test of the class.
     */
    private static File pagesDir;
    private static NotifyServer server;

    /** Before the game starts: the notify stand-in runs on 127.0.0.1 and holds this test's pages. */
    @Rule
    public final TestRule notifyPages = (base, description) -> new Statement() {
        @Override
        public void evaluate() throws Throwable {
            // Only the first test starts the server and sets notify.url; later tests reuse both.
            if (server == null) {
                pagesDir = Files.createTempDirectory("notify").toFile();
                server = new NotifyServer(pagesDir);
                server.start(0);
                System.setProperty("notify.url", server.getBaseUrl());
            }
            // Clears the last test's pages, so a test without @Pages finds none.
            for (File page : pagesDir.listFiles()) {
                page.delete();
            }
            Pages pages = description.getAnnotation(Pages.class);
            // Takes the values two at a time: i is a file name and i + 1 the bytes written into
            // it.
            for (int i = 0; pages != null && i < pages.value().length; i += 2) {
                Files.write(new File(pagesDir, pages.value()[i]).toPath(), pages.value()[i + 1].getBytes(UTF_8));
            }
            base.evaluate();
        }
    };

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
        // Resets the field so the next run of the class starts a server again.
        server = null;
        System.clearProperty("notify.url");
    }

    // ---- helpers

    /** The last dialog shown with this title since the start, or null. */
    private static Dialog dialog(String title) {
        // Keeps the last dialog with a matching title, and unlike the one in MenuTest it returns
        // null when none was shown.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (title.equals(title(d))) {
                found = d;
            }
        }
        return found;
    }

    private static Button button(Dialog d, int which) {
        return ((AlertDialog) d).getButton(which);
    }

    private void press(Dialog d, int which) {
        button(d, which).performClick();
        frames(2);
    }

    private String openedUrl() {
        // getNextStartedActivity removes the intent it returns, so each started link can be read
        // only once and a later call finds none.
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getDataString();
    }

    private void dontShowWhatsNew() {
        press(dialog(activity.getString(R.string.whatsnew_dialog_title)), AlertDialog.BUTTON_NEGATIVE);
    }

    /** Waits (bounded) for the running poll of the notify server to end. */
    private void awaitPoll() throws InterruptedException {
        UpdateChecker checker = DialogManager.updateChecker;
        // Waits at most 3000 × 10 ms = 30 s, and not at all when no checker exists or it has
        // finished.
        for (int i = 0; checker != null && !checker.isFinished() && i < 3000; i++) {
            Thread.sleep(10);
        }
        frames(2);
    }

    /** Drags the bud out of the bag; the level then waits in the tap-chunks step, between dialogs. */
    private void toTapChunks() {
        frames(30);
        // Drags from the bag at (355, 230) up to (200, 70) in ten steps; the assertion below
        // confirms the level reached tap chunks.
        drag(355, 230, 200, 70, 10);
        frames(30);
        assertEquals(activity.getString(R.string.hint_tap_chunks), HintDisplay.getCurrentText());
    }

    /** Closes the game and starts it anew; the notify prefs are read again, as in a new process. */
    private void restart() {
        // Runs the full teardown so the new activity starts from a fresh lifecycle.
        controller.pause().stop().destroy();
        // Empties the shown-dialog list, so dialog() sees only what the new run shows.
        ShadowDialog.reset();
        // With prefsLoaded false, DialogManager loads its stored prefs again, as a new process
        // would.
        ReflectionHelpers.setStaticField(DialogManager.class, "prefsLoaded", false);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // The new activity has its own GL host, which the harness's frames must drive.
        host = GlHost.current();
        frames(2);
    }

    /** Has the game poll again, as it does an hour on (every 64th frame between dialogs). */
    private void pollAnHourLater() throws InterruptedException {
        // A nextCheckTime of 0 makes the next check due, and 64 frames reach the frame on which
        // the game checks.
        ReflectionHelpers.setStaticField(DialogManager.class, "nextCheckTime", 0L);
        frames(64);
        awaitPoll();
    }

    /**
     * The licence-time page is asked only for a licensed copy, and the stand-in never licenses: the
     * test records a LICENSED answer itself, then the game polls an hour later.
     */
    private void licenceTimePoll() throws InterruptedException {
        awaitPoll();
        // Records a LICENSED result directly, since that run is otherwise never licensed.
        PlayStats.getInstance().onLicenseResult(ErrorMapper.LICENSED);
        toTapChunks();
        pollAnHourLater();
    }

    /** Binds the licensing service to this binder instead of the stand-in. */
    private static void licensingService(IBinder service) {
        // Robolectric binds this binder only for an intent with this exact action and package.
        Intent intent = new Intent(LicensingServiceStandIn.SERVICE).setPackage(LicensingServiceStandIn.STORE_PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(LicensingServiceStandIn.STORE_PACKAGE, "Service"), service);
    }

    /** A licensing service that answers every request with this code and signed data. */
    private static Binder answering(int code, String signedData) {
        return new Binder() {
            @Override
            protected boolean onTransact(int c, Parcel data, Parcel reply, int flags) {
                // Reads the request in the order shown: the interface token, a long, a string,
                // then the listener binder to answer.
                data.enforceInterface(LicensingServiceStandIn.SERVICE);
                data.readLong();
                data.readString();
                IBinder listener = data.readStrongBinder();
                Parcel answer = Parcel.obtain();
                // The reply carries the listener's interface token, the code, the signed data and
                // a null string, and goes as one-way transaction 1.
                answer.writeInterfaceToken(LicensingServiceStandIn.LISTENER);
                answer.writeInt(code);
                answer.writeString(signedData);
                answer.writeString(null);
                try {
                    listener.transact(1, answer, null, IBinder.FLAG_ONEWAY);
                } catch (Exception e) {
                    // A failed reply becomes a test failure.
                    throw new AssertionError(e);
                } finally {
                    answer.recycle();
                }
                return true;
            }
        };
    }

    private Dialog licenceError() {
        return dialog("License error");
    }

    private String licenceErrorText() {
        Dialog refusal = licenceError();
        assertNotNull(refusal);
        // String.valueOf turns a missing message into the text "null", so the contains checks then
        // fail.
        return String.valueOf(shadowOf((AlertDialog) refusal).getMessage());
    }

    private void campaign(int id, String product, byte[] image) throws Exception {
        Properties c = new Properties();
        c.setProperty("id", Integer.toString(id));
        // Each id gets its own image URL, so a second campaign is a different one.
        c.setProperty("imageUrl", "http://127.0.0.1/ad" + id + ".png");
        c.setProperty("dialogTitle", "Smoke a bowl");
        c.setProperty("button0Text", "Get it");
        c.setProperty("button0Url", "market://details?id=com.cyveria.smokeabowl");
        c.setProperty("button2Text", "No thanks");
        c.setProperty("product", product);
        AdCampaignStandIn.write(activity, c, image);
    }

    private byte[] png() throws Exception {
        // The bytes of a real asset, so the ad image decodes.
        try (InputStream in = activity.getAssets().open("paper_pic_classic.png")) {
            return in.readAllBytes();
        }
    }

    /** Menu, then Restart (square 7): a new level starts. */
    private void nextLevel() {
        tap(20, 15);
        frames(3);
        // (384, 160) lies in square 7, Restart: column 3 spans x 336 to 432 and row 1 spans y 132
        // to 228.
        tap(384, 160);
        frames(3);
    }

    private String hint() {
        return HintDisplay.getCurrentText();
    }

    // ---- What's new

    @Test
    public void whatsNewIsShownOnceAndDontShowAgainKeepsItAway() {
        String title = activity.getString(R.string.whatsnew_dialog_title);
        // The positive button closes What's new; after the reset, 20 frames show that it does not
        // come back in the same run.
        press(dialog(title), AlertDialog.BUTTON_POSITIVE);
        ShadowDialog.reset();
        frames(20);
        assertNull(dialog(title));

        // Without Don't show again, the next start shows it again; after Don't show again, the one
        // after does not.
        restart();
        assertNotNull(dialog(title));
        dontShowWhatsNew();
        restart();
        frames(20);
        assertNull(dialog(title));
    }

    // ---- update prompt

    @Test
    @Pages({"update_version.php", "2 0",
            "update_message.php", "msg=Version+2+is+out&button0_url=market%3A%2F%2Fdetails%3Fid%3Dcom.cyveria.rollajoint"})
    public void updateGetOpensTheLinkAndEndsTheGame() throws InterruptedException {
        awaitPoll();
        dontShowWhatsNew();
        toTapChunks();
        // The update dialog waits for the tap-chunks step before it shows.
        Dialog update = dialog(activity.getString(R.string.update_dialog_title));
        assertEquals("Version 2 is out", message(update));
        press(update, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.cyveria.rollajoint", openedUrl());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Pages({"update_version.php", "2 0", "update_message.php", "msg=Version+2"})
    public void updateLaterComesBackAndNeverDoesNot() throws InterruptedException {
        String title = activity.getString(R.string.update_dialog_title);
        awaitPoll();
        dontShowWhatsNew();
        toTapChunks();
        // Later (neutral) keeps the game running and lets the prompt return after a restart; Never
        // (negative) then keeps it away in the third run.
        press(dialog(title), AlertDialog.BUTTON_NEUTRAL);
        frames(10);
        assertFalse(activity.isFinishing());

        restart();
        awaitPoll();
        toTapChunks();
        press(dialog(title), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        restart();
        awaitPoll();
        toTapChunks();
        assertNull(dialog(title));
    }

    // ---- server info message

    @Test
    @Pages({"info_version.php", "3 0",
            "info_message.php", INFO_MESSAGE})
    public void infoMessageShowsItsThreeButtons() throws InterruptedException {
        awaitPoll();
        dontShowWhatsNew();
        toTapChunks();
        // The info dialog's title comes from the page's title_text and its buttons from button0 to
        // button2.
        Dialog info = dialog("News");
        assertEquals("Hello!", message(info));
        assertEquals("Open", button(info, AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Forum", button(info, AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals("No more", button(info, AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(info, AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://127.0.0.1/news", openedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    @Pages({"info_version.php", "3 0",
            "info_message.php", INFO_MESSAGE})
    public void infoNeutralOpensItsOwnLinkAndNegativeEndsTheMessage() throws InterruptedException {
        awaitPoll();
        dontShowWhatsNew();
        toTapChunks();
        // The neutral button opens the second button's URL.
        press(dialog("News"), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("http://127.0.0.1/forum", openedUrl());

        restart();
        awaitPoll();
        toTapChunks();
        // The negative button opens nothing and, as the third run shows, the message does not come
        // back.
        press(dialog("News"), AlertDialog.BUTTON_NEGATIVE);
        assertNull(openedUrl());

        restart();
        awaitPoll();
        toTapChunks();
        assertNull(dialog("News"));
    }

    @Test
    @Pages({"update_version.php", "1 0", "update_message.php", "msg=Version+1",
            "info_version.php", "3 0", "info_message.php", "title_text=News&msg=Hello&"})
    public void anUpdateNoNewerThanTheGameAndABadMessageShowNothing() throws InterruptedException {
        // Here the update page is "1 0" rather than the "2 0" used above, and the info page ends
        // in a bare & with no buttons; the test expects neither dialog.
        awaitPoll();
        dontShowWhatsNew();
        toTapChunks();
        frames(10);
        assertNull(dialog(activity.getString(R.string.update_dialog_title)));
        assertNull(dialog("News"));
    }

    // ---- licence-time countdown

    @Test
    @Pages({"c_time.php", "3 0", "c_message.php", LICENCE_MESSAGE})
    public void licenceTimeContinuesOnlyAfterTheCount() throws InterruptedException {
        dontShowWhatsNew();
        licenceTimePoll();
        Dialog nag = dialog("Trial");
        Button proceed = button(nag, AlertDialog.BUTTON_NEUTRAL);
        // With a c_time of 3 the neutral button starts disabled and reads button2_text plus the
        // count.
        assertFalse(proceed.isEnabled());
        assertEquals("Continue in 3", proceed.getText().toString());
        // After 4 s of main-looper time the count is over: the button is enabled and reads
        // button1_text.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        frames(2);
        assertTrue(proceed.isEnabled());
        assertEquals("Continue", proceed.getText().toString());
        press(nag, AlertDialog.BUTTON_NEUTRAL);
        frames(10);
        assertFalse(activity.isFinishing());
    }

    @Test
    @Pages({"c_time.php", "9999 0", "c_message.php", LICENCE_MESSAGE})
    public void licenceTimeWithoutContinueBuyAndExitEndTheGame() throws InterruptedException {
        dontShowWhatsNew();
        licenceTimePoll();
        Dialog nag = dialog("Trial");
        // With 9999 the neutral button is gone, so Buy or Exit are the only ways out and both end
        // the game.
        assertEquals(View.GONE, button(nag, AlertDialog.BUTTON_NEUTRAL).getVisibility());
        press(nag, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.cyveria.rollajoint", openedUrl());
        assertTrue(activity.isFinishing());

        restart();
        licenceTimePoll();
        press(dialog("Trial"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    // ---- licence check and refusal

    @Test
    public void licenceRefusalExitEndsTheGameAndBuyOpensTheStore() {
        // With the default licensing service, 60 frames bring exactly one licence error dialog,
        // whose message contains "Error RL1.".
        frames(60);
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> "License error".equals(title(d))).count());
        assertTrue(licenceErrorText().contains("Error RL1."));
        assertTrue(PlayStats.getInstance().isResultReady());
        press(licenceError(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());

        restart();
        // After a restart the refusal comes up again, and its negative button opens a store link
        // and ends the game.
        press(licenceError(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(openedUrl().startsWith("market://details?id="));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLicensingServiceThatNeverAnswersEndsTheCheckAfterTenSeconds() {
        // A plain Binder never answers, so the check ends on its own: nothing after 9 s, the error
        // at the 10th second.
        licensingService(new Binder());
        restart();
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertNull(licenceError());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(licenceErrorText().contains("Error RL257."));
        assertFalse(PlayStats.getInstance().isAllowed());
    }

    @Test
    public void aForgedOrUnknownAnswerIsRefused() {
        // This answer reports LICENSED with signed data, yet the game shows an RL1 refusal and
        // does not allow play.
        licensingService(answering(ErrorMapper.LICENSED, "0|-|com.cyveria.rollajoint|"));
        restart();
        assertTrue(licenceErrorText().contains("Error RL1."));
        assertFalse(PlayStats.getInstance().isAllowed());

        // An unknown code 99 with no signed data leads to an RL4 refusal.
        licensingService(answering(99, null));
        restart();
        assertTrue(licenceErrorText().contains("Error RL4."));
    }

    // ---- cross-promotion ads

    @Test
    public void anAdBetweenLevelsThenTheGameGoesOn() throws Exception {
        // Writes campaign 1 with a decodable image; the ad is expected between levels, after
        // Restart.
        campaign(1, "b", png());
        nextLevel();
        frames(30);
        Dialog ad = dialog("Smoke a bowl");
        press(ad, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.cyveria.smokeabowl", openedUrl());
        // After the ad, the new level reaches its first hint.
        frames(60);
        assertEquals(activity.getString(R.string.hint_drag_bud_from_bag), hint());
    }

    @Test
    public void aCampaignIsShownOnceAndNotForAnInstalledProduct() throws Exception {
        campaign(1, "b", png());
        nextLevel();
        frames(30);
        press(dialog("Smoke a bowl"), AlertDialog.BUTTON_NEGATIVE);
        // Once answered, campaign 1 is not shown again on the following level.
        ShadowDialog.reset();
        nextLevel();
        frames(60);
        assertNull(dialog("Smoke a bowl"));

        PackageInfo bowl = new PackageInfo();
        bowl.packageName = "com.cyveria.smokeabowl";
        // With the advertised package installed, campaign 2 for it is not shown and the level goes
        // on to its first hint.
        shadowOf(activity.getPackageManager()).installPackage(bowl);
        campaign(2, "b", png());
        nextLevel();
        frames(60);
        assertNull(dialog("Smoke a bowl"));
        assertEquals(activity.getString(R.string.hint_drag_bud_from_bag), hint());
    }

    @Test
    public void anAdThatCannotShowLetsTheGameGoOn() throws Exception {
        // With invalid image data refused, the three bytes fail to decode, no ad shows and the
        // level goes on.
        ShadowBitmapFactory.setAllowInvalidImageData(false);  // as on a device: a damaged image does not decode
        campaign(1, "b", new byte[] {1, 2, 3});
        nextLevel();
        frames(60);
        assertNull(dialog("Smoke a bowl"));
        assertEquals(activity.getString(R.string.hint_drag_bud_from_bag), hint());
    }
}
