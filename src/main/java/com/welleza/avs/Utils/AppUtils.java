/*
 * Static helpers: a network check, length text for the previewed video, and the app font for
 * toolbar titles.
 */
package com.welleza.avs.Utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.welleza.avs.media.VideoItem;

public class AppUtils {
    // Length in milliseconds of the video being previewed.
    public static int durationMs;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    // durationMs in the gallery's format, "mm:ss" or "h:mm:ss".
    public static String formatDuration() {
        // Borrows VideoItem's formatting so the preview and the gallery show lengths alike.
        // durationMs must be set first; its default of 0 gives a zero length.
        VideoItem item = new VideoItem();
        item.setDuration(durationMs);
        return item.getFormattedDuration();
    }

    // The toolbar shows its title in a TextView child.
    public static void applyToolbarFont(Activity activity, Toolbar toolbar) {
        // Only direct children are checked, and the typeface is loaded from assets again for each
        // title view found.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(FontStyle.TEXTSTYLE.getTypeface(activity));
            }
        }
    }
}
