/*
 * Lets the user preview a chosen video and split it into parts of a chosen number of seconds with
 * an ffmpeg segment command. The path and name arrive as intent extras. onCreate binds the views,
 * then setUpControls wires the split button, the seconds input and the info dialog, while
 * setupPlayer starts playback with a seek bar refreshed every 100 ms. The fields duration and
 * startTime are shared by the seek bar, the part count and the progress math. After a successful
 * run an interstitial ad may show, and either its close or a direct call reaches openFolders,
 * which opens the results and finishes this screen.
 */
package com.welleza.avs.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ffmpeg.command.ExecuteResponseHandler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.welleza.avs.Application.MyApplication;
import com.welleza.avs.R;
import com.welleza.avs.Utils.AppUtils;
import com.welleza.avs.Utils.CustomTypefaceSpan;
import com.welleza.avs.Utils.FontStyle;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;
import java.util.regex.Pattern;

public class VideoPreview extends AppCompatActivity {
    Toolbar toolbar;

    TextView messageText;
    LinearLayout splitPage;
    AlertDialog infoDialog;
    TextView partsText;
    ImageView infoImage;
    TextView progressText;
    ProgressBar progressBar;
    RelativeLayout loadingLayout;
    /**
     * Source file name; the split derives both the output folder name and the part extension from
     * it.
     */
    String videoName = "";
    private Handler handler = new Handler();

    EditText secondsInput;
    VideoView videoView;
    SeekBar videoSeekBar;
    Button toggleButton;
    Button splitButton;

    /**
     * outputName holds the folder name of the current run, read later by onFinish to scan the
     * parts and by openFolders to pass it on.
     */
    String videoPath = "", outputName = "";
    private InterstitialAd interstitialAd;

    /**
     * Root folder for all runs; each split creates its own subfolder here.
     */
    String outputDirectory = Environment.getExternalStorageDirectory().toString() + "/Auto Video Splitter";
    TextView trimmedEndText;
    TextView timingText;

