/*
 * Shows the gallery fragment. When the fragment reports a pick through GalleryCallback, it passes
 * the picked video's file name and full path to VideoPreview and closes itself.
 */
package com.welleza.avs.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.welleza.avs.R;
import com.welleza.avs.gallery.GalleryFragment;
import com.welleza.avs.media.VideoItem;

import java.io.File;

/**
 * Hosts the video gallery. The picked video is opened in VideoPreview.
 */
public class MainActivity extends AppCompatActivity implements GalleryFragment.GalleryCallback {
    /**
     * Must be set before onVideoSelected runs, because the callback reads its path and would throw
     * on null.
     */
    public VideoItem selectedVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager restores the fragment itself, so adding it here
        // again would stack a second gallery.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new GalleryFragment()).commit();
        }
    }

    @Override
    public void onVideoSelected() {
        Intent i = new Intent(this, VideoPreview.class);
        // Only the last path segment, for example "clip.mp4", goes in "name"; "path" carries the
        // whole path.
        i.putExtra("name", new File(selectedVideo.getPath()).getName());
        i.putExtra("path", selectedVideo.getPath());
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        // StartActivity finished itself on the way here, so it is started again.
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }
}
