/*
 * Reports a fatal error once. The constructor first lets an installed ErrorHandler take over.
 * Otherwise it calls Analytics.onFatalError, builds text from the formatted code, any extra text,
 * a device summary and a short stack location, and shows a dialog that cannot be cancelled. Its
 * buttons pass the text to SendReportListener, which emails and exits, and to ExitListener. In
 * debug builds with an exception, a third button uses MoreInfoListener. After the first default
 * dialog, the static reported flag suppresses all later ones.
 */
package com.cyveria.game;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.cyveria.rollajoint.R;
import com.cyveria.simpledialog.MessageDialog;

public class ErrorDialog {
    // hook for making more detailed error message
    private static ErrorHandler errorHandler;
    
    /**
     * Set only after a default dialog is shown. When the handler returns true, the flag stays
     * false, so later errors still reach the handler.
     */
    static boolean reported;
    
    /**
     * Static, so it applies to every later ErrorDialog; null brings back the default dialog.
     */
    public static void setErrorHandler(ErrorHandler value) {
        errorHandler = value;
    }
    
    public ErrorDialog(Context context, int code) {
        this(context, code, null, null);
    }

    public ErrorDialog(Context context, int code, Throwable ex) {
        this(context, code, null, ex);
    }

    /**
     * Building the object is what shows the dialog. extra follows the code directly before the
     * period: an extra of ", x" gives "Error 5" plus the suffix, then ", x." and then the device
     * summary.
     */
    public ErrorDialog(Context context, int code, String extra, Throwable ex) {
        // show custom error message
        if (!reported) {
            boolean handled = (errorHandler != null) ? errorHandler.
                    handleError(context, code, extra, ex) : false;
            if (!handled) {
            	Analytics.onFatalError();
                String device = DeviceInfo.getDeviceSummary(context);
                // The device summary follows the period with no separator, and the line ends in a
                // newline.
                String error = "Error " + ErrorCodes.formatErrorCode(code) + ((extra != null) ? (extra + ".") : (".")) + device + "\n";
                
                if (ex != null) {
                    error += summarizeStack(context, ex) + "\n";
                }
                
                // setup the dialog
                MessageDialog dialog = new MessageDialog(context);
                dialog.setTitle(R.string.error_normal_title);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, Strings.getString(R.string.button_send_email), new SendReportListener(this, error, ex, context));
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, Strings.getString(R.string.button_exit_game), new ExitListener(this));
                // The neutral button is added only when both conditions hold, so a crash-detail
                // dialog always has a Throwable to show.
                if (DeviceInfo.isDebug() && ex != null) {
                    dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "More info", new MoreInfoListener(this, context, code, extra, ex));
                }
                // With cancelling off, the dialog closes only through its buttons.
                dialog.setCancelable(false);
                dialog.setMessage(Strings.getString(R.string.error_normal_message) + "\n\n" +
                        Strings.getString(R.string.error_email_part_1) + "\n" + error +
                        Strings.getString(R.string.error_email_part_2));
                dialog.show();
                
