/*
 * Loads and saves the game's settings in the private SharedPreferences file "MyPrefs", copying
 * each key into or out of static game state. That state covers hints, heat limit, smoking end,
 * lifetime cost, the selected strain, paper, grinder and mode, two fastest-roll values, two unlock
 * flags and the sound-input settings. loadPrefs dereferences Paper.findByKey results, so
 * Paper.reset must already have run, or findByKey returns null and the assignment throws. The
 * sound-input mode and mic are stored as strings, and the two private helpers translate them to
 * and from AudioLevelMeter's integer codes.
 */
package com.cyveria.game;

import android.content.Context;
import android.content.SharedPreferences;

class Prefs {
   /**
    * Returns the same name that loadPrefs and savePrefs hard-code, so all three must change
    * together.
    */
   public static String getPrefsName() {
      return "MyPrefs";
   }

   public static void loadPrefs(Context context) {
      SharedPreferences prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
      GameManager.getPrimaryMode().setHintsEnabled(prefs.getBoolean("showHints", true));
      PlayerState.getInstance().setHeatLimit(prefs.getBoolean("staysLit", true));
      GameManager.getPrimaryMode().setOtherEnd(prefs.getBoolean("smokeFromTop", false));
      GameManager.getPrimaryMode().setLifetimeCost(prefs.getLong("lifetimePennyCost", 0L));
      // The defaults apply when a key is absent, as on first launch.
      Strain.selectBySlug(prefs.getString("strain", "sourdiesel"));
      Paper.setCurrentByKey(prefs.getString("paper", "classic"));
      GrinderType.selectByKey(prefs.getString("grinder", "none"));
      GameMode.selectByName(prefs.getString("playmode", "freeplay"));
      Paper.findByKey("classic").fastestRoll = prefs.getFloat("fastestRoll_classic", 0.0F);
      Paper.findByKey("blunt").fastestRoll = prefs.getFloat("fastestRoll_blunt", 0.0F);
      // locked is the inverse of the stored flag, so a missing key leaves the item locked.
      Strain.findBySlug("pineappleexpress").locked = !prefs.getBoolean("unlock_pineappleexpress", false);
      Paper.findByKey("grape").locked = !prefs.getBoolean("unlock_grape", false);
      loadSoundInput(prefs);
   }

   public static void savePrefs(Context context) {
      SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit();
      editor.putBoolean("showHints", GameManager.getPrimaryMode().isHintsEnabled());
      editor.putBoolean("staysLit", PlayerState.getInstance().isLimitSet());
      editor.putBoolean("smokeFromTop", GameManager.getPrimaryMode().isOtherEnd());
      editor.putLong("lifetimePennyCost", GameManager.getPrimaryMode().getLifetimeCost());
      editor.putString("strain", Strain.getSelected().slug);
      editor.putString("paper", Paper.getCurrent().key);
      editor.putString("grinder", GrinderType.getSelected().key);
      editor.putString("playmode", GameMode.getCurrent().name);
      editor.putFloat("fastestRoll_classic", Paper.findByKey("classic").fastestRoll);
      editor.putFloat("fastestRoll_blunt", Paper.findByKey("blunt").fastestRoll);
      // Unlock flags are written only when true and never cleared, so saving while locked leaves
      // an earlier true value in place.
      if(!Strain.findBySlug("pineappleexpress").locked) {
         editor.putBoolean("unlock_pineappleexpress", true);
      }

      if(!Paper.findByKey("grape").locked) {
         editor.putBoolean("unlock_grape", true);
      }

      saveSoundInput(editor);
      // commit() writes synchronously; its boolean result is ignored.
      editor.commit();
   }

   /**
    * "manual" maps to 1, "touch" to 2, and anything else or a missing key to 0; channel is 1 only
    * for "mic_2".
    */
   private static void loadSoundInput(SharedPreferences prefs) {
      String value = prefs.getString("soundInput_mode", null);
      int mode;
      if(value != null) {
         if(value.equals("manual")) {
            mode = 1;
         } else if(value.equals("touch")) {
            mode = 2;
         } else {
            mode = 0;
         }
      } else {
         mode = 0;
      }

      AudioLevelMeter.setMode(mode);
      value = prefs.getString("soundInput_mic", null);
      int channel;
      if(value != null && value.equals("mic_2")) {
         channel = 1;
      } else {
         channel = 0;
      }

      AudioLevelMeter.setChannel(channel);
      AudioLevelMeter.setMaxThreshold(prefs.getFloat("soundInput_manualThreshold", 0.1F));
      // Missing peak levels load as -1.
      AudioLevelMeter.setPeakLevel(0, prefs.getFloat("soundInput_maxMic1", -1.0F));
      AudioLevelMeter.setPeakLevel(1, prefs.getFloat("soundInput_maxMic2", -1.0F));
   }

   /**
    * Any mode other than 1 or 2 is saved as "auto", which loads back as 0, so a save and load
    * keeps the modes 0, 1 and 2 and turns any other code into 0.
    */
   private static void saveSoundInput(SharedPreferences.Editor editor) {
      String value;
      switch(AudioLevelMeter.getMode()) {
      case 1:
         value = "manual";
         break;
      case 2:
         value = "touch";
         break;
      default:
         value = "auto";
      }

      editor.putString("soundInput_mode", value);
      switch(AudioLevelMeter.getChannel()) {
      case 1:
         value = "mic_2";
         break;
      default:
         value = "mic_1";
      }

      editor.putString("soundInput_mic", value);
      editor.putFloat("soundInput_manualThreshold", AudioLevelMeter.getMaxThreshold());
      editor.putFloat("soundInput_maxMic1", AudioLevelMeter.getPeakLevel(0));
      editor.putFloat("soundInput_maxMic2", AudioLevelMeter.getPeakLevel(1));
   }
}
