/*
 * Drives the VideoPreview activity under Robolectric, from opening a video to splitting it into
 * equal parts. open() builds the activity from an intent carrying the file's name and path,
 * registers a 5000 ms duration for the file with the shadow metadata retriever, then fires by hand
 * the prepared callback that the shadow VideoView only records. Splits go through split(), which
 * types the seconds and clicks the split button, and then awaitFfmpeg(). awaitFfmpeg() is needed
 * because the ffmpeg stub runs on a background thread and posts its callbacks to the main looper,
 * which only runs when the test idles it. Only the split tests need a real file from clip(); the
 * others pass a path that is never created.
 */
package com.welleza.avs.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.welleza.avs.R;
import com.welleza.avs.media.TrackItem;
import com.welleza.avs.media.VideoItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's output root: each split puts its parts in a subfolder named after the video
     * without its extension, such as clip for clip.mp4.
     */
    final File output = new File(Environment.getExternalStorageDirectory(), "Auto Video Splitter");
    ActivityController<VideoPreview> controller;

    /** A 5 s clip with a key frame each second, made by ffmpeg. */
    File clip(String name) throws Exception {
        File video = new File(folder.getRoot(), name);
        // -nostdin keeps ffmpeg from waiting on the test's input, and -shortest ends the file with
        // the shorter of the picture and tone streams. inheritIO sends ffmpeg's errors to the test
        // output.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=duration=5:size=160x120:rate=10", "-f", "lavfi", "-i", "sine=duration=5",
                "-shortest", "-g", "10", video.getPath()).inheritIO().start();
        // A non-zero exit fails the test here, before any split is attempted on a missing or
        // broken file.
        assertEquals(0, ffmpeg.waitFor());
        return video;
    }

    /** Opens the preview as the app does, with the file's metadata and the player as a phone gives them. */
    VideoPreview open(File video) {
        // The shadow retriever answers only for a data source registered here, so the activity
        // reads a 5000 ms length without decoding anything, even for a file that does not exist.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(video)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        Intent intent = new Intent(app, VideoPreview.class).putExtra("name", video.getName()).putExtra("path", video.getPath());
        // setup() runs the activity through create, start and resume, so its views and listeners
        // exist before they are used below.
        controller = Robolectric.buildActivity(VideoPreview.class, intent).setup();
        VideoPreview activity = controller.get();
        VideoView player = activity.findViewById(R.id.myvideo);
        // getDuration now returns 5000 for the seek bar and the end label, and the fresh
        // MediaPlayer is only an argument for the listener.
        shadowOf(player).setDuration(5000);
        shadowOf(player).getOnPreparedListener().onPrepared(new MediaPlayer());
        return activity;
    }

    /**
     * Typing fires the seconds box's text listener before the click, and the activity checks the
     * value on click, as splitWithoutValidSecondsSaysSo shows.
     */
    void split(VideoPreview activity, String seconds) {
        ((EditText) activity.findViewById(R.id.myseconds)).setText(seconds);
        activity.findViewById(R.id.split_extract).performClick();
    }

    /** Lets the ffmpeg run end and its callbacks reach the main thread. */
    void awaitFfmpeg(VideoPreview activity) throws InterruptedException {
        // Up to 400 rounds of 50 ms, about 20 s. The loop stops early once the loading view is no
        // longer VISIBLE or the activity finishes, and each idle() runs what the stub has posted
        // since the last round.
        for (int i = 0; i < 400 && activity.findViewById(R.id.loading).getVisibility() == View.VISIBLE && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(activity.getMainLooper()).idle();
        }
    }

    String text(VideoPreview activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void previewPlaysPausesSeeksAndExplains() throws Exception {
        // The file is never created: the preview needs only its path and the registered duration.
        VideoPreview activity = open(new File(folder.getRoot(), "clip.mp4"));
        // 5000 ms formats as 00:05 on the end label.
        assertEquals("00:05", text(activity, R.id.sec_trimmed_end));

        VideoView player = activity.findViewById(R.id.myvideo);
        View toggle = activity.findViewById(R.id.ptoggel);
        // The first click leaves the player paused with the play_seek background, and the second
        // plays it again with the pause background.
        toggle.performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.mipmap.play_seek, shadowOf(toggle.getBackground()).getCreatedFromResId());
        toggle.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.mipmap.pause, shadowOf(toggle.getBackground()).getCreatedFromResId());

        // Runs what the activity posts in the next 200 ms before the seek bar is read. Its max is
        // then the 5000 ms duration.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
        SeekBar seekBar = activity.findViewById(R.id.vidseek);
        assertEquals(5000, seekBar.getMax());
        // setProgress fires the change listener, so 3000 ms shows as 00:03 in the timing label.
        seekBar.setProgress(3000);
        assertEquals("00:03", text(activity, R.id.timing));

        activity.findViewById(R.id.imgInfo).performClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // The info dialog's got-it button dismisses it.
        info.findViewById(R.id.btnGotitnoti).performClick();
        assertFalse(info.isShowing());
    }

    @Test
    public void backAndHomeGoToTheStartScreen() {
        VideoPreview activity = open(new File(folder.getRoot(), "clip.mp4"));
        // Back starts StartActivity and finishes this screen.
        activity.onBackPressed();
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Once the screen is gone, the playback polling stops.
        controller.pause().stop().destroy();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Duration.ZERO here means no task is left on the main looper, so no polling callback
        // re-posted itself after destroy.
        assertEquals(Duration.ZERO, shadowOf(activity.getMainLooper()).getNextScheduledTaskTime());

        activity = open(new File(folder.getRoot(), "clip.mp4"));
        // Home arrives as the options menu item android.R.id.home and leads to the same start
        // screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void partCountFollowsTheSecondsTyped() {
        VideoPreview activity = open(new File(folder.getRoot(), "clip.mp4"));
        EditText seconds = activity.findViewById(R.id.myseconds);
        // The default of 20 s gives 1 part for a 5 s clip. With 2 s it gives 3 parts: 2 + 2 + a 1
        // s leftover, per segmentCount.
        assertEquals("20", seconds.getText().toString());
        assertEquals("1", text(activity, R.id.myparts));
        seconds.setText("2");
        assertEquals("3", text(activity, R.id.myparts));
        // 61 is outside 1 to 60: the count shows a prompt and a toast explains the range. An empty
        // box shows the same prompt.
        seconds.setText("61");
        assertEquals("Please Enter No. Of Seconds", text(activity, R.id.myparts));
        assertEquals("Value must be between 1 to 60", ShadowToast.getTextOfLatestToast());
        seconds.setText("");
        assertEquals("Please Enter No. Of Seconds", text(activity, R.id.myparts));
    }

    @Test
    public void splitWritesTheEqualPartsAndOpensTheirFolder() throws Exception {
        // A real clip is needed because the split runs the machine's ffmpeg.
        File video = clip("clip.mp4");
        VideoPreview activity = open(video);
        split(activity, "2");
        // Loading shows at once, while the background run is still going.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        awaitFfmpeg(activity);

        File parts = new File(output, "clip");
        // The folder holds exactly the parts 0.mp4, 1.mp4 and 2.mp4, each with some bytes.
        assertEquals(3, parts.list().length);
        for (int i = 0; i < 3; i++) {
            assertTrue(new File(parts, i + ".mp4").length() > 0);
        }
        // The bar has moved, so some progress reached it during the run.
        assertTrue(((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress() > 0);
        Intent folders = shadowOf(activity).getNextStartedActivity();
        assertEquals(FoldersActivity.class.getName(), folders.getComponent().getClassName());
        assertEquals("clip", folders.getStringExtra("name"));
        // One media-scan broadcast per part, each pointing into the parts folder.
        assertEquals(3, shadowOf(app).getBroadcastIntents().size());
        for (Intent scan : shadowOf(app).getBroadcastIntents()) {
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            assertEquals(parts, new File(scan.getData().getPath()).getParentFile());
        }

        // A second split of the same video gets a folder of its own.
        activity = open(video);
        split(activity, "2");
        awaitFfmpeg(activity);
        String second = shadowOf(activity).getNextStartedActivity().getStringExtra("name");
        // The new folder is the video's name followed by digits, so the first split's parts are
        // left alone.
        assertTrue(second.matches("clip\\d+"));
        assertEquals(3, new File(output, second).list().length);

        // Back while a split runs: the split still ends in its folder.
        activity = open(video);
        split(activity, "2");
        activity.onBackPressed();
        controller.pause().stop().destroy();
        // Drops the StartActivity intent from back, so the loop below finds only the start made
        // when the split ends.
        shadowOf(activity).clearNextStartedActivities();
        Intent next = null;
        // Same 20 s bound as awaitFfmpeg. The loading view cannot be checked after destroy, so the
        // loop waits for a started activity instead.
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(activity.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(FoldersActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splitOfAnUnreadableVideoReturnsToTheInputPage() throws Exception {
        // Text in an .mp4 file makes ffmpeg fail. Failure hides the loading view and shows the
        // split page again without finishing the activity.
        File video = folder.newFile("broken.mp4");
        try (FileWriter writer = new FileWriter(video)) {
            writer.write("not a video");
        }
        VideoPreview activity = open(video);
        split(activity, "2");
        awaitFfmpeg(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splitpage).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void splitWithoutValidSecondsSaysSo() {
        VideoPreview activity = open(new File(folder.getRoot(), "clip.mp4"));
        // An empty box and 0 give different toasts. No run starts, so loading stays GONE.
        split(activity, "");
        assertEquals("Please enter No of seconds", ShadowToast.getTextOfLatestToast());
        split(activity, "0");
        assertEquals("No. of Second must be between 1 to 60", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void aLeftoverOfAtLeastOneSecondIsAnExtraPart() {
        // 5000 / 2000 leaves 1000 ms, which counts as a third part. 4999 leaves 999 ms, under a
        // second, which is dropped, giving 2.
        assertEquals(3, VideoPreview.segmentCount(5000, 2000));
        assertEquals(2, VideoPreview.segmentCount(4999, 2000));
    }

    @Test
    public void durationsShowHoursOnlyFromOneHour() {
        VideoItem video = new VideoItem();
        TrackItem track = new TrackItem();
        // 65000 ms is 1 min 5 s, giving 01:05, and 3725000 ms is 1 h 2 min 5 s, giving 1:02:05.
        // Both item types and the preview must agree.
        for (int ms : new int[]{65000, 3725000}) {
            String expected = ms < 3600000 ? "01:05" : "1:02:05";
            video.setDuration(ms);
            track.setDuration(ms);
            assertEquals(expected, video.getFormattedDuration());
            assertEquals(expected, track.getFormattedDuration());
            // formatTime is called on an activity built with new, not through Robolectric.
            assertEquals(expected, new VideoPreview().formatTime(ms));
        }
    }
}
