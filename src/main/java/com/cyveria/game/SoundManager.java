/*
 * Plays the game's sound effects through one shared SoundPool held in static fields. init or
 * reload builds the pool and loads every clip, releasing any earlier pool first; mute releases it
 * and makes every play method do nothing until reload. Most effects vary pitch slightly at random,
 * and a looping burning sound is started, paused and scaled by the player's heat through
 * updateBurningLoop. init must run before any play method, since an unmuted call uses the pool and
 * the Random directly.
 */
package com.cyveria.game;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.cyveria.rollajoint.R;

import java.util.Random;

public class SoundManager
{
   private static SoundPool soundPool;
   private static Random random;
   private static int bicSoundId;
   private static int snipSoundId;
   private static int grinderOpenSoundId;
   private static int grinderCloseSoundId;
   private static int grinderGrindSoundId;
   private static int grinderDumpSoundId;
   private static int thumbSoundId;
   private static int rollSoundId;
   private static int shakeSoundId;
   private static int coughSoundId;
   private static int roachClip2SoundId;
   private static int roachClip1SoundId;
   private static int fanfare1SoundId;
   private static int fanfare2SoundId;
   private static int fanfare3SoundId;
   private static int extractPaperSoundId;
   private static int glingSoundId;
   private static int burningSoundId;
   private static int burningStreamId;
   /**
    * Makes sure the Random is created only once across init calls.
    */
   private static boolean initialized;
   /**
    * True while the pool is released; every play method checks it first.
    */
   private static boolean muted;
   
   
   private static void loadSounds( Context context )
   {
      releaseSoundPool();
      
      // At most four streams play at once; past that the pool stops the lowest-priority stream, so
      // the priorities passed to play matter.
      soundPool = new SoundPool( 4, AudioManager.STREAM_MUSIC, 0 );
      // Every clip loads with priority 1.
      bicSoundId = soundPool.load( context, R.raw.bic2, 1 );
      snipSoundId = soundPool.load( context, R.raw.snip1, 1 );
      grinderOpenSoundId = soundPool.load( context, R.raw.grinder_open_2, 1 );
      grinderCloseSoundId = soundPool.load( context, R.raw.grinder_close_1, 1 );
      grinderGrindSoundId = soundPool.load( context, R.raw.grinder_grind_3, 1 );
      grinderDumpSoundId = soundPool.load( context, R.raw.grinder_dump_3, 1 );
      thumbSoundId = soundPool.load( context, R.raw.thumb1, 1 );
      rollSoundId = soundPool.load( context, R.raw.roll2, 1 );
      shakeSoundId = soundPool.load( context, R.raw.shake1, 1 );
      coughSoundId = soundPool.load( context, R.raw.cough1, 1 );
      roachClip2SoundId = soundPool.load( context, R.raw.roachclip2, 1 );
      roachClip1SoundId = soundPool.load( context, R.raw.roachclip1, 1 );
      fanfare1SoundId = soundPool.load( context, R.raw.fanfare1, 1 );
      fanfare2SoundId = soundPool.load( context, R.raw.fanfare2, 1 );
      fanfare3SoundId = soundPool.load( context, R.raw.fanfare3, 1 );
      extractPaperSoundId = soundPool.load( context, R.raw.extractpaper2, 1 );
      glingSoundId = soundPool.load( context, R.raw.gling, 1 );
      burningSoundId = soundPool.load( context, R.raw.burning5, 1 );
      // Stream id 0 marks the burning loop as not started.
      burningStreamId = 0;
   }
   
   
   private static void releaseSoundPool()
   {
      if ( soundPool != null )
      {
         // Stops the loop and clears its id, since stream ids from the released pool mean nothing
         // to the next one.
         soundPool.stop( burningStreamId );
         burningStreamId = 0;
         soundPool.release();
         soundPool = null;
      }
   }
   
   
   public static void init( Context context )
   {
      if ( !initialized )
      {
         random = new Random();
         initialized = true;
      }
      // Loads even when already initialized, so a repeat init replaces the pool.
      loadSounds( context );
      muted = false;
   }
   
   
   public static void mute()
   {
      releaseSoundPool();
      muted = true;
   }
   
   
   public static void reload( Context context )
   {
      loadSounds( context );
      muted = false;
   }
   
   
   public static void playBic()
   {
      if ( !muted )
      {
         // Pitch in [0.9, 1.1): 1 plus 0.2 times a value in [-0.5, 0.5).
         float pitch = 1 + 0.2f * ( random.nextFloat() - 0.5f );
         soundPool.play( bicSoundId, 1, 1, 0, 0, pitch );
      }
   }
   
   
   public static void playSnip()
   {
      if ( !muted )
      {
         // This pitch only rises, within [1.0, 1.2).
         float pitch = 1 + 0.2f * ( random.nextFloat() );
         soundPool.play( snipSoundId, 0.8f, 0.8f, 0, 0, pitch );
      }
   }
   
   
   public static void playGrinderOpen()
   {
      if ( !muted )
      {
         float pitch = 1 + 0.2f * ( random.nextFloat() - 0.5f );
         soundPool.play( grinderOpenSoundId, 0.8f, 0.8f, 0, 0, pitch );
      }
   }
   
   
   public static void playGrinderClose()
   {
      if ( !muted )
      {
         soundPool.play( grinderCloseSoundId, 0.8f, 0.8f, 0, 0, 1 );
      }
   }
   
   
   public static void playGrinderGrind()
   {
      if ( !muted )
      {
         // Wider spread, [0.85, 1.15).
         float pitch = 1 + 0.3f * ( random.nextFloat() - 0.5f );
         soundPool.play( grinderGrindSoundId, 0.4f, 0.4f, 0, 0, pitch );
      }
   }
   
   
   public static void playGrinderDump()
   {
      if ( !muted )
      {
         soundPool.play( grinderDumpSoundId, 1, 1, 0, 0, 1 );
      }
   }
   
   
   public static void playThumb()
   {
      if ( !muted )
      {
         float pitch = 1 + 0.2f * ( random.nextFloat() - 0.5f );
         soundPool.play( thumbSoundId, 0.3f, 0.3f, 0, 0, pitch );
      }
   }

   
   public static void playRoll()
   {
      if ( !muted )
      {
         float pitch = 1 + 0.3f * ( random.nextFloat() - 0.5f );
         soundPool.play( rollSoundId, 0.3f, 0.3f, 0, 0, pitch );
      }
   }
   
   
   public static void playShake()
   {
      if ( !muted )
      {
         // Widest spread, [0.75, 1.25).
         float pitch = 1 + 0.5f * ( random.nextFloat() - 0.5f );
         soundPool.play( shakeSoundId, 0.2f, 0.2f, 0, 0, pitch );
      }
   }
   
   
   public static void playCough( boolean extended )
   {
      if ( !muted )
      {
         // Extended coughs play 10% faster.
         float pitch = extended ? 1.1f : 1.0f;
         soundPool.play( coughSoundId, 0.5f, 0.5f, 0, 0, pitch );
      }
   }

   
   public static void playRoachClip2()
   {
      if ( !muted )
      {
         float pitch = 1 + 0.2f * ( random.nextFloat() - 0.5f );
         soundPool.play( roachClip2SoundId, 1, 1, 0, 0, pitch );
      }
   }
   
   
   public static void playRoachClip1()
   {
      if ( !muted )
      {
         soundPool.play( roachClip1SoundId, 1, 1, 0, 0, 1 );
      }
   }
   
   
   public static void playFanfare1()
   {
      if ( !muted )
      {
         soundPool.play( fanfare1SoundId, 0.8f, 0.8f, 0, 0, 1 );
      }
   }


