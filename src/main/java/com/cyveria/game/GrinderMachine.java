/*
 * Runs the grinder minigame as a nested state machine. Each sub-state's update returns a step id,
 * where 1 means stay. Any other id is stored in nextId, and the next update enters that sub-state.
 * Touch events go straight to the active sub-state. Steps run from intro 2 to open empty 3, and 3
 * returns 4, which leaves the machine. On the next entry the machine resumes at close 5, then turn
 * 6, open full 7 and dump 8, and 8 returns 9 to leave again. enter needs currentId to be set by
 * reset or an earlier run, because stateFor throws for any other id.
 */
package com.cyveria.game;

public class GrinderMachine extends GameState {
   private GameState activeState;
   private int currentId;
   private int nextId;
   private DumpGrinderState dumpState = new DumpGrinderState(this);
   private CloseGrinderState closeState = new CloseGrinderState(this);
   private OpenEmptyGrinderState emptyState = new OpenEmptyGrinderState(this);
   private OpenFullGrinderState fullState = new OpenFullGrinderState(this);
   private IntroSlideState introState = new IntroSlideState(this);
   private TurnGrinderState turnState = new TurnGrinderState(this);

   @Override
   public void enter() {
      // A pending 4 means the empty grinder was opened and the outer flow has come back, so the
      // machine resumes at close instead of reopening the empty grinder.
      if(this.nextId == 4) {
         this.currentId = 5;
         this.nextId = 1;
      }

      this.activeState = this.stateFor(this.currentId);
      this.activeState.enter();
   }

   final void emitRingAtBowl(float spreadX, float spreadY, float offsetY) {
      GrinderType type = GrinderType.getSelected();
      // Subtracting half the sprite size from the target centre gives the sprite's corner. Adding
      // the selected type's bowl offset and offsetY gives the bowl, which mapPointCcw then maps
      // into the particle system's coordinates.
      float x = GrinderSprite.getTargetX() - 0.5F * GrinderSprite.getSpriteWidth() + type.bowlX;
      float y = GrinderSprite.getTargetY() - 0.5F * GrinderSprite.getSpriteHeight() + type.bowlY + offsetY;
      float[] point = ScreenScale.mapPointCcw(x, y);
      ParticleSystem.getInstance().emitRing(point[0], point[1], spreadX, spreadY);
   }

   @Override
   public void render() {
      boolean showParticles = false;
      ScreenScale.setLayout(true);
      GameRenderer.setupCamera();
      BackgroundTextures.draw();
      ScreenScale.setLayout(false);
      GameRenderer.setupCamera();
      if(Paper.getCurrent().noFilter) {
         PaperScene.getInstance().draw();
      }

      // Close, open full and dump draw the grinder in two passes (2, then 1) with the particles in
      // between. All other steps draw pass 3 once.
      if(this.currentId == 5 || this.currentId == 7 || this.currentId == 8) {
         showParticles = true;
      }

      boolean drawGrinder;
      // During the dump step the grinder sprite is hidden once the dump has happened.
      if(this.currentId == 8 && !this.dumpState.isReady()) {
         drawGrinder = false;
      } else {
         drawGrinder = true;
      }

      if(showParticles) {
         if(drawGrinder) {
            ScreenScale.setLayout(true);
            GameRenderer.setupCamera();
            GrinderSprite.draw(2);
         }

         ScreenScale.setLayout(false);
         GameRenderer.setupCamera();
         ParticleSystem.getInstance().draw(false, 0);
         if(drawGrinder) {
            ScreenScale.setLayout(true);
            GameRenderer.setupCamera();
            GrinderSprite.draw(1);
         }

      } else {
         ScreenScale.setLayout(true);
         GameRenderer.setupCamera();
         GrinderSprite.draw(3);
      }
   }

   /**
    * Sets up the next run to start at the intro slide with no switch pending.
    */
   public void reset() {
      this.currentId = 2;
      this.nextId = 1;
   }

   @Override
   public void touchDown(float x, float y) {
      this.activeState.touchDown(x, y);
   }

   @Override
   public void touchDragged(float x, float y) {
      this.activeState.touchDragged(x, y);
   }

   @Override
   public void touchUp(float x, float y) {
      this.activeState.touchUp(x, y);
   }

   // Maps a step id to the state that handles it.
   private GameState stateFor(int id) {
      GameState state;
      switch(id) {
      case 2:
         state = this.introState;
         break;
      case 3:
         state = this.emptyState;
         break;
      case 5:
         state = this.closeState;
         break;
      case 6:
         state = this.turnState;
         break;
      case 7:
         state = this.fullState;
         break;
      case 8:
         state = this.dumpState;
         break;
      default:
         // The ids 1, 4 and 9 are signals rather than states, so they reach this throw if passed
         // in.
         throw new RuntimeException("unknown state type");
      }

      return state;
   }

   private void switchState() {
      this.activeState = this.stateFor(this.nextId);
      // currentId changes before the new state is entered, so render and the new state see the new
      // step. nextId goes back to 1 so the switch happens only once.
      this.currentId = this.nextId;
      this.nextId = 1;
      this.activeState.enter();
   }

   @Override
   public int update() {
      int result;
      int next;
      // Any queued dialog is shown each frame before the step logic runs.
      DialogManager.showNextDialog();
      if(this.nextId != 1) {
         this.switchState();
      }

      next = this.activeState.update();
      // nextId keeps the raw id. A 4 or 9 also produces a result for the outer flow, and a pending
      // 4 is handled again by enter.
      this.nextId = next;
      if(next == 4) {
         result = 2;
      } else if(this.nextId == 9) {
         result = 4;
      } else {
         result = NO_STATE;
      }

      return result;
   }
}
