/*
 * Shows a two-button dialog offering to email device diagnostics. Send builds a plain-text report
 * and opens a share chooser, while Cancel or back only tell the secondary mode the dialog closed.
 * The report joins build and version data, the stored unlock code, analytics counters and audio
 * meter levels, one key=value per line after the first.
 */
package com.cyveria.game;

import android.content.Context;
import android.content.DialogInterface;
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

    public static void showSpecsDialog(AppActivity activity)
    {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(R.string.specialcode_specs);
        // Send emails the report and then reports the dialog closed; Cancel and back only report
        // it closed.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, Strings.getString(R.string.button_send_email),
            new SendSpecsClickListener(activity));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Strings.getString(R.string.button_cancel),
            new DismissClickListener());
        dialog.setOnCancelListener(new CloseCancelListener());
        dialog.setMessage(Strings.getString(R.string.specialcode_send_specs));
        dialog.show();
    }

    private static String buildSpecsReport(Context context)
    {
        String code = UnlockCodeStore.getUnlockCode();
        // N stands for no stored unlock code.
        String codeText = code == null ? "N" : code;
        // The first line is the build tag, the version name, a dot and the code, so with no code
        // it ends in .N. The d= line holds the device id as 16 zero-padded lowercase hex digits.
        // The level lines use five decimals, and Locale.US keeps the decimal separator a dot on
        // any device.
        return DeviceInfo.getBuildTag() + DeviceInfo.getVersionName(context) + "." + codeText + "\n"
            + DeviceInfo.getDeviceSummary() + "\ni=" + Analytics.getId() + "\nd="
            + String.format(Locale.US, "%016x", DeviceToken.getDeviceId()) + "\nal="
            + Strings.getLanguage() + "\nnseq=" + Analytics.getSequenceNumber() + "\npsec="
            + Analytics.getPlaySeconds() + "\nsi_mode=" + AudioLevelMeter.getMode() + "\nsi_mic="
            + AudioLevelMeter.getChannel() + "\nsi_ct="
            + String.format(Locale.US, "%.5f", AudioLevelMeter.getThreshold()) + "\nsi_mt="
            + String.format(Locale.US, "%.5f", AudioLevelMeter.getMaxThreshold()) + "\nsi_amax1="
            + String.format(Locale.US, "%.5f", AudioLevelMeter.getSessionPeakLevel(0)) + "\nsi_amax2="
            + String.format(Locale.US, "%.5f", AudioLevelMeter.getSessionPeakLevel(1)) + "\nsi_imax1="
            + String.format(Locale.US, "%.5f", AudioLevelMeter.getPeakLevel(0)) + "\nsi_imax2="
            + String.format(Locale.US, "%.5f", AudioLevelMeter.getPeakLevel(1)) + "\n";
    }

    static void sendSpecsReport(Context context)
    {
        String report = buildSpecsReport(context);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("plain/text");
        String[] recipients = new String[1];
        recipients[0] = "specs@studio.example";
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        // The subject is the app name followed by " specs report", and the report is the body
        // text.
        intent.putExtra(Intent.EXTRA_SUBJECT, DeviceInfo.getAppName() + " specs report");
        intent.putExtra(Intent.EXTRA_TEXT, report);
        String chooserTitle = Strings.getString(R.string.button_send_email);
        // The chooser lets the user pick the sending app and uses the Send email string as its
        // title.
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }
}
