/*
 * Runs the main menu as a two-state machine. In state 1 each update polls the menu buttons. A
 * chooser button hides the menu, background and hints and opens a PagedCarousel, which then takes
 * touches, update and drawing until its update returns something other than 1. Dialog buttons post
 * a Runnable to the AppContext handler, which calls runButtonAction; the dialog reports back
 * through onDialogClosed, setting the volatile dirty flag that updateMenu reads. onActivate must
 * run before update or draw, since it fetches the buttons and sets screenState.
 */
package com.cyveria.game;

import android.os.SystemClock;

import com.cyveria.rollajoint.R;

/**
 * Main menu screen. screenState 1 runs the button menu, 2 hands input, update and drawing to
 * activeSubScreen; update returns 1 to leave, 3 to stay.
 */
public class MainGameScreen extends GameScreen
{
	private UiButton backButton;
	private UiButton playButton;
	private UiButton gameModeButton;
	private UiButton budButton;
	private UiButton paperButton;
	private UiButton grinderButton;
	private UiButton prefsButton;
	private UiButton statsButton;
	private UiButton micSetupButton;
	private UiButton restartButton;
	private UiButton helpButton;
	/**
	 * True once onActivate has fetched the buttons; onStart clears it.
	 */
	private boolean buttonsLoaded;
	private String hintText;
	/**
	 * Uptime in ms at which the split hint switches halves; 0 means no alternation.
	 */
	private long hintTimeMillis;
	/**
	 * True while split_1 is showing, so the next switch shows split_2.
	 */
	private boolean hintAlternate;
	/**
	 * False on first entry, when playButton is hidden; true after a dialog or carousel returns,
	 * when backButton is hidden instead.
	 */
	private boolean secondaryMenu;
	/**
	 * Counts down once per menu update that is neither leaving nor waiting on a dialog; reaching 0
	 * starts playButton's animation 3.
	 */
	private int hintCounter;
	private int screenState;
	/**
	 * Set by onDialogClosed; true makes the next dirty check leave the screen instead of showing
	 * the menu again.
	 */
	private boolean skipMenu;
	private PagedCarousel activeSubScreen;
	/**
	 * True from posting a dialog until its close is handled; while set, no buttons are polled and
	 * hints do not blink.
	 */
	private boolean buttonPending;
	/**
	 * Marks that the pending dialog is the preferences one, so the other-end check runs when it
	 * closes.
	 */
	private boolean prefsPending;
	private boolean otherEndBefore;
	/**
	 * Volatile because these three are read or written outside update, by onDialogClosed,
	 * requestExit and callers of isRunning.
	 */
	private volatile boolean running;
	private volatile boolean dirty;
	private volatile boolean exitRequested;
	
	// region state
	
	@Override
	public void onStart()
	{
		// Tears down only after an onActivate has set running: closes any open carousel, hides the
		// menu and brings back the background and hints.
		if (running) {
			if (activeSubScreen != null) {
				activeSubScreen.exit();
				SettingsScreen.getInstance().setVisible(false);
			}
			setMenuVisible(false);
			setSystemsEnabled(false, 0x1);
			setSystemsEnabled(true, 0x2);
			running = false;
		}
		
		// Forces the next onActivate to re-init the menu and fetch every button again.
		buttonsLoaded = false;
	}
	
	@Override
	public void onActivate()
	{
		// Menu uses the alternate layout; PlayScreen.onActivate sets it back to false.
		ScreenScale.setLayout(true);
		// Bit 1 only: shows the menu screen and leaves background and hints as they are.
		setSystemsEnabled(true, 0x1);
		
		// Buttons are fetched once per onStart; setMenuVisible below depends on them being set.
		if (!buttonsLoaded) {
			final GameMenuScreen menu = GameMenuScreen.getInstance();
			menu.load();
			backButton = menu.getButton(0x9);
			playButton = menu.getButton(0xA);
			gameModeButton = menu.getButton(0x0);
			budButton = menu.getButton(0x1);
			paperButton = menu.getButton(0x2);
			grinderButton = menu.getButton(0x3);
			prefsButton = menu.getButton(0x4);
			statsButton = menu.getButton(0x5);
			micSetupButton = menu.getButton(0x6);
			restartButton = menu.getButton(0x7);
			helpButton = menu.getButton(0x8);
			buttonsLoaded = true;
		}
		
		// Must be set before setMenuVisible(true), which reads it and here hides playButton.
		secondaryMenu = false;
		hintCounter = 0;
		setMenuVisible(true);
		buttonPending = false;
		prefsPending = false;
		dirty = false;
		exitRequested = false;
		running = true;
		// Saved so onDeactivate can queue it again; button actions set it to null to drop it.
		hintText = HintDisplay.getCurrentText();
		// Starts in the button menu with no carousel open.
		screenState = 0x1;
		activeSubScreen = null;
		showHint();
	}
	
