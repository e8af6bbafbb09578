/*
 * Shows an alert dialog whose Rate button opens the store page for the package id in APP_PNAME:
 * first through a market: URI and, if nothing handles that, through the web store address. The
 * negative button only dismisses the dialog.
 */
package brateto.com.apprater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Dialog offering to rate the app in the store.
 */
public class AppRater {
    private final static String APP_PNAME = "brateto.com";

    /**
     * The context must be able to host a dialog, such as an Activity.
     */
    public static void showRateDialog(final Context mContext) {
        new AlertDialog.Builder(mContext)
                .setTitle("Rate BrateTo")
                .setMessage("If you enjoy using BrateTo, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                        } catch (ActivityNotFoundException e) {
                            // ActivityNotFoundException means no installed app handles market:
                            // URIs, so the same listing is opened as a web page instead.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PNAME)));
                        }
                    }
                })
                .setNegativeButton("No, thanks", null)
                .show();
    }
}