   public static void playFanfare2()
   {
      if ( !muted )
      {
         soundPool.play( fanfare2SoundId, 0.8f, 0.8f, 0, 0, 1 );
      }
   }
   
   
   public static void playFanfare3()
   {
      if ( !muted )
      {
         soundPool.play( fanfare3SoundId, 0.8f, 0.8f, 0, 0, 1 );
      }
   }


   public static void playExtractPaper()
   {
      if ( !muted )
      {
         // Priority 2 outranks the effects at 0 and the gling at 1 when streams run out.
         soundPool.play( extractPaperSoundId, 1, 1, 2, 0, 1 );
      }
   }   
   
   
   public static void playGling()
   {
      if ( !muted )
      {
         soundPool.play( glingSoundId, 0.2f, 0.2f, 1, 0, 1 );
      }
   }
   
   
   private static void startBurning()
   {
      if ( burningStreamId == 0 )
      {
         // Loop -1 repeats forever, and priority 3 is the highest used here; the returned id is
         // kept for resume, pause and volume changes.
         burningStreamId = soundPool.play( burningSoundId, 0.2f, 0.2f, 3, -1, 1 );
      }
      else
      {
         // Later calls resume the same stream instead of starting another copy.
         soundPool.resume( burningStreamId );
      }
   }
   
   
   private static void pauseBurning()
   {
      soundPool.pause( burningStreamId );
   }
   
   
   private static void updateBurning()
   {
      float heat = 0;
      if ( GameManager.isModeReady() )
      {
         // Heat stays 0 until a mode is ready; e.g. a smoothed heat of 0.5 gives volume 0.1.
         heat = 0.2f * PlayerState.getInstance().getSmoothedHeat();
      }
      // Positive heat plays or resumes the loop and sets its volume, exactly zero pauses it, and a
      // negative value changes nothing.
      if ( heat > 0 )
      {
         startBurning();
      }
      else if ( heat == 0 )
      {
         pauseBurning();
      }
      if ( heat > 0 )
      {
         soundPool.setVolume( burningStreamId, heat, heat );
      }
   }
   
   
   public static void updateBurningLoop()
   {
      // Skipped while muted, when there is no pool.
      if ( !muted )
      {
         updateBurning();
      }
   }
}