	@Override
	public void onDeactivate()
	{
		// Only state 2 has an open carousel; exiting it and restoring background and hints undoes
		// what opening it turned off.
		if (screenState == 0x2) {
			activeSubScreen.exit();
			setSystemsEnabled(true, 0x2);
		}
		setMenuVisible(false);
		setSystemsEnabled(false, 0x1);
		// Restores the hint saved in onActivate unless a button action set it to null.
		HintDisplay.queueText(hintText);
		running = false;
	}
	
	/**
	 * flags is a bit mask: bit 1 is the menu screen, bit 2 the background plus hint display; 3
	 * switches both.
	 */
	private void setSystemsEnabled(boolean enabled, int flags)
	{
		if ((flags & 0x1) != 0) {
			GameMenuScreen.getInstance().setVisible(enabled);
		}
		if ((flags & 0x2) != 0) {
			BackgroundTextures.setVisible(enabled);
			HintDisplay.setHintsVisible(enabled);
		}
	}
	
	// endregion
	
	// region interface
	
	public void onDialogClosed(boolean skipMenu)
	{
		// skipMenu is written before the volatile dirty, so an update that sees dirty set also
		// sees this value.
		this.skipMenu = skipMenu;
		dirty = true;
	}
	
	/**
	 * Seen on the next update: the menu returns 1, and an open carousel receives it as its update
	 * argument.
	 */
	public void requestExit()
	{
		exitRequested = true;
	}
	
	public void postClearConfirm()
	{
		// Queues the clear confirmation on the app handler instead of running it on the calling
		// thread.
		ShowClearConfirmRunnable runnable = new ShowClearConfirmRunnable(this);
		AppContext.getHandler().post(runnable);
	}
	
	public boolean isRunning()
	{
		return running;
	}
	
	// endregion
	
	// region touch dispatch
	
	@Override
	public void onTouchDown(float x, float y)
	{
		// In state 2 every touch goes to the carousel; otherwise to ButtonManager, whose click
		// states updateMenu then polls.
		if (screenState == 0x2) {
			activeSubScreen.onTouchDown(x, y);
		} else {
			ButtonManager.getInstance().press(x, y);
		}
	}
	
	@Override
	public void onTouchDrag(float x, float y)
	{
		if (screenState == 0x2) {
			activeSubScreen.onTouchMove(x, y);
		} else {
			ButtonManager.getInstance().drag(x, y);
		}
	}
	
	@Override
	public void onTouchUp(float x, float y)
	{
		if (screenState == 0x2) {
			activeSubScreen.onTouchUp(x, y);
		} else {
			ButtonManager.getInstance().release(x, y);
		}
	}
	
	// endregion
	
	// region hint helpers
	
	private void showHint()
	{
		// While hints are off, the show-hints tip is shown; small screens with a non-empty split_1
		// alternate two halves every 4000 ms.
		if (!GameManager.getPrimaryMode().isHintsEnabled()) {
			boolean showSplit = ScreenScale.isSmall() && Strings.getString(R.string.hints_show_hints_split_1).length() > 0;
			if (showSplit) {
				HintDisplay.queueHintRes(R.string.hints_show_hints_split_1);
				hintTimeMillis = SystemClock.uptimeMillis() + 4000L;
				hintAlternate = true;
			} else {
				HintDisplay.queueHintRes(R.string.hints_show_hints);
				hintTimeMillis = 0L;
			}
		} else {
			// Hints on: clears the hint text and stops any alternation.
			HintDisplay.queueText(null);
			hintTimeMillis = 0L;
		}
	}
	
