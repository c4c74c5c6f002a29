// Stands in for the ad campaign service (not rebuilt; no URL or wire format exists in the code).
package stubs;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Puts a campaign where AdvertScheduler reads it: the fields go into the "advert_prefs" store
 * through AdvertPrefs.save, so the checksum matches, and the image goes to the files dir as
 * "advert_image" (AdvertScheduler.IMAGE_FILE), marked downloaded. Property keys are AdvertPrefs
 * field names, e.g. id, seq, imageUrl, imageDensity, dialogTitle, button0Text, button0Url,
 * product, minGameplayCyclesSinceInstall, minGameplayCyclesSincePrevAd, minSecondsSincePrevAd.
 * AdvertPrefs is package-private, hence reflection. Call it before the game starts.
 */
public class AdCampaignStandIn {

    public static void write(Context context, Properties campaign, byte[] image) throws Exception {
        Class<?> prefs = Class.forName("com.cyveria.game.AdvertPrefs");
        Method load = prefs.getMethod("load", Context.class);
        Method reset = prefs.getMethod("reset", boolean.class);
        Method save = prefs.getMethod("save", Context.class);
        load.setAccessible(true);
        reset.setAccessible(true);
        save.setAccessible(true);

        // a new campaign keeps the spacing history of the previous one
        load.invoke(null, context);
        reset.invoke(null, false);
        for (String name : campaign.stringPropertyNames()) {
            Field field = field(prefs, name);
            String value = campaign.getProperty(name);
            if (field.getType() == int.class) {
                field.setInt(null, Integer.parseInt(value));
            } else if (field.getType() == long.class) {
                field.setLong(null, Long.parseLong(value));
            } else if (field.getType() == boolean.class) {
                field.setBoolean(null, Boolean.parseBoolean(value));
            } else {
                field.set(null, value);
            }
        }

        FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "advert_image"));
        try {
            out.write(image);
        } finally {
            out.close();
        }
        field(prefs, "downloadedImageUrl").set(null, field(prefs, "imageUrl").get(null));
        save.invoke(null, context);
    }

    private static Field field(Class<?> prefs, String name) throws Exception {
        Field field = prefs.getField(name);
        field.setAccessible(true);
        return field;
    }
}