    /**
     * startTime and duration are in milliseconds. duration is read from the player in
     * setUpControls and refreshed in onPrepared.
     */
    int startTime = 0, duration = 0, mode = 0;
    /**
     * Reposts itself every 100 ms, so once started it keeps the seek bar in step with playback
     * until its callbacks are removed.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            videoSeekBar.setProgress(videoView.getCurrentPosition());
            videoSeekBar.setMax(videoView.getDuration());
            handler.postDelayed(this, 100);
        }
    };

    // A leftover of at least one second counts as an extra part.
    public static int segmentCount(int duration, int seconds) {
        int count = 0;
        // Both arguments are in milliseconds, and seconds must not be zero. For 65000 and 20000,
        // modVal is 5000, so count is 60000 / 20000 + 1 = 4. For 60500 the 500 ms remainder is
        // dropped, giving 3. A duration of 0 gives 0.
        int modVal = duration % seconds;
        if (modVal >= 1000) {
            count = ((duration - modVal) / seconds) + 1;
        } else {
            count = ((duration - modVal) / seconds);
        }


        return count;
    }

    private void bindViews() {
        Intent i = getIntent();
        videoPath = i.getExtras().getString("path");
        videoName = i.getExtras().getString("name");
        timingText = findViewById(R.id.timing);
        videoView = findViewById(R.id.myvideo);
        videoSeekBar = findViewById(R.id.vidseek);
        toggleButton = findViewById(R.id.ptoggel);
        partsText = findViewById(R.id.myparts);
        secondsInput = findViewById(R.id.myseconds);
        splitPage = findViewById(R.id.splitpage);
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.cmds);
        loadingLayout = findViewById(R.id.loading);
        messageText = findViewById(R.id.txtmsg);
        trimmedEndText = findViewById(R.id.sec_trimmed_end);
        // setupPlayer uses toggleButton, videoSeekBar, timingText, videoView, splitPage and
        // loadingLayout, so it must stay after those lookups.
        setupPlayer();
        splitButton = findViewById(R.id.split_extract);
        infoImage = findViewById(R.id.imgInfo);
    }

    private void setUpControls() {


        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // When the ad is shown, closing it is the path to the results: the listener queues the
        // next ad and then opens the folders.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAd();
                openFolders();
            }

        });
        loadAd();

        final Typeface fontBold = Typeface.createFromAsset(getAssets(), "fonts/exo2medium.ttf");
        final CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan(fontBold);
        splitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpannableString str;

                // An empty field only shows a toast, and nothing is run.
                if (secondsInput.getText().toString().length() != 0) {

                    int seconds = Integer.parseInt(secondsInput.getText().toString());

                    if (seconds >= 1 && seconds <= 60) {


                        final String seg_time = secondsInput.getText().toString();

                        // file_extn keeps the dot, so clip.mp4 gives .mp4 and file_name clip.
                        String file_extn = videoName.substring(videoName.lastIndexOf("."));
                        String file_name = videoName.replace(file_extn, "");

                        File folder = new File(outputDirectory, file_name);
                        // An existing folder of that name gets the current time in milliseconds
                        // appended, so a run never writes into an earlier run's folder.
                        if (folder.exists()) {
                            file_name = file_name + System.currentTimeMillis();
                            folder = new File(outputDirectory, file_name);
                        }

                        folder.mkdirs();
                        outputName = file_name;
                        // %d lets the segment muxer number the parts 0, 1, 2 and so on inside the
                        // folder, each with the source extension.
                        final String outputfilePath = outputDirectory + "/" + file_name + "/%d" + file_extn;

                        // Whole seconds of the span being split, used as the progress denominator;
                        // integer division turns 95400 ms into 95.
                        final int duration_sec = (duration - startTime) / 1000;

                        try {

                            // Audio and video are stream-copied without re-encoding, -map 0 keeps
                            // every input stream, and -reset_timestamps makes each part start at
                            // zero.
                            final String[]
                                    segCmd = new String[]{"-i", videoPath, "-acodec", "copy", "-f", "segment", "-segment_time", seg_time,
                                    "-vcodec", "copy", "-reset_timestamps", "1", "-map", "0", outputfilePath};


                            MyApplication.getInstance().ffmpeg.execute(segCmd, new ExecuteResponseHandler() {
                                @Override
                                public void onSuccess(String s) {
                                    // The ad is shown only when there is a network and an ad is
                                    // ready. In every other case, also once onDestroy has cleared
                                    // the ad, the folders open at once.
                                    if (AppUtils.isNetworkConnected(VideoPreview.this)) {
                                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                                            showAd();
                                        } else {
                                            openFolders();
                                        }
                                    } else {
                                        openFolders();
                                    }

                                }

                                @Override
                                public void onStart() {
                                    // The form is swapped for the loading view while the command
                                    // runs; onFailure and onPrepared swap it back.
                                    splitPage.setVisibility(View.GONE);
                                    loadingLayout.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onProgress(String message) {
                                    // Progress is read from the "time=HH:MM:SS.xx" part of the output.
                                    Scanner scan = new Scanner(message);
                                    String durStr = scan.findWithinHorizon(Pattern.compile("(?<=time=)[\\d:.]*"), 0);

                                    if (durStr != null) {


                                        String[] tempArr = durStr.split(":");
                                        // The zero check prevents a division by zero, so clips
                                        // shorter than one second show no percentage.
                                        if (duration_sec != 0) {
                                            // For time=00:01:30.50 and duration_sec 180, (0 + 60 +
                                            // 30.5) / 180 * 100 is about 50.3, shown as 50%.
                                            // Values of 100 or more are capped below.
                                            float percent = ((Integer.parseInt(tempArr[0]) * 3600) + (Integer.parseInt(tempArr[1]) * 60) + (Float.parseFloat(tempArr[2]))) / duration_sec * 100;
                                            if (percent >= 100) {
                                                progressText.setText("100%");
                                                progressBar.setProgress(100);
                                            } else {
                                                progressBar.setProgress(Math.round(percent));
                                                progressText.setText(Math.round(percent) + "%");
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(String s) {
                                    // Restoring the form lets the user change the seconds and try
                                    // again.
                                    loadingLayout.setVisibility(View.GONE);
                                    splitPage.setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void onFinish() {

                                    // Each part is scanned, as a scan request for a folder does
                                    // not index the files in it.
                                    File[] parts = new File(outputDirectory, outputName).listFiles();
                                    // listFiles returns null when the path is not a readable
                                    // directory, which the loop condition covers.
                                    for (int i = 0; parts != null && i < parts.length; i++) {
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        intent.setData(Uri.fromFile(parts[i]));
                                        getApplicationContext().sendBroadcast(intent);
                                    }

                                }


                            });

                        } catch (Throwable e) {
                            e.printStackTrace();
                            // File.delete removes a directory only when it is empty.
                            folder.delete();
                            Toast.makeText(VideoPreview.this, "Split failed, please try again", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        str = new SpannableString("No. of Second must be between 1 to 60");
                        str.setSpan(typefaceSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(VideoPreview.this, str, Toast.LENGTH_SHORT).show();
                    }


                } else {
                    str = new SpannableString("Please enter No of seconds");
                    str.setSpan(typefaceSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    Toast.makeText(VideoPreview.this, str, Toast.LENGTH_SHORT).show();
                }
            }
        });

        Typeface myfontmedium = Typeface.createFromAsset(getAssets(), "fonts/exo2medium.ttf");
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            metaRetriever.setDataSource(this, Uri.fromFile(new File(videoPath)));

            // Stores the length in milliseconds in the shared AppUtils.durationMs field, which the
            // first part count below reads.
            AppUtils.durationMs = Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            // release() declares IOException from API 29 on.
            try {
                metaRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        trimmedEndText.setText(AppUtils.formatDuration());
        trimmedEndText.setTypeface(FontStyle.TEXTSTYLE.getTypeface(getApplicationContext()));
        splitButton.setTypeface(myfontmedium);
        timingText.setTypeface(FontStyle.TEXTSTYLE.getTypeface(getApplicationContext()));
        secondsInput.setTypeface(FontStyle.TEXTSTYLE.getTypeface(getApplicationContext()));
        partsText.setTypeface(FontStyle.TEXTSTYLE.getTypeface(getApplicationContext()));
        progressText.setTypeface(FontStyle.TEXTSTYLE.getTypeface(getApplicationContext()));
        messageText.setTypeface(FontStyle.TEXTSTYLE.getTypeface(getApplicationContext()));
        // startTime 0 means the split and the seek bar cover the whole clip from its start.
        mode = 2;
        duration = videoView.getDuration();
        startTime = 0;
        splitPage.setVisibility(View.VISIBLE);
        // Setting the default before the watcher is added means the watcher does not fire for it,
        // so the first count is computed directly below.
        secondsInput.setText("20");
        // The player is not prepared yet, so the count uses the length read from the metadata.
        int segment = segmentCount(AppUtils.durationMs, Integer.parseInt(secondsInput.getText().toString()) * 1000);
        partsText.setText("" + segment);
        secondsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable charSequence) {
                // Counts typed after setup use the player's duration instead of the metadata
                // length.
                String inputTime = secondsInput.getText().toString();


                if (charSequence.length() > 0) {

                    if (Integer.parseInt(inputTime) >= 1 && Integer.parseInt(inputTime) <= 60) {
                        // The larger size is for the number; the message branches shrink the text
                        // to 12 so the sentence fits.
                        partsText.setTextSize(26);
                        partsText.setText(segmentCount(videoView.getDuration(), (Integer.parseInt(inputTime) * 1000)) + "");
                    } else {
                        Toast.makeText(VideoPreview.this, "Value must be between 1 to 60", Toast.LENGTH_SHORT).show();
                        partsText.setTextSize(12);
                        partsText.setText("Please Enter No. Of Seconds");
                    }

                } else {
                    partsText.setTextSize(12);
                    partsText.setText("Please Enter No. Of Seconds");
                }
            }
        });


        infoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInfoDialog();
            }
        });


    }


    private void startProgressUpdates() {
        // The first tick comes after 100 ms, and the runnable keeps itself going after that.
        handler.postDelayed(progressRunnable, 100);
    }

    private void loadAd() {
        // Skips the request when isLoaded() or isLoading() reports true, so repeated calls do not stack up
        // ad requests.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private void showAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // Load ad only if none available
            loadAd();
        }
    }

    public String formatTime(int duration) {
        // The input is in milliseconds, and totalSeconds holds whole seconds. For example, 3725000
        // gives 3725, formatted as 1:02:05, while 65000 gives 01:05. The hour field wraps at 24.
        long totalSeconds = (long) Math.ceil(duration / 1000);
        long secs = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hrs = (totalSeconds / 3600) % 24;

        if (totalSeconds >= 3600) {
            return String.format("%d:%02d:%02d", hrs, minutes, secs);
        } else {
            return String.format("%02d:%02d", minutes, secs);
        }

    }

    public void setupPlayer() {
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button background always shows the action the next tap will take.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    toggleButton.setBackground(getResources().getDrawable(R.mipmap.play_seek));
                } else {
                    videoView.start();
                    toggleButton.setBackground(getResources().getDrawable(R.mipmap.pause));
                }

            }
        });

        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress is a position in milliseconds, so formatTime labels the current time
                // while playing and while dragging.
                timingText.setText(formatTime(progress));
                if (progress < (startTime - 1000)) {
                    videoView.seekTo(startTime + 1000);
                }
                // A position past the known duration sends playback back to just after startTime.
                if (progress > duration) {
                    videoView.seekTo(startTime + 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stopping the loop during a drag keeps it from moving the thumb under the user's
                // finger.
                handler.removeCallbacks(progressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Any pending post is removed before restarting, so only one update loop runs at a
                // time.
                handler.removeCallbacks(progressRunnable);
                videoView.seekTo(videoSeekBar.getProgress());
                startProgressUpdates();
            }
        });

        videoView.setZOrderOnTop(true);
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.start();
        // The update loop starts at once, before onPrepared has set the real duration.
        startProgressUpdates();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping keeps the preview running, and the duration read here is what the seek
                // bar bound and later progress math use.
                mp.setLooping(true);
                duration = videoView.getDuration();

                // Showing the form and hiding the loader here reveals the split controls once the
                // video can play.
                splitPage.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        });

    }


    public void openFolders() {
        Intent intent = new Intent(getApplicationContext(), FoldersActivity.class);
        // The receiving screen gets the run's folder name under the name extra.
        intent.putExtra("name", outputName);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from the folders does not
        // return to a used split form.
        finish();

    }


    public void showInfoDialog() {

        // The dialog cannot be cancelled, so only the Got it button closes it. Each tap builds a
        // new dialog and replaces infoDialog.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AppAlertDialogSetting);
        View convertView = getLayoutInflater().inflate(R.layout.notification_type_dialogue, null);
        dialogBuilder.setView(convertView);
        dialogBuilder.setCancelable(false);

        final Button gotItButton = convertView.findViewById(R.id.btnGotitnoti);
        infoDialog = dialogBuilder.create();
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                infoDialog.dismiss();
            }
        });

        infoDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back always goes to StartActivity and closes this screen instead of returning to
        // whatever screen came before.
        Intent i = new Intent(this, StartActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up views, and bindViews must run before
        // setUpControls, which uses the bound views and videoPath.
        setContentView(R.layout.activity_video_preview);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        AppUtils.applyToolbarFont(VideoPreview.this, toolbar);
        setTitle("Split");
        bindViews();
        setUpControls();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the self-posting runnable stops it from touching the player and seek bar after
        // the activity is gone.
        handler.removeCallbacks(progressRunnable);
        interstitialAd = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id =item.getItemId();
        // Only the toolbar home button acts, and it shares the Back behaviour; every item is
        // reported as handled.
        if (id == android.R.id.home){
            onBackPressed();
        }
        return true;
    }
}
