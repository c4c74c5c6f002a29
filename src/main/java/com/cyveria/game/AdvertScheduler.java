/*
 * Decides whether the stored cross-promo campaign may be shown and, if so, shows it once as a
 * dialog. requestAd tests every spacing rule against AdvertPrefs and remembers the accepted level.
 * postShowTask then posts showAd to the main handler. showAd marks the campaign completed before
 * anything can fail, so it is not offered twice. Whether the dialog opens or not, finish saves
 * AdvertPrefs and signals the primary game mode, so the mode waiting for the ad is released on
 * both paths.
 */
package com.cyveria.game;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;

import com.cyveria.simpledialog.MessageDialog;

/**
 * Shows the cross-promo campaign held in AdvertPrefs, at most once per campaign. The campaign
 * service is not part of this build: the campaign and its image (IMAGE_FILE in the files dir,
 * with downloadedImageUrl set to imageUrl) must already be in place, so nothing is fetched.
 * completedStatus: 0, 1, 2 = button0, button1, button2; 3 = cancelled; -1 = not shown.
 */
class AdvertScheduler {
    /**
     * File name under getFilesDir() that requestAd tests for and showAd decodes; both places must
     * use this same name.
     */
    static final String IMAGE_FILE = "advert_image";

    // the level that requestAd accepted, stored as prevAdShownGameplayCycles once shown
    private static int adLevel;

    /**
     * Reads AdvertPrefs back through AdvertPrefs.load with the app context; the static fields that
     * requestAd and showAd use come from there.
     */
    public static void resetState() {
        AdvertPrefs.load(AppContext.getContext());
    }

    /**
     * Called every frame. This is where the campaign and its image would be fetched; without the
     * service there is nothing to do.
     */
    public static void pollWorker() {
    }

    /**
     * True when a campaign is waiting and every spacing rule allows it. level counts levels since
     * install.
     */
    public static boolean requestAd(int level) {
        Context context = AppContext.getContext();
        // Every condition must hold, and cheap field tests come before the file and package
        // lookups. Example: minGameplayCyclesSincePrevAd 5 and last shown at level 10: level 14
        // gives 4 and is refused, level 15 passes. A negative prevAdShownGameplayCycles means no
        // ad shown yet, so spacing by levels is skipped. minSecondsSincePrevAd is multiplied by
        // 1000L so the product is a long, like currentTimeMillis.
        boolean show = AdvertPrefs.id != 0
                && !AdvertPrefs.completed
                && level >= AdvertPrefs.minGameplayCyclesSinceInstall
                && (AdvertPrefs.prevAdShownGameplayCycles < 0
                    || level - AdvertPrefs.prevAdShownGameplayCycles >= AdvertPrefs.minGameplayCyclesSincePrevAd)
                && System.currentTimeMillis() - AdvertPrefs.prevAdShownTime >= AdvertPrefs.minSecondsSincePrevAd * 1000L
                && AdvertPrefs.imageUrl != null
                && AdvertPrefs.imageUrl.equals(AdvertPrefs.downloadedImageUrl)
                && new File(context.getFilesDir(), IMAGE_FILE).exists()
                && !ProductInstallChecker.isProductInstalled(context, AdvertPrefs.product);
        if (show) {
            // Kept only on acceptance, so a refused call never overwrites the level that showAd
            // later stores.
            adLevel = level;
        }
        return show;
    }

    /**
     * Shows the ad dialog on the UI thread. When it closes, or cannot be shown, the campaign is
     * saved as completed and PlayScreen's wait state is signalled.
     */
    public static void postShowTask() {
        // Posting to AppContext's handler runs showAd on that handler's thread, where the dialog
        // and its views are built.
        AppContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                showAd();
            }
        });
    }

    private static void showAd() {
        // Completed with status -1 is set first, so even when the image or activity is missing,
        // finish saves a completed campaign and requestAd refuses it afterwards.
        AdvertPrefs.completed = true;
        AdvertPrefs.completedStatus = -1;
        AdvertPrefs.completedTime = System.currentTimeMillis();

        AppActivity activity = AppActivity.getInstance();
        Bitmap bitmap = BitmapFactory.decodeFile(
                new File(AppContext.getContext().getFilesDir(), IMAGE_FILE).getPath());
        // With nothing to show, only completion is saved; the spacing fields keep their old values
        // on this path.
        if (activity == null || bitmap == null) {
            finish();
            return;
        }
        // imageDensity, when it is a dpi number, sets the scale the image is drawn at
        try {
            // A null or non-numeric imageDensity throws and is ignored, leaving the density the
            // bitmap was decoded with.
            bitmap.setDensity(Integer.parseInt(AdvertPrefs.imageDensity));
        } catch (Exception e) {}

        // The spacing fields change only when the dialog is about to be shown; prevAdShownTime
        // reuses completedTime, so both record the same moment.
        AdvertPrefs.prevAdShownGameplayCycles = adLevel;
        AdvertPrefs.prevAdShownTime = AdvertPrefs.completedTime;

        ImageView image = new ImageView(activity);
        image.setAdjustViewBounds(true);
        image.setImageBitmap(bitmap);
        MessageDialog md = new MessageDialog(activity, image);
        md.setTitle(AdvertPrefs.dialogTitle);
        // Status numbers 0, 1 and 2 follow the order positive, neutral, negative.
        addButton(md, activity, DialogInterface.BUTTON_POSITIVE, 0, AdvertPrefs.button0Text, AdvertPrefs.button0Url);
        addButton(md, activity, DialogInterface.BUTTON_NEUTRAL, 1, AdvertPrefs.button1Text, AdvertPrefs.button1Url);
        addButton(md, activity, DialogInterface.BUTTON_NEGATIVE, 2, AdvertPrefs.button2Text, AdvertPrefs.button2Url);
        md.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A cancel records 3; Android dismisses a cancelled dialog, so the dismiss
                // listener below still runs and calls finish.
                AdvertPrefs.completedStatus = 3;
            }
        });
        // runs after a button or a cancel
        md.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Saves whatever status a button or cancel set; a dismiss by any other route
                // leaves -1 from showAd.
                finish();
            }
        });
        md.show();
    }

    /**
     * A button without text is left out; one without a URL only closes the dialog.
     */
    private static void addButton(MessageDialog md, final AppActivity activity, int which,
            final int status, String text, final String url) {
        if (text != null) {
            md.setButton(which, text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    // The status is recorded whether or not a URL is opened.
                    AdvertPrefs.completedStatus = status;
                    if (url != null) {
                        UrlLauncher.openUrl(activity, url);
                    }
                }
            });
        }
    }

    private static void finish() {
        // Saves before signalling, so the completion and spacing fields are stored before the
        // waiting mode continues.
        AdvertPrefs.save(AppContext.getContext());
        GameManager.getPrimaryMode().signalAdFinished();
    }
}
