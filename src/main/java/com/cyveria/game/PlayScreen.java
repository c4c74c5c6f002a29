/*
 * Runs one rolling level as a state machine over numbered GameState objects. Each update first
 * applies the state change that the previous update's currentState.update requested (15 starts a
 * new level), then updates the state and the mode layer; touches reach the state only when no
 * button took them. applyState switches on the systems a state type needs and off the rest, and
 * onActivate and onDeactivate use it to resume or suspend. onStart marks a fresh start, so the
 * following onActivate builds a new level instead of resuming.
 */
package com.cyveria.game;

import java.util.Random;

public class PlayScreen extends GameScreen
{
	// scene
	private int savedLevel;
	private boolean hintsEnabled;
	/**
	 * True flips getSideSign to -1.
	 */
	private boolean otherEnd;
	/**
	 * Last limit value sent to the renderer, so updateFlags calls it only on a change.
	 */
	private boolean frameLimited;
	/**
	 * Whether applyState last ran active; scene textures and the layer are switched only when this
	 * changes.
	 */
	private boolean stateActive;

	// state machine
	private int stateType;
	/**
	 * Type requested by the last currentState.update; GameState.NO_STATE means stay, 15 starts a
	 * new level.
	 */
	private int nextStateType;
	private GameState currentState;
	private Layer activeLayer;

	// scoring
	private long lifetimeCost;
	/**
	 * Restarted in onStart; addRandomCost raises it together with lifetimeCost.
	 */
	private long sessionCost;

	// input/UI
	private UiButton menuButton;
	private boolean restartPending;
	/**
	 * Background scrolling at onDeactivate, restored when resuming.
	 */
	private boolean scrollingSaved;
	/**
	 * Counts frames once the result is ready; bit 16 drives the UI blink in draw.
	 */
	private int tickCounter;

	// state instances
	private CountdownState countdownState = new CountdownState();
	private DragBudState dragBudState = new DragBudState();
	private TapChunksState tapChunksState = new TapChunksState();
	private LineUpState lineUpState = new LineUpState();
	private RollState rollState = new RollState();
	private MoveState moveState = new MoveState();
	private BreathScreen breathState = new BreathScreen();
	private SplitOpenState splitOpenState = new SplitOpenState();
	private UnrollEdgesState unrollEdgesState = new UnrollEdgesState();
	private DumpBluntState dumpBluntState = new DumpBluntState();
	private GrinderMachine grinderMachine = new GrinderMachine();
	private GameOverState gameOverState = new GameOverState();
	private WaitForAdvertState waitForAdvertState = new WaitForAdvertState();
	private FreePlayLayer freePlayLayer = new FreePlayLayer();
	private BestTimeScreen fastestRollLayer = new BestTimeScreen();
	private Random random = new Random();

	// region state

	@Override
	public void onStart()
	{
		// onStart always leads to a fresh level at the next activation, and the session cost
		// restarts.
		restartPending = true;
		savedLevel = Analytics.getLevel();
		sessionCost = 0L;
	}

	@Override
	public void onActivate()
	{
		boolean stopScene = true;

		ScreenScale.setLayout(false);

		// Fresh start builds the level and stops the paper scene; resume re-enables the saved
		// state type and restores the saved button state.
		if (restartPending) {
			startLevel();
			BackgroundTextures.setScrolling(false);
			// menuButton was fetched by applyState inside startLevel, so it is set by this point.
			menuButton.setVisible(true);
			restartPending = false;
		} else {
			BackgroundTextures.setScrolling(scrollingSaved);
			// Turns back on what onDeactivate's applyState(false, 0) turned off.
			applyState(true, stateType);
			stopScene = false;
			ButtonRegistry.restoreState();
		}

		if (stopScene)
			PaperScene.getInstance().stop();

		// onDeactivate forced limiting on; this restores the current state's own setting.
		GameRenderer.setLimitFrameRate(frameLimited);
	}

	@Override
	public void onDeactivate()
	{
		// Scrolling and button state are saved before applyState(false, 0), which hides the menu
		// group and disables every system.
		scrollingSaved = BackgroundTextures.isScrolling();
		BackgroundTextures.setScrolling(false);
		ButtonRegistry.saveState();
		applyState(false, 0);
		GameRenderer.setLimitFrameRate(true);
	}

