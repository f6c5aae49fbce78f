/*
 * Keeps its state in its own "apprater" preferences: a launch count, the time of the first counted
 * launch and a never-ask flag. app_launched must be called once per launch. It raises the count,
 * records the first time and shows the dialog once both thresholds are met. The dialog's buttons
 * then either set the flag or reset the count and the time.
 */
package au.com.evrobex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and, after enough launches over enough days, asks the user to rate the app:
 * Rate opens its store page, Remind me later starts the count again, No thanks never asks
 * again.
 */
public class AppRater {

    private static final String PREFERENCES = "apprater";
    private static final String DONT_SHOW_AGAIN = "dontshowagain";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String DATE_FIRST_LAUNCH = "date_firstlaunch";

    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }

        // The count is saved on every launch until the flag is set, so it keeps growing past 7
        // while the dialog goes unanswered.
        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long dateFirstLaunch = prefs.getLong(DATE_FIRST_LAUNCH, 0);
        // 0 means no first launch is recorded yet; the current time is stored once and kept from
        // then on.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(DATE_FIRST_LAUNCH, dateFirstLaunch).commit();

        // Both must hold: a 7th launch only 2 days in shows nothing, and the next launch after 3
        // days does. 24L makes the product a long; 3 days is 259,200,000 ms.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= dateFirstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            // Closing the dialog without a button changes nothing, so it appears again on the next
            // launch.
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you take a moment to rate it? Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Restarts both thresholds: another 7 launches and 3 days from now.
                        prefs.edit().putLong(LAUNCH_COUNT, 0).putLong(DATE_FIRST_LAUNCH, System.currentTimeMillis()).commit();
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
                    }
                })
                .show();
    }
}
