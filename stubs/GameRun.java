// The run command: starts the game in Robolectric as the host does, plays input events and prints what a person would see.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyveria.game.AppActivity;
import com.cyveria.game.HintDisplay;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * GameRun FILE plays the file's events, one a line; GameRun EVENT; EVENT; ... plays them inline.
 * README.md ("Run") describes the events and the output.
 */
public class GameRun {
    public static void main(String[] args) throws Exception {
        File file = new File(args.length == 1 ? args[0] : "");
        System.setProperty("gamerun.events", file.isFile() ? Files.readString(file.toPath())
                : String.join(" ", args).replace(';', '\n'));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("maven.repo.local",
                System.getProperty("maven.repo.local", System.getProperty("user.home") + "/.m2/repository"));
        // A System.exit of the game ends the run, not this process.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("System.exit(" + status + ")"); }
        });
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.setSecurityManager(null);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run, in Robolectric's sandbox; not named *Test, so surefire leaves it alone. */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = GlHost.class, qualifiers = "w480dp-h320dp-land-mdpi")
    public static class Session {
        private ActivityController<AppActivity> controller;
        private AppActivity activity;
        private GlHost host;
        private SensorManager sensors;
        private int frame;
        private String hint;
        private final List<Dialog> seen = new ArrayList<>();
        private float[] tilt;
        private boolean mic;

        @Test
        public void run() throws Exception {
            LicensingServiceStandIn.install(RuntimeEnvironment.getApplication());
            sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            start();
            try {
                for (String line : System.getProperty("gamerun.events").split("\n")) {
                    line = line.replaceAll("#.*", "").trim();
                    if (line.isEmpty()) continue;
                    System.out.println("> " + line);
                    event(line.split("\\s+")[0], line.replaceFirst("^\\S+\\s*", ""));
                    if (activity.isFinishing()) {
                        System.out.println("the activity finishes");
                        break;
                    }
                }
                controller.pause().stop();
                System.out.println("the host pauses and stops the activity");
            } catch (SecurityException e) {
                System.out.println("the app exits: " + e.getMessage());
            }
            String[] files = new File(activity.getDataDir(), "shared_prefs").list();
            for (String f : new TreeSet<>(Arrays.asList(files == null ? new String[0] : files))) {
                String name = f.replaceAll("\\.xml$", "");
                System.out.println("saved preferences " + name + ":");
                new TreeMap<>(activity.getSharedPreferences(name, Context.MODE_PRIVATE).getAll())
                        .forEach((k, v) -> System.out.println("  " + k + " = " + v));
            }
        }

        private void event(String name, String rest) throws Exception {
            String[] a = rest.split("\\s+");
            switch (name) {
                case "down": touch(MotionEvent.ACTION_DOWN, a); break;
                case "move": touch(MotionEvent.ACTION_MOVE, a); break;
                case "up": touch(MotionEvent.ACTION_UP, a); break;
                case "tap": touch(MotionEvent.ACTION_DOWN, a); touch(MotionEvent.ACTION_UP, a); frames(1); break;
                case "back": back(); break;
                case "menu": key(KeyEvent.KEYCODE_MENU); break;
                case "button": button(rest); break;
                case "mic": setMic(Float.parseFloat(a[0])); frames(1); break;
                case "tilt": tilt = new float[] {Float.parseFloat(a[0]), Float.parseFloat(a[1]), Float.parseFloat(a[2])}; frames(1); break;
                case "frames": frames(Integer.parseInt(a[0])); break;
                case "type": type(rest); break;
                case "seek": seek(Integer.parseInt(a[0])); break;
                case "pause": controller.pause(); System.out.println("the host pauses the activity"); frames(1); break;
                case "resume": controller.resume(); System.out.println("the host resumes the activity"); frames(1); break;
                case "restart": restart(); break;
                case "campaign": campaign(new File(rest)); frames(1); break;
                default: System.out.println("  ? unknown event");
            }
        }

        /** Builds AppActivity as the launcher does (create, start, resume) and runs its first frames. */
        private void start() throws InterruptedException {
            controller = Robolectric.buildActivity(AppActivity.class).setup();
            activity = controller.get();
            host = GlHost.current();
            System.out.println("started AppActivity (create, start, resume)");
            frames(2);
        }

        /** Closes the activity (pause, stop, destroy) and starts a new one in the same process. */
        private void restart() throws InterruptedException {
            frames(2); // leaving takes longer than the game's 33 ms frame, which takes a dialog's answer
            controller.pause().stop().destroy();
            System.out.println("the host pauses, stops and destroys the activity");
            // the old activity's windows go with it
            seen.clear();
            ShadowDialog.reset();
            start();
        }

        /** Each frame (16 ms): the held tilt, one GL frame, the main looper, then what changed on screen. */
        private void frames(int n) throws InterruptedException {
            for (int i = 0; i < n; i++) {
                if (tilt != null) {
                    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                            .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(tilt.clone()).build());
                }
                if (mic) Thread.sleep(5); // the recorder reads on its own thread
                host.frames(1);
                // Main-looper time moves only here, by exactly 16 ms a frame however long the
                // frame really takes, unlike a device, where the clock runs on its own.
                ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
                frame++;
                observe();
            }
        }

        private void touch(int action, String[] a) throws InterruptedException {
            long now = SystemClock.uptimeMillis();
            // Each event takes its own uptime as its down time, so a move or up does not carry the
            // time of the down that began it, unlike Android, where every event of a gesture keeps
            // the down's time.
            MotionEvent e = MotionEvent.obtain(now, now, action, Float.parseFloat(a[0]), Float.parseFloat(a[1]), 0);
            activity.getSurface().dispatchTouchEvent(e);
            e.recycle();
            frames(1);
        }

        private void key(int code) throws InterruptedException {
            // These key events carry zero down and event times, unlike keys from the platform,
            // which have real times.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            frames(1);
        }

        /** Back goes to the newest showing dialog when it can be cancelled, else to the activity. */
        private void back() throws InterruptedException {
            Dialog d = newest();
            // A dialog that cannot be cancelled passes back on to the activity here, unlike
            // Android, where the showing dialog's window still takes the key and ignores it.
            if (d != null && shadowOf(d).isCancelable()) {
                d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                frames(1);
            } else {
                key(KeyEvent.KEYCODE_BACK);
            }
        }

        /** Types the text into the newest showing dialog's text field, then the keyboard's Done. */
        private void type(String text) throws InterruptedException {
            EditText field = find(EditText.class, v -> true);
            if (field == null) {
                System.out.println("  ? no showing dialog has a text field");
                return;
            }
            // The whole text is set at once, so text watchers see one change, unlike typing on a
            // keyboard, where they see each character.
            field.setText(text);
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
            frames(1);
        }

        /** Moves the newest showing dialog's seek bar to n as a drag does (the change comes from the user). */
        private void seek(int n) throws InterruptedException {
            SeekBar bar = find(SeekBar.class, v -> true);
            if (bar == null) {
                System.out.println("  ? no showing dialog has a seek bar");
                return;
            }
            // Only the progress change arrives with fromUser true; the listener's
            // onStartTrackingTouch and onStopTrackingTouch are not called, unlike a real drag on a
            // SeekBar.
            ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                    ClassParameter.from(int.class, n), ClassParameter.from(boolean.class, true),
                    ClassParameter.from(boolean.class, false));
            frames(1);
        }

        /** Writes the campaign of a properties file (AdvertPrefs field names) with a placeholder image. */
        private void campaign(File file) throws Exception {
            Properties campaign = new Properties();
            try (Reader in = Files.newBufferedReader(file.toPath())) {
                campaign.load(in);
            }
            try (InputStream image = activity.getAssets().open("paper_pic_classic.png")) {
                AdCampaignStandIn.write(activity, campaign, image.readAllBytes());
            }
        }

        /** The newest dialog that is still showing, or null. */
        private Dialog newest() {
            return seen.isEmpty() ? null : seen.get(seen.size() - 1);
        }

        /** The first visible view of this type that matches, on the newest showing dialog that has one, or null. */
        private <T extends View> T find(Class<T> type, Predicate<T> match) {
            for (int i = seen.size() - 1; i >= 0; i--) {
                for (View v : views(seen.get(i).getWindow().getDecorView())) {
                    if (type.isInstance(v) && match.test(type.cast(v))) return type.cast(v);
                }
            }
            return null;
        }

        /** From now on the microphone hears a square wave of this part of full scale. */
        private void setMic(float level) {
            short amplitude = (short) Math.round(Math.max(0, Math.min(1, level)) * 32767);
            ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                    for (int i = 0; i < size; i++) buffer[offset + i] = (short) ((i & 1) == 0 ? amplitude : -amplitude);
                    return size;
                }
            });
            mic = true;
        }

        /** Presses the button with this text on the newest showing dialog that has one. */
        private void button(String text) throws InterruptedException {
            Button b = find(Button.class, v -> v.getText().toString().trim().equalsIgnoreCase(text));
            if (b == null) {
                System.out.println("  ? no showing dialog has a button \"" + text + "\"");
                return;
            }
            if (b.isEnabled()) b.performClick(); else System.out.println("  ? the button is disabled");
            frames(1);
        }

        /** Prints what changed: the hint, dialogs shown or closed, activities started. */
        private void observe() {
            String at = "[" + frame + "] ";
            String h = HintDisplay.getCurrentText();
            if (!Objects.equals(h, hint)) System.out.println(at + "hint: " + (h == null ? "(none)" : h.replace("\n", " / ")));
            hint = h;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && !seen.contains(d)) {
                    seen.add(d);
                    printDialog(at, d);
                }
            }
            for (Dialog d : new ArrayList<>(seen)) {
                if (!d.isShowing() && seen.remove(d)) System.out.println(at + "dialog closed: " + shadowOf(d).getTitle());
            }
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println(at + "activity started: " + describe(started, "  "));
            }
        }

        /** The title, then the dialog's visible texts and check boxes, then its buttons. */
        private void printDialog(String at, Dialog d) {
            String title = Objects.toString(shadowOf(d).getTitle(), "");
            System.out.println(at + "dialog: " + (title.isEmpty() ? "(no title)" : title));
            StringBuilder buttons = new StringBuilder("  buttons:");
            for (View v : views(d.getWindow().getDecorView())) {
                String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
                if (v instanceof CompoundButton) {
                    System.out.println("  [" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] " + text);
                } else if (v instanceof Button) {
                    if (!text.isEmpty()) buttons.append(" [").append(text).append(']');
                } else if (!text.isEmpty() && !text.equals(title)) {
                    System.out.println("  " + text.replace("\n", "\n  "));
                }
            }
            System.out.println(buttons);
        }

        /** The visible views under root, depth first. */
        private static List<View> views(View root) {
            List<View> out = new ArrayList<>();
            if (root.getVisibility() == View.VISIBLE) {
                out.add(root);
                for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                    out.addAll(views(((ViewGroup) root).getChildAt(i)));
                }
            }
            return out;
        }

        /** Action, data, type and extras; an Intent extra (a chooser's) is described in turn. */
        private static String describe(Intent intent, String indent) {
            StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
            if (intent.getData() != null) s.append(' ').append(intent.getData());
            if (intent.getType() != null) s.append(" type ").append(intent.getType());
            for (String key : intent.getExtras() == null ? new TreeSet<String>() : new TreeSet<>(intent.getExtras().keySet())) {
                Object v = intent.getExtras().get(key);
                String value = v instanceof Intent ? describe((Intent) v, "")
                        : v instanceof Object[] ? Arrays.toString((Object[]) v) : String.valueOf(v);
                s.append('\n').append(indent).append(key).append(": ").append(value.replace("\n", "\n" + indent + "  "));
            }
            return s.toString();
        }
    }
}
