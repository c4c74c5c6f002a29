package com.cyveria.game;

import android.content.Context;
import android.content.Intent;

import com.cyveria.rollajoint.R;
import com.cyveria.simpledialog.MessageDialog;

import java.util.Locale;

/**
 * Device specs diagnostic and email submission.
 * Shows the specs dialog and builds the email with device info.
 */
class SpecsReport
{

    /**
     * Offers to email a device report. Send, Cancel and a back cancel all reactivate the secondary
     * mode.
     */
    public static void showSpecsDialog(AppActivity appactivity)
    {
        MessageDialog messagedialog = new MessageDialog(appactivity);
        messagedialog.setTitle(R.string.specialcode_specs);
        String s = Strings.getString(R.string.button_send_email);
        SendSpecsClickListener sendspecsclicklistener = new SendSpecsClickListener(appactivity);
        messagedialog.setButton(-1, s, sendspecsclicklistener);
        String s1 = Strings.getString(R.string.button_cancel);
        DismissClickListener dismissclicklistener = new DismissClickListener();
        messagedialog.setButton(-2, s1, dismissclicklistener);
        CloseCancelListener closecancellistener = new CloseCancelListener();
        messagedialog.setOnCancelListener(closecancellistener);
        String s2 = Strings.getString(R.string.specialcode_send_specs);
        messagedialog.setMessage(s2);
        messagedialog.show();
    }

    /**
     * Builds newline-separated key=value lines. The first line joins the build tag, the version
     * name and the unlock code, with "N" when no code is stored. The device id is 16 zero-padded
     * lowercase hex digits (255 gives 00000000000000ff). Levels use five decimals, and Locale.US
     * keeps the decimal separator a dot.
     */
    private static String buildSpecsReport(Context context)
    {
        String s = UnlockCodeStore.getUnlockCode();
        String s1 = s == null ? "N" : s;
        return DeviceInfo.getBuildTag() + DeviceInfo.getVersionName(context) + "." + s1 + "\n"
            + DeviceInfo.getDeviceSummary() + "\ni=" + Analytics.getId() + "\nd="
            + String.format(Locale.US, "%016x", Long.valueOf(DeviceToken.getDeviceId())) + "\nal="
            + Strings.getLanguage() + "\nnseq=" + Analytics.getSequenceNumber() + "\npsec="
            + Analytics.getPlaySeconds() + "\nsi_mode=" + AudioLevelMeter.getMode() + "\nsi_mic="
            + AudioLevelMeter.getChannel() + "\nsi_ct="
            + String.format(Locale.US, "%.5f", Float.valueOf(AudioLevelMeter.getThreshold())) + "\nsi_mt="
            + String.format(Locale.US, "%.5f", Float.valueOf(AudioLevelMeter.getMaxThreshold())) + "\nsi_amax1="
            + String.format(Locale.US, "%.5f", Float.valueOf(AudioLevelMeter.getLastLevel(0))) + "\nsi_amax2="
            + String.format(Locale.US, "%.5f", Float.valueOf(AudioLevelMeter.getLastLevel(1))) + "\nsi_imax1="
            + String.format(Locale.US, "%.5f", Float.valueOf(AudioLevelMeter.getPeakLevel(0))) + "\nsi_imax2="
            + String.format(Locale.US, "%.5f", Float.valueOf(AudioLevelMeter.getPeakLevel(1))) + "\n";
    }

    static void sendSpecsReport(Context context)
    {
        String report = buildSpecsReport(context);
        // Wrapped in a chooser, so the user picks the sending app each time.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("plain/text");
        String[] strArray = new String[1];
        strArray[0] = "specs@studio.example";
        intent.putExtra("android.intent.extra.EMAIL", strArray);
        intent.putExtra("android.intent.extra.SUBJECT", DeviceInfo.getAppName() + " specs report");
        intent.putExtra("android.intent.extra.TEXT", report);
        String chooserTitle = Strings.getString(R.string.button_send_email);
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
