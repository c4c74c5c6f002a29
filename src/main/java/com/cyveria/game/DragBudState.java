/*
 * Runs the step where a bud slides in with a bag, the player drags it to a drop point, and the bag
 * slides back out before the next state. Phase 1 animates the slide in either direction through
 * slideToRest, and phase 2 waits for touches. touchDown, touchDragged and touchUp move dragX and
 * dragY, which render draws and update uses to add the bud as a particle. A drop counts only when
 * it is away from the rest point and, with a grinder selected, inside the grinder bowl.
 */
package com.cyveria.game;

import com.cyveria.rollajoint.R;

import javax.microedition.khronos.opengles.GL10;

public class DragBudState extends GameState
{
   /**
    * 1 while sliding in or out, 2 while the bud waits to be dragged.
    */
   private int phase;
   private boolean hintShown;
   private boolean wrongHintShown;
   /**
    * Goes from 0 to 1 as the slide comes in; slideToRest clamps it to [0, 1].
    */
   private float slideProgress;
   /**
    * Progress per second: positive slides in, negative slides back out.
    */
   private float slideSpeed;
   /**
    * Bud position relative to the slide position; the bud's rest point is the target plus this
    * offset.
    */
   private float offsetX;
   private float offsetY;
   private float startX;
   private float startY;
   private float targetX;
   private float targetY;
   private float slideX;
   private float slideY;
   private float dragX;
   private float dragY;
   private float restX;
   private float restY;
   private float maxX;
   private float maxY;
   private Texture bagTexture;
   private SpriteQuad bagSprite;
   private boolean dragging;
   private boolean dropped;
   private float grabOffsetX;
   private float grabOffsetY;
   
   
   public DragBudState()
   {
      startX = 0;
      startY = ScreenScale.getLayoutHeight() - startX;
      targetX = 118;
      targetY = ScreenScale.getLayoutHeight() - 148;
      offsetX = -28;
      offsetY = 23;
      // With these numbers the rest point is (90, layoutHeight - 125).
      restX = targetX + offsetX;
      restY = targetY + offsetY;
      // Drag bounds keep the bud at least 50 units inside each screen edge.
      maxX = ScreenScale.getLayoutWidth() - 50;
      maxY = ScreenScale.getLayoutHeight() - 50;
   }
   
   
   /**
    * Creates the bag texture and sprite on the first visible request and after that only toggles
    * whether the texture is managed. A first call with false does nothing, yet render binds the
    * bag texture, so a true call must come before rendering.
    */
   public void setBagVisible( boolean visible )
   {
      if ( bagTexture == null )
      {
         if ( visible )
         {
            bagTexture = new Texture( "StateBag_Baggie", "texture_baggie.png" );
            int textureWidth = 254;
            int textureHeight = 194;
            // Pivot at the left edge, half-way up, so the rotation in render turns the bag about
            // that point.
            bagSprite = new SpriteQuad( bagTexture, 0, 0, textureWidth, textureHeight, 0, 0.5f * textureHeight );
         }
      }
      else
      {
         bagTexture.setManaged( visible );
      }
   }
   
   
   @Override
   public void enter()
   {
      dragging = false;
      dropped = false;
      // Phase 1 with a positive speed slides the bud and bag in; at 2.25 per second this takes
      // about 0.44 s.
      phase = 1;
      hintShown = false;
      wrongHintShown = false;
      slideProgress = 0;
      slideSpeed = 2.25f;
      ParticleSystem.getInstance().reset();
      HintDisplay.showHintRes( 0 );
   }
   
   
   @Override
   public void touchDown( float x, float y )
   {
      if ( phase == 2 )
      {
         SpriteQuad bud = ParticleSystem.getInstance().getFirstRegion();
         float dx = x - dragX;
         float dy = y - dragY;
         // The bud is drawn rotated by 90 degrees, so its height spans x and its width spans y; a
         // touch within half of each grabs it.
         boolean beginDrag = Math.abs( dx ) <= 0.5f * bud.getHeight() && Math.abs( dy ) <= 0.5f * bud.getWidth();
         if ( beginDrag )
         {
            dragging = true;
            // Keeping the grab offset stops the bud from jumping to centre itself under the
            // finger.
            grabOffsetX = dx;
            grabOffsetY = dy;
         }
      }
   }
   
   
   @Override
   public void touchDragged( float x, float y )
   {
      if ( dragging )
      {
         dragX = x - grabOffsetX;
         dragY = y - grabOffsetY;
         if ( dragX < 50 )
         {
            dragX = 50;
         }
         else if ( dragX > maxX )
         {
            dragX = maxX;
         }
         if ( dragY < 50 )
         {
            dragY = 50;
         }
         else if ( dragY > maxY )
         {
            dragY = maxY;
         }
      }
   }

   
   @Override
   public void touchUp( float x, float y )
   {
      if ( dragging )
      {
         float distX = dragX - restX;
         float distY = dragY - restY;
         // Snaps back when the drop is within 80 units of the rest point or has distX <= 0 and
         // distY >= 0; e.g. 50 units off on both axes gives 2500 + 2500 = 5000 < 6400, so it snaps
         // back.
         if ( distX * distX + distY * distY < 80 * 80 || distX <= 0 && distY >= 0 )
         {
            dragX = restX;
            dragY = restY;
         }
         else if ( GrinderType.getSelected().usesGrinder )
         {
            SpriteQuad bud = ParticleSystem.getInstance().getFirstRegion();
            // The bowl test works in clockwise-mapped coordinates, so the drag point is mapped
            // first.
            float[] p = ScreenScale.mapPointCw( dragX, dragY );
            boolean inGrinder = GrinderSprite.fitsInBowl( p[ 0 ], p[ 1 ], bud.getWidth(), bud.getHeight() );
            if ( inGrinder )
            {
               dropped = true;
            }
            else if ( !wrongHintShown )
            {
               HintDisplay.showHintRes( R.string.hint_put_bud_right_inside );
               wrongHintShown = true;
            }
         }
         else
         {
            dropped = true;
         }
         // Cleared in every case, so another drag needs a fresh touchDown on the bud.
         dragging = false;
      }
   }
   
   
   private boolean slideToRest()
   {
      // animate the bud and bag sliding in or out on the target
      boolean budSettled = false;
      if ( slideProgress > 1 )
      {
         // slide-in finished: the bud can now be dragged
         slideProgress = 1;
         phase = 2;
      }
      else if ( slideProgress < 0 )
      {
         slideProgress = 0;
         // This happens only after a slide-out has pushed progress below 0.
         budSettled = true;
      }
      // Ease-out curve: at progress 0.5 the slide is 1 - 0.25 = 0.75 of the way.
      float slideAmount = 1 - ( 1 - slideProgress ) * ( 1 - slideProgress );
      slideX = startX + slideAmount * ( targetX - startX );
      slideY = startY + slideAmount * ( targetY - startY );
      // Only while sliding in does the bud follow the bag; on the way out it stays where it was
      // dropped.
      if ( slideSpeed > 0 )
      {
         dragX = slideX + offsetX;
         dragY = slideY + offsetY;
      }
      float delta = GameRenderer.getDeltaTime();
      if ( slideProgress == 0 )
      {
         // use a fixed time step for the first frame
         delta = 0.0333f;
      }
      slideProgress += slideSpeed * delta;
      
      return budSettled;
   }
   
   
   @Override
   public int update()
   {
      int nextState = NO_STATE;
      if ( phase == 1 )
      {
         // True only at the end of a slide-out, which starts after a drop.
         if ( slideToRest() )
         {
            // add the dropped bud to the particle system as a whole bud (type 0)
            ParticleSystem.getInstance().addParticle( dragX, dragY, 0 );
            // Next state id is 11 with a grinder and 3 without.
            nextState = GrinderType.getSelected().usesGrinder ? 11 : 3;
         }
      }
      else
      {
         // The drag hint is chosen once per enter, by whether a grinder is selected.
         if ( !hintShown )
         {
            if ( GrinderType.getSelected().usesGrinder )
            {
               HintDisplay.showHintRes( R.string.hint_drag_bud_into_grinder );
            }
            else
            {
               HintDisplay.showHintRes( R.string.hint_drag_bud_from_bag );
            }
            hintShown = true;
         }
         if ( dropped )
         {
            HintDisplay.showHintRes( 0 );
            phase = 1;
            // A negative speed runs slideToRest backwards from 1 to 0, which then ends the state.
            slideSpeed = -2.25f;
         }
      }
      return nextState;
   }
   
   
   @Override
   public void render()
   {
      // The background uses one layout and the paper and buds the other; the grinder is drawn in
      // the first, and the second is then restored.
      ScreenScale.setLayout( true );
      GameRenderer.setupCamera();
      BackgroundTextures.draw();
      
      ScreenScale.setLayout( false );
      GameRenderer.setupCamera();
      if ( Paper.getCurrent().noFilter )
      {
         PaperScene.getInstance().draw();
      }
      
      if ( GrinderType.getSelected().usesGrinder )
      {
         ScreenScale.setLayout( true );
         GameRenderer.setupCamera();
         GrinderSprite.draw( 3 );
         ScreenScale.setLayout( false );
         GameRenderer.setupCamera();
      }
      
      GL10 gl = GameRenderer.getGl();
      gl.glEnable( GL10.GL_TEXTURE_2D );
      gl.glEnable( GL10.GL_BLEND );
      // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending.
      gl.glBlendFunc( GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA );
      gl.glTexEnvf( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE );
      ParticleSystem particleSystem = ParticleSystem.getInstance();
      particleSystem.getLargeTexture().bind();
      float particleOffset = 100;
      // A second bud copy rides with the bag, 100 units back in x and 100 units on in y from the
      // slide position, rotated the other way.
      float particleX = slideX - particleOffset;
      float particleY = slideY + particleOffset;
      particleSystem.getFirstRegion().drawRotated( particleX, particleY, -90 );
      // The draggable bud at the drag position.
      particleSystem.getFirstRegion().drawRotated( dragX, dragY, 90 );
      
      bagTexture.bind();
      // The bag is drawn last, over both buds.
      bagSprite.drawRotated( slideX, slideY, 135 );
   }
}