	/**
	 * Brings the scene systems into line with one state type. Each flag says whether a system is
	 * needed, and the two-pass loop calls every disable before any enable; each setter runs once
	 * per call whether or not its value changed. Types 6 and 13, and any inactive call, need
	 * nothing, so every setter gets false. Example: type 7 turns off countdown, bag, grinder,
	 * tobacco, all particles, filter, game over and groups 1 and 3 in pass 0, then turns on smoke,
	 * clip, hint bubble and group 2 in pass 1.
	 */
	private void applyState(boolean active, int type)
	{
		// toggle state visibility
		if (stateActive != active) {
			stateActive = active;
			PaperScene.getInstance().setTexturesLoaded(active);
			if (activeLayer != null)
				activeLayer.setActive(active);
		}

		// update menu button visibility
		ScreenScale.setLayout(true);
		// Button group 0 is set up under the alternate layout and its button returned, so
		// menuButton follows the last call.
		menuButton = ButtonRegistry.setGroupVisible(0x0, active);
		ScreenScale.setLayout(false);

		// determine systems to enable
		boolean countdownOn = false;
		boolean bagOn = false;
		boolean grinderOn = false;
		boolean tobaccoOn = false;
		boolean largeParticlesOn = false;
		boolean mediumParticlesOn = false;
		boolean smallParticlesOn = false;
		boolean smokeOn = false;
		boolean clipOn = false;
		boolean filterOn = false;
		boolean hintBubbleOn = false;
		boolean gameOverOn = false;
		boolean group1On = false;
		boolean group2On = false;
		boolean group3On = false;

		if (active) {
			switch (type) {
			case 1:
				countdownOn = true;
				break;
			case 2:
				bagOn = true;
				// Grinder textures in the bud stage only when the selected grinder type uses one.
				grinderOn = GrinderType.getSelected().usesGrinder;
				largeParticlesOn = true;
				break;
			case 3:
				largeParticlesOn = true;
				mediumParticlesOn = true;
				smallParticlesOn = true;
				break;
			case 4:
				smallParticlesOn = true;
				group1On = true;
				break;
			case 5:
				// Filter and its hint bubble only for papers that have a filter.
				filterOn = !Paper.getCurrent().noFilter;
				smallParticlesOn = true;
				hintBubbleOn = filterOn;
				break;
			case 7:
				smokeOn = true;
				clipOn = true;
				hintBubbleOn = true;
				group2On = true;
				break;
			case 8:
			case 9:
			case 10:
				tobaccoOn = true;
				break;
			case 11:
				grinderOn = true;
				largeParticlesOn = true;
				smallParticlesOn = true;
				break;
			case 12:
				gameOverOn = true;
				group3On = true;
				break;
			default:
				break;
			}
		}

		// toggle systems: first pass disables, second pass enables
		ParticleSystem particles = ParticleSystem.getInstance();
		boolean done = false;

		for (int pass = 0; pass < 2; pass++) {
			if (done == countdownOn)
				countdownState.setVisible(done);

			if (done == bagOn)
				dragBudState.setBagVisible(done);

			if (done == grinderOn)
				GrinderSprite.loadTextures(done);

			if (done == tobaccoOn)
				particles.setTobaccoEnabled(done);

			if (done == largeParticlesOn)
				particles.setLargeEnabled(done);

			if (done == mediumParticlesOn)
				particles.setMediumEnabled(done);

			if (done == smallParticlesOn)
				particles.setSmallEnabled(done);

			if (done == smokeOn) {
				SmokeEffect.setEnabled(done);
				SmokeRing.setTexturesEnabled(done);
				SmokeWispEffect.setLoaded(done);
				HeatGauge.getInstance().setup(done);
				LighterController.getInstance().setLighterEnabled(done);
			}

			if (done == clipOn)
				GameStates.setClipLoaded(done);

			if (done == filterOn)
				GameFlow.setFilterEnabled(done);

			if (done == hintBubbleOn)
				GameManager.getHintBubble().setLoaded(done);

			if (done == gameOverOn)
				gameOverState.setVisible(done);

			if (done == group1On) {
				// Groups are shown under the alternate layout, as with group 0; hiding needs no
				// layout switch.
				if (done)
					ScreenScale.setLayout(true);
				ButtonRegistry.setGroupVisible(0x1, done);
				if (done)
					ScreenScale.setLayout(false);
			}

			if (done == group2On) {
				if (done)
					ScreenScale.setLayout(true);
				ButtonRegistry.setGroupVisible(0x2, done);
				if (done)
					ScreenScale.setLayout(false);
			}

			if (done == group3On) {
				if (done)
					ScreenScale.setLayout(true);
				ButtonRegistry.setGroupVisible(0x3, done);
				if (done)
					ScreenScale.setLayout(false);
			}

			// The second pass handles the flags that are true.
			done = true;
		}
	}

