/*
 * Robolectric tests for the split folder list. splits creates two folders under the output
 * directory, beach with two parts and party with one. The tests read back what the ListView shows
 * through its adapter.
 */
package com.welleza.avs.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.welleza.avs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FoldersActivityTest {
    /**
     * Must match FoldersActivity's outputDirectory for the screen to see these files.
     */
    final File output = new File(Environment.getExternalStorageDirectory(), "Auto Video Splitter");

    void splits() throws Exception {
        for (String part : new String[]{"beach/0.mp4", "beach/1.mp4", "party/0.mp4"}) {
            File file = new File(output, part);
            file.getParentFile().mkdirs();
            // Empty files are enough, since the screen only lists names.
            file.createNewFile();
        }
    }

    String[] shown(FoldersActivity activity) {
        ListView list = activity.findViewById(R.id.lvFolders);
        String[] items = new String[list.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (String) list.getItemAtPosition(i);
        }
        return items;
    }

    @Test
    public void creationsListsTheSplitFoldersAndATappedFoldersParts() throws Exception {
        splits();
        // Started offline with every permission granted. The intent the creations tile starts is
        // then used to build the folder screen.
        StartActivity start = StartActivityTest.start(false);
        start.findViewById(R.id.llCreation).performClick();
        FoldersActivity activity = Robolectric.buildActivity(FoldersActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        assertEquals("beach party", String.join(" ", shown(activity)));

        ListView list = activity.findViewById(R.id.lvFolders);
        // Tapping item 0, beach, switches the list to that folder's two files.
        list.performItemClick(null, 0, 0);
        assertEquals("0.mp4 1.mp4", String.join(" ", shown(activity)));

        // Back leads to StartActivity even from the parts level.
        activity.onBackPressed();
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNameShowsThatFoldersPartsAndNoSplitsShowNothing() throws Exception {
        // Built before splits runs, so the output folder does not exist and the list is empty.
        FoldersActivity empty = Robolectric.buildActivity(FoldersActivity.class).setup().get();
        assertEquals(0, shown(empty).length);

        splits();
        Intent intent = new Intent().putExtra("name", "party");
        // With the "party" name the screen opens straight at that folder's single file.
        assertEquals("0.mp4", String.join(" ", shown(Robolectric.buildActivity(FoldersActivity.class, intent).setup().get())));
    }
}
