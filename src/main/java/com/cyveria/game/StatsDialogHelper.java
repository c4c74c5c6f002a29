package com.cyveria.game;

import android.content.DialogInterface;

import com.cyveria.rollajoint.R;
import com.cyveria.simpledialog.MessageDialog;

/**
 Factory for the stats dialog.
 Builds a MessageDialog with a "Keep Rolling" button; the same handling runs when it is cancelled.
 */
public class StatsDialogHelper {

	public static void showStatsDialog(AppActivity activity) {
		MessageDialog dialog = new MessageDialog(activity);
		dialog.setTitle(R.string.stats_dialog_title);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				Strings.getString(R.string.stats_keep_rolling), new KeepRollingListener());
		// Cancelling makes the same pause call as the button.
		dialog.setOnCancelListener(new StatsCancelListener());

		PlayScreen playScreen = GameManager.getPrimaryMode();
		// Both values are stored in hundredths, so 12345 shows as 123.45. String.format uses the
		// default locale, so the separator can be a comma.
		double sessionCost = playScreen.getSessionCost() / 100.0;
		double lifetimeCost = playScreen.getLifetimeCost() / 100.0;

		String message = Strings.getString(R.string.stats_part_1)
				+ String.format("%.2f",lifetimeCost)
				+ Strings.getString(R.string.stats_part_2)
				+ String.format("%.2f",sessionCost)
				+ Strings.getString(R.string.stats_part_3);

		dialog.setMessage(message);
		dialog.show();
	}
}