	public void handleBack()
	{
		// Makes the next onActivate start a fresh level instead of resuming.
		restartPending = true;
	}

	// endregion

	// region control interface

	public void setHintsEnabled(boolean hintsEnabled)
	{
		this.hintsEnabled = hintsEnabled;
	}

	public boolean isHintsEnabled()
	{
		return hintsEnabled;
	}

	public void setOtherEnd(boolean otherEnd)
	{
		this.otherEnd = otherEnd;
	}

	public boolean isOtherEnd()
	{
		return otherEnd;
	}

	public float getSideSign()
	{
		return otherEnd ? -1.0F : 1.0F;
	}

	// endregion

	// region scoring interface

	public long getSessionCost()
	{
		return sessionCost;
	}

	public long getLifetimeCost()
	{
		return lifetimeCost;
	}

	public void setLifetimeCost(long lifetimeCost)
	{
		this.lifetimeCost = lifetimeCost;
	}

	public boolean isLevelDone()
	{
		return stateType == 0x7;
	}

	// endregion

	// region state interface

	public void setMoveMode(int index)
	{
		moveState.setMode(index);
	}

	public void signalAdFinished()
	{
		waitForAdvertState.signal();
	}

	/**
	 * Not a pure query: papers without a filter start the scene wave, set move mode 1 and give
	 * type 6; others give 11 when the selected grinder is used, else 2.
	 */
	public int chooseNextState()
	{
		int next;
		if (Paper.getCurrent().noFilter) {
			PaperScene.getInstance().startWave();
			setMoveMode(1);
			next = 6;
		} else {
			next = GrinderType.getSelected().usesGrinder ? 11 : 2;
		}
		return next;
	}

	public Layer getCurrentMode()
	{
		return activeLayer;
	}

	// endregion

	// region touch dispatch

	@Override
	public void onTouchDown(float x, float y)
	{
		// Buttons get first claim on each touch; the current state sees it only when ButtonManager
		// returns false.
		if (!ButtonManager.getInstance().press(x, y))
			currentState.touchDown(x, y);
	}

	@Override
	public void onTouchDrag(float x, float y)
	{
		if (!ButtonManager.getInstance().drag(x, y))
			currentState.touchDragged(x, y);
	}

	@Override
	public void onTouchUp(float x, float y)
	{
		if (!ButtonManager.getInstance().release(x, y))
			currentState.touchUp(x, y);
	}

	// endregion

	// region internal

	private void startLevel()
	{
		// The layer follows the game mode, 1 free play and 2 fastest roll; the previous layer is
		// deactivated only if it differs.
		Layer prevMode = activeLayer;

		switch (GameMode.getCurrent().id) {
		case 1:
			activeLayer = freePlayLayer;
			break;
		case 2:
			activeLayer = fastestRollLayer;
			break;
		default:
			throw new RuntimeException("unknown mode");
		}

		if (prevMode != null && prevMode != activeLayer)
			prevMode.setActive(false);

		activeLayer.setActive(true);
		activeLayer.enter();

		// Standard layout while the scene resets, then the caller's layout is restored at the end.
		boolean savedLayout = ScreenScale.isUseAltLayout();
		ScreenScale.setLayout(false);
		GameRenderer.setCameraOffset(0.0F, 0.0F);

		PaperScene.getInstance().reset();
		grinderMachine.reset();

		GameStates.init();
		GameFlow.init();

		GameManager.getHintBubble().setVisible(false);

		// check ad flags
		int level = Analytics.getLevel();
		boolean showAd = false;

		// An ad is requested only when the level rose since onStart; state 13 then waits for it.
		if (level > savedLevel) {
			showAd = AdvertScheduler.requestAd(level);
		}

		// Start state: 13 when an ad is due, else 1 when the layer counts down, else
		// chooseNextState.
		if (showAd) {
			stateType = 0xD;
		} else if (activeLayer.usesCountdown()) {
			stateType = 0x1;
		} else {
			stateType = chooseNextState();
		}

		// Clears any pending request so the next update does not advance at once.
		nextStateType = GameState.NO_STATE;
		currentState = stateForType(stateType);
		applyState(true, stateType);
		// applyState runs before enter so the state's systems are on when it starts.
		currentState.enter();

		tickCounter = 0;
		// onActivate and updateFlags pass this on to the renderer.
		frameLimited = true;

		ScreenScale.setLayout(savedLayout);

		Analytics.recordLevelSeen();
	}