	private void updateHintBlink()
	{
		// Called on each idle menu update; when the deadline passes it swaps halves and sets the
		// next deadline from now. Example: deadline 10000, update at 10016 shows split_2 and sets
		// 14016.
		if (hintTimeMillis != 0L) {
			long now = SystemClock.uptimeMillis();
			if (now >= hintTimeMillis) {
				if (hintAlternate) {
					HintDisplay.showHintRes(R.string.hints_show_hints_split_2);
					hintAlternate = false;
				} else {
					HintDisplay.showHintRes(R.string.hints_show_hints_split_1);
					hintAlternate = true;
				}
				
				hintTimeMillis = now + 4000L;
			}
		}
	}
	
	// endregion
	
	// region dialog helpers
	
	void runButtonAction(int buttonId)
	{
		// Does nothing without an activity; otherwise ids 4, 5, 6 and 8 open their dialog, and any
		// other id or any Throwable from a dialog shows an ErrorDialog with code 62 and the id as
		// text.
		AppActivity activity = AppActivity.getInstance();
		if (activity != null) {
			try {
				switch (buttonId) {
				case 4:
					PrefsDialog.show(activity);
					break;
				case 5:
					StatsDialogHelper.showStatsDialog(activity);
					break;
				case 6:
					MicSetupDialog.show(activity);
					break;
				case 8:
					HelpDialog.show(activity);
					break;
				default:
					throw new RuntimeException("unknown button");
				}
			} catch (Throwable e) {
				String idText = Integer.toString(buttonId);
				new ErrorDialog(activity, 62, idText, e);
			}
		}
	}
	
	private void setMenuVisible(boolean visible)
	{
		// Shows or hides every menu button, then when showing hides back or play by secondaryMenu,
		// so the two are not visible together after this call.
		GameMenuScreen.getInstance().setVisibleAll(visible);
		if (visible) {
			if (secondaryMenu) {
				backButton.setVisible(false);
			} else {
				playButton.setVisible(false);
			}
		}
	}
	
	private void setBackOrPlayVisible(boolean visible)
	{
		// Hides or shows whichever of play and back setMenuVisible left visible.
		if (secondaryMenu) {
			playButton.setVisible(visible);
		} else {
			backButton.setVisible(visible);
		}
	}
	
	// endregion
	
	// region update
	
	private int updateMenu()
	{
		// At most one button action runs per update, chosen in the fixed order below.
		HintDisplay.update();
		ButtonManager.getInstance().updateAll();
		boolean leave = false;
		if (!buttonPending) {
			// Back or play leaves the screen with 1.
			if (!backButton.isClicked() && !playButton.isClicked()) {
				if (gameModeButton.isClicked()) {
					setMenuVisible(false);
					// Mask 3 hides menu screen, background and hints; updateGame turns them back
					// on when the carousel finishes.
					setSystemsEnabled(false, 0x3);
					activeSubScreen = PlaymodeChooser.getInstance();
					activeSubScreen.enter();
					// From the next call on, touches, update and draw go to the carousel.
					screenState = 0x2;
				} else if (budButton.isClicked()) {
					setMenuVisible(false);
					setSystemsEnabled(false, 0x3);
					activeSubScreen = StrainPicker.getInstance();
					activeSubScreen.enter();
					screenState = 0x2;
				} else if (paperButton.isClicked()) {
					setMenuVisible(false);
					setSystemsEnabled(false, 0x3);
					activeSubScreen = PaperChooser.getInstance();
					activeSubScreen.enter();
					screenState = 0x2;
				} else if (grinderButton.isClicked()) {
					setMenuVisible(false);
					setSystemsEnabled(false, 0x3);
					activeSubScreen = GrinderChooser.getInstance();
					activeSubScreen.enter();
					screenState = 0x2;
				} else if (prefsButton.isClicked()) {
					// Only back or play is hidden and the hint cleared; the rest of the menu stays
					// up behind the dialog.
					setBackOrPlayVisible(false);
					HintDisplay.queueText(null);
					// The dialog opens through the handler; buttonPending blocks further clicks
					// until onDialogClosed sets dirty.
					ButtonAction4Runnable runnable = new ButtonAction4Runnable(this);
					AppContext.getHandler().post(runnable);
					buttonPending = true;
					prefsPending = true;
					// Snapshot so an other-end change made in the dialog can be detected once dirty
					// arrives.
					otherEndBefore = GameManager.getPrimaryMode().isOtherEnd();
				} else if (statsButton.isClicked()) {
					setBackOrPlayVisible(false);
					HintDisplay.queueText(null);
					ButtonAction5Runnable runnable = new ButtonAction5Runnable(this);
					AppContext.getHandler().post(runnable);
					buttonPending = true;
				} else if (micSetupButton.isClicked()) {
					setBackOrPlayVisible(false);
					HintDisplay.queueText(null);
					ButtonAction6Runnable runnable = new ButtonAction6Runnable(this);
					AppContext.getHandler().post(runnable);
					buttonPending = true;
				} else if (restartButton.isClicked()) {
					// Restart asks the primary mode to handleBack, drops the saved hint and
					// leaves.
					GameManager.getPrimaryMode().handleBack();
					hintText = null;
					leave = true;
				} else if (helpButton.isClicked()) {
					setBackOrPlayVisible(false);
					HintDisplay.queueText(null);
					ButtonAction8Runnable runnable = new ButtonAction8Runnable(this);
					AppContext.getHandler().post(runnable);
					buttonPending = true;
				}
			} else {
				leave = true;
			}
		}
		
		// On the skipMenu path dirty and buttonPending stay set while the screen leaves; the next
		// onActivate clears them.
		if (dirty) {
			if (prefsPending) {
				// A changed other end restarts through handleBack, and the saved hint is dropped.
				if (otherEndBefore != GameManager.getPrimaryMode().isOtherEnd()) {
					GameManager.getPrimaryMode().handleBack();
					hintText = null;
				}
				prefsPending = false;
			}
			
			if (skipMenu) {
				leave = true;
			} else {
				// Back to the menu in its secondary form, with play shown instead of back.
				secondaryMenu = true;
				setMenuVisible(true);
				// Decremented once below in this same update, so without an exit request play
				// animates two menu updates later.
				hintCounter = 3;
				showHint();
				buttonPending = false;
				dirty = false;
			}
		}
		
		if (exitRequested) {
			leave = true;
		}
		
		// Hint blinking and the play countdown pause while a dialog is pending or the screen is
		// leaving.
		if (!leave && !buttonPending) {
			updateHintBlink();
			if (hintCounter > 0) {
				--hintCounter;
				if (hintCounter == 0) {
					playButton.startAnimation(0x3);
				}
			}
		}
		
		if (leave) {
			return 0x1;
		} else {
			return 0x3;
		}
	}
	
