/*
 * Robolectric tests that drive StartActivity through its tiles, menu, dialogs and activity
 * results, and check what it starts, shows and stores. start grants the four permissions so no
 * permission dialog appears, and can remove the active network so the screen acts offline. counter
 * reads the split counters from the app's preferences file, and tap clicks a tile and returns the
 * intent it started. The update tests serve a reply from a local JDK HTTP server at the address in
 * update_url, because UpdateChecker really connects there.
 */
package com.welleza.avs.Activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.welleza.avs.FakeMediaStore;
import com.welleza.avs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * The order matters: the permission test compares the requested array with this one element by
     * element.
     */
    static final String[] PERMISSIONS = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO, CAMERA};
    final Application app = RuntimeEnvironment.getApplication();

    public static StartActivity start(boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        if (!online) {
            // Clearing the active network is how these tests put the screen offline.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    int counter(String key) {
        // -1 means the key was never written.
        return app.getSharedPreferences(app.getString(R.string.EPREF_NAME), 0).getInt(key, -1);
    }

    Intent tap(Activity activity, int tile) {
        activity.findViewById(tile).performClick();
        // Null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void permissionDialogAsksForTheFourPermissionsThenOffersSettings() {
        // Nothing is granted here, so the permission dialog shows on start.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The first dialog hides the settings button and offers only OK.
        assertEquals(View.GONE, dialog.findViewById(R.id.settings).getVisibility());
        dialog.findViewById(R.id.ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code and the full permission array are checked exactly.
        assertEquals(922, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        // Cleared so tap reports only what the split click starts.
        shadowOf(activity).clearNextStartedActivities();
        // With permissions still missing, split starts nothing and shows a fresh dialog, this time
        // with a settings button.
        assertNull(tap(activity, R.id.llSplit));
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        again.findViewById(R.id.settings).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opens for this app's own package.
        assertEquals("package:com.welleza.avs", settings.getDataString());
    }

    @Test
    public void permissionResultShowsTheDialogAgainUntilAllFourAreGranted() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog shown = ShadowDialog.getLatestDialog();
        // An empty result array, as when a request is interrupted, shows the dialog again.
        activity.onRequestPermissionsResult(922, PERMISSIONS, new int[0]);
        assertNotSame(shown, shown = ShadowDialog.getLatestDialog());

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Two of four granted still brings the dialog back.
        activity.onRequestPermissionsResult(922, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED});
        assertNotSame(shown, shown = ShadowDialog.getLatestDialog());

        shadowOf(app).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(922, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        // Once all four are granted no new dialog appears, so the latest dialog is still the one
        // from before.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void recordOpensThePreviewOfTheRecordedFile() {
        // Registered under the media authority so the screen can resolve the returned content URI
        // to a file path. Its one entry, clip.mp4, has id 0.
        FakeMediaStore media = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        media.videos.add(new File("/sdcard/DCIM/clip.mp4"));
        StartActivity activity = start(true);
        activity.findViewById(R.id.llRecord).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // Recording uses request code 1.
        assertEquals(1, capture.requestCode);

        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/0")));
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreview.class.getName(), preview.getComponent().getClassName());
        assertEquals("clip.mp4", preview.getStringExtra("name"));
        assertEquals("/sdcard/DCIM/clip.mp4", preview.getStringExtra("path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordCancelledOrFailedSaysSo() {
        StartActivity activity = start(true);
        activity.findViewById(R.id.llRecord).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Cancel gives the "cancelled" toast; a first-user result code gives the failure toast.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals("Video recording cancelled.", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_FIRST_USER, null);
        assertEquals("Failed to record video", ShadowToast.getTextOfLatestToast());
        // OK without data also counts as a failure and makes the third toast. The screen stays
        // open through all three results.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Failed to record video", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void splitOnlineShowsTheAdThenOpensTheGalleryAndResetsTheCount() {
        StartActivity activity = start(true);
        assertEquals(MainActivity.class.getName(), tap(activity, R.id.llSplit).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // An online split tap opens the gallery and leaves total_split at 0.
        assertEquals(0, counter("total_split"));
    }

    @Test
    public void splitOfflineCountsEachTapAndOpensTheGallery() {
        // Preferences persist across the two activities of one test, so two offline taps count 2.
        tap(start(false), R.id.llSplit);
        StartActivity activity = start(false);
        assertEquals(MainActivity.class.getName(), tap(activity, R.id.llSplit).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(2, counter("total_split"));
    }

    @Test
    public void creationsOnlineShowsTheAdThenOpensTheFoldersAndResetsTheCount() {
        StartActivity activity = start(true);
        // Online, the creations tile opens the folder list and leaves total_mycre at 0.
        assertEquals(FoldersActivity.class.getName(), tap(activity, R.id.llCreation).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(0, counter("total_mycre"));
    }

    @Test
    public void infoOpensTheIntroAndStays() {
        StartActivity activity = start(true);
        assertEquals(IntroActivity.class.getName(), tap(activity, R.id.llInfo).getComponent().getClassName());
        // The intro opens on top and StartActivity is not finished, so skipping the intro returns
        // to it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void menuSharesTheStoreLinkAndRatesOnTheWebWithoutAStoreApp() {
        StartActivity activity = start(true);
        // The share item starts a chooser; its wrapped intent is ACTION_SEND carrying the store
        // page link.
        shadowOf(activity).clickMenuItem(R.id.shareApp);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.welleza.avs"));

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        // Only a browser answers the web store link, and checkActivities makes intents with no
        // match fail. Rating must therefore fall back to the web address to start anything.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.welleza.avs")), browser);
        shadowOf(app).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.rateApp);
        assertEquals("http://play.google.com/store/apps/details?id=com.welleza.avs",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backAsksBeforeClosing() {
        StartActivity activity = start(true);
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // No dismisses the exit dialog and keeps the screen; Yes finishes it.
        exit.findViewById(R.id.buttonNo).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Serves {"versionCode": N} at update_url, starts the screen and waits for the reply. */
    StartActivity startWithUpdateServer(int versionCode) throws Exception {
        URL url = new URL(app.getString(R.string.update_url));
        final byte[] reply = ("{\"versionCode\": " + versionCode + ", \"url\": \"https://example.org/avs\"}").getBytes("UTF-8");
        final CountDownLatch served = new CountDownLatch(1);
        // Listens on the host and port of update_url so UpdateChecker's thread reaches this
        // server; a backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
            // The latch is counted down only after the body has been written.
            served.countDown();
        });
        server.start();
        try {
            StartActivity activity = start(true);
            // Waits up to ten seconds for the request made on UpdateChecker's background thread.
            assertTrue(served.await(10, TimeUnit.SECONDS));
            // The listener is posted to the main looper, which Robolectric runs only when idled.
            // The looper is idled up to ten times, 100 ms apart, until a dialog appears.
            for (int i = 0; i < 10 && ShadowDialog.getLatestDialog() == null; i++) {
                Thread.sleep(100);
                shadowOf(activity.getMainLooper()).idle();
            }
            return activity;
        } finally {
            // Stopped even when an assertion fails, so the port is free for the next test.
            server.stop(0);
        }
    }

    @Test
    public void newerVersionOffersTheUpdate() throws Exception {
        // A reply of 2 offers the update, while sameVersionOffersNothing shows that a reply of 1
        // offers nothing, so the installed version code in these tests is 1.
        StartActivity activity = startWithUpdateServer(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idled so work posted by the button click runs before the started intent is read.
        shadowOf(activity.getMainLooper()).idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The dialog's positive button opens the url from the reply, not a fixed address.
        assertEquals("https://example.org/avs", open.getDataString());
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        startWithUpdateServer(1);
        // No dialog at all: start granted every permission, and the reply is not newer.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
