/*
 * A static state machine that owns one instance of each phase, sends touch events to the current
 * phase and advances it once per update. The phases share the package fields touchHit,
 * touchActive, the touch offsets and facingLeft. init must run first. requestSlideIn arms the
 * first transition, and any pending switch happens at the start of the next update, so a phase's
 * enter always runs before its first update.
 */
package com.cyveria.game;

public class GameStates {

	private static SlideInState slideInState;
	private static RoachDragState dragRoachState;
	private static ClipState clipState;
	private static ZoomOutState zoomOutState;
	private static SwipeState swipeState;
	private static RotateState rotateState;
	private static boolean initialized;

	static boolean touchHit;  // whether the current touch hit something the state reacts to
	static boolean touchActive;  // whether a touch that hit something is in progress
	/**
	 * The distance from the clip anchor to the grab point, set on a hit touch down and subtracted
	 * from later drag positions.
	 */
	static float touchOffsetX, touchOffsetY;
    static boolean facingLeft;
    
	private static int previousState;
    private static int nextState;
	
    private static GameState currentState;
        
	/**
	 * The phase objects are created only once; the flags and the current phase are reset on every
	 * call.
	 */
	public static void init() {
		if (! initialized) {
			slideInState  = new SlideInState();
			dragRoachState   = new RoachDragState();
			clipState  = new ClipState();
			zoomOutState = new ZoomOutState();
			swipeState = new SwipeState();
			rotateState = new RotateState();
			
			initialized = true;
		}

		ClipSprites.reset();
		touchActive = false;
		facingLeft = false;
		previousState = GameState.STARTING;
        nextState = GameState.NO_STATE;
		currentState = null;
	}
	
	public static void setClipLoaded(boolean loaded) {
		ClipSprites.setVisible(loaded);
	}
	
	public static boolean isClipActive() {
		return ClipSprites.isVisible();
	}
	
	public static boolean isClipAngled() {
		return ClipSprites.isAngled();
	}
	
	public static void requestSlideIn() {
		nextState = GameState.SLIDE_IN;
	}
	
    public static boolean onTouchDown(float x, float y) {
    	if (currentState != null) {
    		// Cleared before dispatch so that only a phase that reports a hit during this
    		// touchDown makes the touch active. A miss leaves touchActive at its previous value,
    		// and that value is returned.
    		touchHit = false;
    		currentState.touchDown(x, y);
    		if (touchHit) {
    			touchActive = true;
    		}
    		return touchActive;
    	}
    	else {
    		return false;
    	}
    }

    public static boolean onTouchMove(float x, float y) {
    	// Drags reach the phase only while a hit touch is active.
    	if (currentState != null && touchActive) {
    		currentState.touchDragged(x, y);
    		return true;
    	}
    	else {
    		return false;
    	}
    }

    public static void onTouchUp(float x, float y) {
    	// touchUp goes only to touches that became active. touchActive is cleared afterwards,
    	// which the phases' update methods read as the touch having ended.
    	if (touchActive) {
    		if (currentState != null) {
    			currentState.touchUp(x, y);
    		}
    		touchActive = false;
    	}
    }
    
    private static GameState stateFor(int next) {
    	GameState state;
    	
        switch (next) {
        case GameState.SLIDE_IN: state = slideInState; break;
        case GameState.RESTING: state = dragRoachState; break;
        case GameState.DRAG_SPRING: state = clipState; break;
        case GameState.RELEASE_SPRING: state = zoomOutState; break;
        case GameState.FORCE_SELECTOR: state = swipeState; break;
        case GameState.ENTER_TILT_MODE: state = rotateState; break;
        // NO_STATE and STARTING reach this branch, so switchState may only run for a real phase
        // id.
        default: throw new RuntimeException("unknown state type");
        }
        
        return state;
    }
    
    private static void switchState() {
    	
    	currentState = stateFor(nextState);
        previousState = nextState;
    	nextState = GameState.NO_STATE;
    	
        currentState.enter();
    }

    public static void update() {
    	if (nextState != GameState.NO_STATE) {
    		switchState();
    	}

    	if (currentState != null) {
    		// NO_STATE means stay in the current phase. Any other id is entered at the start of
    		// the next update, not during this one.
    		nextState = currentState.update();
    	}
    }
    
	public static void drawClip(boolean straight) {
		ClipSprites.draw(straight);
	}
}