                // if the handler fails again, dont show more dialogs
                reported = true;
            }
        }
    }
    
    /**
     * Builds an ACTION_SEND intent with a fixed recipient, a subject made of the app name plus "
     * bug report" and the message as body. It opens a chooser titled with the send-email button
     * text.
     */
    public static void sendBugReport(Context context, String message) {
        final Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("plain/text");
        email.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@studio.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, DeviceInfo.getAppName() + " bug report");
        email.putExtra(Intent.EXTRA_TEXT, message);
        
        // send via email
        context.startActivity(Intent.createChooser(email, Strings
            .getString(R.string.button_send_email)));
    }
    
    /**
     * Returns a short location code. "NS" means no frames and "NL" means no com.cyveria frame. "NPO"
     * or "NP" means the first com.cyveria frame couldn't be parsed. Otherwise the result is a name
     * plus its line part.
     */
    private String summarizeStack(Context context, Throwable ex) {
        // Keeps "NS" only when the trace has no frames. Once any frame exists, it becomes "NL"
        // until a com.cyveria frame is found.
        String summary = "NS";
        StackTraceElement[] stackTrace = ex.getStackTrace();
        if (stackTrace.length > 0) {
            summary = "NL";
            for (int i = 0; i < stackTrace.length; ++i) {
                String s = stackTrace[i].toString();
                // For example "com.cyveria.game.Foo.bar(SourceFile:42)" gives "Foo.bar:42". Only the
                // first segment after com.cyveria is dropped.
                if (s.startsWith("com.cyveria")) {
                    // A frame from a file shown as SourceFile lacks its real file name, so the
                    // class and method are taken from the frame text itself.
                    if (s.contains("SourceFile")) {
                        summary = "NPO"; // no package only filename
                        final String filter = "com.cyveria";
                        int length = s.length();
                        // Starts one character past "com.cyveria", skipping its dot, then scans to
                        // the end of the next package segment.
                        int index = filter.length() + 1;
                        while ((index < length) && (s.charAt(index) != '.')) {
                            index += 1;
                        }
                        if (index < length) {
                            int next = index + 1;
                            while ((next < length) && (s.charAt(next) != '(')) {
                                next += 1;
                            }
                            if (next < length) {
                                index += 1;
                                int endIndex = next + 1;
                                while ((endIndex < length) && (s.charAt(endIndex) != ':')) {
                                    endIndex += 1;
                                }
                                if (endIndex < length) {
                                    // length - 1 drops the closing parenthesis, so
                                    // "(SourceFile:42)" contributes ":42". A frame with no colon,
                                    // such as one without a line number, leaves "NPO".
                                    summary = s.substring(index, next) + s.substring(endIndex, length - 1);
                                    break;
                                }
                            }
                        }
                    }
                    else {
                        // For example "com.cyveria.game.Foo.bar(Foo.java:42)" gives "Foo:42", the file
                        // name before its first dot.
                        summary = "NP"; // no package
                        // Scans back from the end to the last '(' so dots and parentheses earlier
                        // in the frame don't matter. "(Native Method)" or "(Unknown Source)" has
                        // no dot after it, and "(Foo.java)" has no colon, so each leaves "NP".
                        int length = s.length();
                        int next = length - 1;
                        while ((next >= 0) && (s.charAt(next) != '(')) {
                            next -= 1;
                        }
                        if (next >= 0) {
                            int index = next + 1;
                            while ((index < length) && (s.charAt(index) != '.')) {
                                index += 1;
                            }
                            if (index < length) {
                                int endIndex = index + 1;
                                while ((endIndex < length) && (s.charAt(endIndex) != ':')) {
                                    endIndex += 1;
                                }
                                if (endIndex < length) {
                                    summary = s.substring(next + 1, index) + s.substring(endIndex, length - 1);
                                    break;
                                }
                            }
                        }
                    }
                    // Only the first com.cyveria frame is examined, even when parsing it failed.
                    break;
                }
            }
        }
        return summary;
    }
    
    /**
     * Returns the top frame, plus the first com.cyveria frame with its index when that frame isn't the
     * top. For example frame 3 appends "\n\n[3]" and the frame.
     */
    final String describeError(Context context, Throwable ex) {
        String summary = "<no stack trace>";
        StackTraceElement[] stackTrace = ex.getStackTrace();
        if (stackTrace.length > 0) {
            summary = stackTrace[0].toString();
            // Starts index at the frame count to mean "no com.cyveria frame found"; it stays equal
            // to limit only if the loop finds none.
            int index = stackTrace.length;
            int limit = stackTrace.length;
            for (int i = 0; i < limit; ++i) {
                String s = stackTrace[i].toString();
                if (s.startsWith("com.cyveria")) {
                    index = i;
                    // A match at frame 0 adds nothing, because that frame is already the summary.
                    if (index > 0) {
                        summary += "\n\n[" + Integer.toString(index) + "]" + s;
                    }
                    break;
                }
            }
            if (index == limit) {
                summary += "\n\n<no com.cyveria>";
            }
        }
        return summary;
    }
}
