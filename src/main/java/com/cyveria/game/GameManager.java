/*
 * Static coordinator of the game's screens. start sets up shared subsystems in a fixed order and
 * activates the primary screen. After that, update runs once per frame: it handles switch
 * requests, applies a pending switch and lets the active screen choose the next one. draw and the
 * touch methods forward to whichever screen is active. Mode type 1 is the PlayScreen, 2 is the
 * MainGameScreen, and 3 means no switch is pending.
 */
package com.cyveria.game;

public class GameManager {
    private static PlayScreen primaryMode;
    private static MainGameScreen secondaryMode;
    private static HintBubble hintBubble;
    /**
     * currentMode is the active type (1 or 2), and pendingMode is the type to switch to, or 3 for
     * none.
     */
    private static int currentMode;
    private static int pendingMode;
    private static GameScreen activeMode;
    /**
     * volatile so that a set made by requestModeSwitch is seen by update, which reads and clears
     * the flag on its next call.
     */
    private static volatile boolean switchRequested;
    /**
     * Set at the end of the first start; until then, touch events are dropped.
     */
    private static boolean initialized;
    private static boolean debugEnabled = false;

    public static void start() {
        switchRequested = false;
        GameRenderer.setLimitFrameRate(true);
        UnlockCodeStore.loadOnce();

        SoundManager.init(AppActivity.getInstance());
        AudioLevelMeter.reset();
        ScreenWake.init();

        // The landscape scale set is selected while background layout, smoke and hint display are
        // set up, and the portrait set is restored for everything after.
        ScreenScale.setLayout(true);
        BackgroundTextures.updateLayout();
        SmokeEffect.reset();

        HintDisplay.init();
        ScreenScale.setLayout(false);

        QuadRenderer.init();
        NumberFont.loadNumbers();
        Strain.reset();
        Paper.reset();
        GrinderType.resetSelection();
        GameMode.reset();

        ButtonManager.getInstance().init();
        ButtonRegistry.init();

        PaperScene.getInstance().init();
        PlayerState.getInstance().init();
        HeatGauge.getInstance().initRandom();
        LighterController.getInstance().init();
        BorderRenderer.getInstance().init();
        SmokeRingManager.getInstance().init();

        PagedCarousel.resetInitialized();

        // Screens are built only on the first start. Later starts reuse them but still call
        // onStart.
        if (!initialized) {
            secondaryMode = new MainGameScreen();
            primaryMode = new PlayScreen();
            hintBubble = new HintBubble();
        }

        secondaryMode.onStart();
        primaryMode.onStart();

        Prefs.loadPrefs(AppContext.getContext());
        ParticleSystem.getInstance().init();
        ParticleMesh.getInstance().ensureInit();

        Analytics.init();
        DialogManager.refresh();
        AdvertScheduler.resetState();

        if (debugEnabled) {
            TextureStats.init();
        }

        // Starts with the primary screen active and no switch pending; onActivate is called
        // directly because switchMode would first deactivate a previous screen.
        currentMode = 1;
        pendingMode = 3;
        activeMode = primaryMode;
        activeMode.onActivate();
        initialized = true;
    }

    public static void resume() {
        Analytics.setActive(true);
        AudioLevelMeter.start();
        SoundManager.reload(AppActivity.getInstance());
        MicSetupDialog.resume();
    }

    public static void pause() {
        AppActivity.getInstance().savePrefs();
        Analytics.flush();
        MicSetupDialog.hide();
        SoundManager.mute();
        AudioLevelMeter.stop();
    }

    public static void requestModeSwitch() {
        switchRequested = true;
    }

    public static boolean isModeReady() {
        // True only while the primary screen is active and reports its level done.
        return currentMode == 1 && primaryMode.isLevelDone();
    }

    /**
     * Consumes the back press only when the secondary screen is running, by asking it to exit.
     */
    public static boolean handleBack() {
        boolean handled = false;
        if (secondaryMode.isRunning()) {
            secondaryMode.requestExit();
            handled = true;
        }
        return handled;
    }

    public static PlayScreen getPrimaryMode() {
        return primaryMode;
    }

    public static MainGameScreen getSecondaryMode() {
        return secondaryMode;
    }

    public static HintBubble getHintBubble() {
        return hintBubble;
    }

    /**
     * Maps a mode type to its screen; any type other than 1 or 2, including 3, throws.
     */
    private static GameScreen modeForType(int type) {
        GameScreen mode;
        switch (type) {
            case 1:
                mode = primaryMode;
                break;
            case 2:
                mode = secondaryMode;
                break;
            default:
                throw new RuntimeException("unknown mode type");
        }
        return mode;
    }

    /**
     * The old screen is deactivated before the new one is activated, and pendingMode is reset to 3
     * so the same switch is not applied again.
     */
    private static void switchMode() {
        activeMode.onDeactivate();
        activeMode = modeForType(pendingMode);
        currentMode = pendingMode;
        pendingMode = 3;
        activeMode.onActivate();
    }

    public static void update() {
        PlayStats.getInstance().scheduleRecheck();
        DialogManager.tick();
        AdvertScheduler.pollWorker();

        // From the primary screen, a request becomes a switch to the secondary screen in this same
        // frame; from the secondary screen, it only asks that screen to exit and leaves the switch
        // back to its update result.
        if (switchRequested) {
            if (currentMode == 1) {
                pendingMode = 2;
            } else if (currentMode == 2) {
                secondaryMode.requestExit();
            }
            switchRequested = false;
        }

        // Applies the type chosen by the previous frame's update, or the request just handled,
        // before this frame's update runs on the new screen.
        if (pendingMode != 3 && pendingMode != currentMode) {
            switchMode();
        }

        // Each frame the active mode's update decides the next switch. Returning its own type, or
        // 3, keeps it active.
        pendingMode = activeMode.update();

        if (debugEnabled) {
            TextureStats.updateIfDirty();
        }

        SoundManager.updateBurningLoop();
    }

    public static void draw() {
        activeMode.draw();
        if (debugEnabled) {
            TextureStats.draw();
        }
    }

    /**
     * Touch coordinates are mapped into design units before reaching the screen; ScreenScale
     * returns a shared array, so both values are read out right away.
     */
    public static void touchDown(float x, float y) {
        if (initialized) {
            float[] mapped = ScreenScale.mapPoint(x, y);
            float mappedX = mapped[0];
            float mappedY = mapped[1];
            activeMode.onTouchDown(mappedX, mappedY);
        }
    }

    public static void touchMove(float x, float y) {
        if (initialized) {
            float[] mapped = ScreenScale.mapPoint(x, y);
            float mappedX = mapped[0];
            float mappedY = mapped[1];
            activeMode.onTouchDrag(mappedX, mappedY);
        }
    }

    public static void touchUp(float x, float y) {
        if (initialized) {
            float[] mapped = ScreenScale.mapPoint(x, y);
            float mappedX = mapped[0];
            float mappedY = mapped[1];
            activeMode.onTouchUp(mappedX, mappedY);
        }
    }
}