	private void updateFlags()
	{
		boolean limit = false;
		// Limiting is off only in type 4, and in type 5 while the scene is not rolling; type 5
		// with isRolling false gives limit false.
		if (stateType != 0x4 && (stateType != 0x5 || PaperScene.getInstance().isRolling())) {
			limit = true;
		}

		if (limit != frameLimited) {
			GameRenderer.setLimitFrameRate(limit);
			frameLimited = limit;
		}
	}

	private GameState stateForType(int type)
	{
		GameState state;
		switch (type) {
		case 1:
			state = countdownState;
			break;
		case 2:
			state = dragBudState;
			break;
		case 3:
			state = tapChunksState;
			break;
		case 4:
			state = lineUpState;
			break;
		case 5:
			state = rollState;
			break;
		case 6:
			state = moveState;
			break;
		case 7:
			state = breathState;
			break;
		case 8:
			state = splitOpenState;
			break;
		case 9:
			state = unrollEdgesState;
			break;
		case 10:
			state = dumpBluntState;
			break;
		case 11:
			state = grinderMachine;
			break;
		case 12:
			state = gameOverState;
			break;
		case 13:
			state = waitForAdvertState;
			break;
		default:
			throw new RuntimeException("unknown state type");
		}

		return state;
	}

	private void advanceState()
	{
		// stateForType throws on an unknown type before stateType changes, so currentState and
		// stateType stay matched.
		if (nextStateType == 15)
		{
			startLevel();
		}
		else
		{
			currentState = stateForType(nextStateType);
			stateType = nextStateType;
			nextStateType = GameState.NO_STATE;
			applyState(true, stateType);
			currentState.enter();
		}
	}

	public void addRandomCost()
	{
		// 9.24 plus a uniform offset in [-1, 1), times 100 and truncated, so roughly 824 to 1124
		// per call.
		long cost = (long)((9.24F + (random.nextFloat() - 0.5F) * 2.0F) * 100.0F);
		sessionCost += cost;
		lifetimeCost += cost;
	}

	// endregion

	// region update

	@Override
	public int update()
	{
		// A request equal to the current type is ignored, so a state can return its own type to
		// stay.
		if (nextStateType != GameState.NO_STATE && nextStateType != stateType)
			advanceState();

		updateFlags();
		AudioLevelMeter.update();
		// The state's request is acted on only at the start of the next update.
		nextStateType = currentState.update();
		activeLayer.update();

		DialogManager.scheduleWhatsNew();
		HintDisplay.update();
		ButtonManager.getInstance().updateAll();

		// 2 when the menu button was clicked, otherwise 3.
		return menuButton.isClicked() ? 2 : 3;
	}

	// endregion

	// region render

	@Override
	public void draw()
	{
		currentState.render();
		GameRenderer.setupCamera();

		if (PlayStats.getInstance().isResultReady())
			tickCounter++;

		// The counter stays at the value startLevel set until the result is ready; after that,
		// hints, buttons and layer are hidden for 16 frames in every 32 whenever bit 16 is set.
		boolean blink = (tickCounter & 0x10) != 0;
		if (!blink) {
			ScreenScale.setLayout(true);
			GameRenderer.setupCamera();

			if (hintsEnabled) {
				HintDisplay.draw();
				GameManager.getHintBubble().draw();
			}

			ButtonManager.getInstance().drawAll();
			activeLayer.draw();
		}
		ScreenScale.setLayout(false);

		// The state's render comes first and its leave after the overlay, once per draw.
		currentState.leave();
	}

	// endregion

}
