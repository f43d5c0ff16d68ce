/*
 * Opens MainActivity the way the start screen's Split tile does, over a FakeMediaStore holding
 * three empty files in two folders, and checks the gallery grid and the folder spinner.
 * openGallery registers the provider and its files before anything starts, so the gallery's first
 * media query already sees all three. It then idles the main looper so the loaded list reaches the
 * adapter before tests read it.
 */
package com.welleza.avs.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.welleza.avs.Activity.MainActivity;
import com.welleza.avs.Activity.StartActivity;
import com.welleza.avs.Activity.StartActivityTest;
import com.welleza.avs.Activity.VideoPreview;
import com.welleza.avs.FakeMediaStore;
import com.welleza.avs.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The gallery as the Split tile opens it, over videos in the folders Camera and Movies. */
    MainActivity openGallery() throws Exception {
        // "media" is the MediaStore authority, so the app's MediaStore queries reach this fake.
        FakeMediaStore media = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        folder.newFolder("Camera");
        folder.newFolder("Movies");
        // The files stay empty: only their paths and folder names matter, and the fake fixes each
        // duration at 5 s.
        for (String video : new String[]{"Camera/a.mp4", "Camera/b.mp4", "Movies/c.mp4"}) {
            media.videos.add(folder.newFile(video));
        }
        StartActivity start = StartActivityTest.start(false);
        start.findViewById(R.id.llSplit).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void tappingAVideoMarksItAndOpensItsPreview() throws Exception {
        MainActivity activity = openGallery();
        RecyclerView grid = activity.findViewById(R.id.rv_video_gallery);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Child 1 is the second video in the grid.
        grid.getChildAt(1).performClick();

        assertTrue(activity.selectedVideo.isSelected());
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreview.class.getName(), preview.getComponent().getClassName());
        assertEquals(activity.selectedVideo.getPath(), preview.getStringExtra("path"));
        assertEquals(new File(activity.selectedVideo.getPath()).getName(), preview.getStringExtra("name"));
        // Lets the adapter rebind so the selection mark is drawn.
        shadowOf(activity.getMainLooper()).idle();
        // Only the tapped item shows the mark.
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.ivSelected).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.ivSelected).getVisibility());
    }

    @Test
    public void aFolderFromTheSpinnerShowsOnlyItsVideos() throws Exception {
        MainActivity activity = openGallery();
        Spinner spinner = activity.findViewById(R.id.spinner_parent);
        // "All" comes first, then each folder once, so Camera appears once although it holds two
        // videos.
        assertEquals(3, spinner.getCount());
        assertEquals("All", spinner.getItemAtPosition(0));
        assertEquals("Camera", spinner.getItemAtPosition(1));
        assertEquals("Movies", spinner.getItemAtPosition(2));

        spinner.setSelection(2);
        shadowOf(activity.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.rv_video_gallery);
        // Movies holds only c.mp4, so the grid shrinks to one item.
        assertEquals(1, grid.getAdapter().getItemCount());

        // A new view of the same fragment lists each folder once.
        Fragment gallery = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Detach and attach rebuild the fragment's view, and commitNow applies each step at once.
        // The spinner is looked up again because the old view is gone, and a count of 3 shows the
        // folders were not appended a second time.
        activity.getSupportFragmentManager().beginTransaction().detach(gallery).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(gallery).commitNow();
        spinner = activity.findViewById(R.id.spinner_parent);
        assertEquals(3, spinner.getCount());
    }
}