	private int updateGame()
	{
		// The exit request goes to the carousel once and is cleared, so the menu does not also
		// leave on it after the carousel closes.
		int result = activeSubScreen.update(exitRequested);
		exitRequested = false;
		// Result 1 keeps the carousel running; any other result closes it, and 2 also restarts
		// through handleBack, first loading particle textures when the strain picker was open.
		if (result != 0x1) {
			if (result == 0x2) {
				if (activeSubScreen == StrainPicker.getInstance()) {
					ParticleSystem.getInstance().loadTextures();
				}
				GameManager.getPrimaryMode().handleBack();
				hintText = null;
			}
			
			// Reverses the entry made in updateMenu: exit the carousel, show menu, background and
			// hints, and return to state 1 in the secondary form.
			activeSubScreen.exit();
			setSystemsEnabled(true, 0x3);
			showHint();
			secondaryMenu = true;
			setMenuVisible(true);
			hintCounter = 3;
			screenState = 0x1;
		}
		
		// The carousel path never leaves the screen directly.
		return 0x3;
	}
	
	@Override
	public int update()
	{
		int result = 0x3;
		// The audio meter updates in both states.
		AudioLevelMeter.update();
		switch (screenState) {
		case 0x1:
			result = updateMenu();
			break;
		case 0x2:
			result = updateGame();
			break;
		default:
			// screenState is 0 until onActivate sets it, so an update before onActivate ends here.
			throw new RuntimeException("unknown mScreen value");
		}
		
		return result;
	}
	
	// endregion
	
	// region render
	
	private void renderMenu()
	{
		GameRenderer.setupCamera();
		BackgroundTextures.draw();
		HintDisplay.draw();
		ButtonManager.getInstance().drawAll();
	}
	
	private void renderGame()
	{
		GameRenderer.setupCamera();
		activeSubScreen.draw();
	}
	
	@Override
	public void draw()
	{
		// Same dispatch as update: the menu draws background, hints and buttons; a carousel draws
		// itself.
		switch (screenState) {
		case 1:
			renderMenu();
			break;
		case 2:
			renderGame();
			break;
		default:
			throw new RuntimeException("unknown mScreen value");
		}
	}
	
	// endregion
	
}
