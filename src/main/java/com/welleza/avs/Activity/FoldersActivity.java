/*
 * Shows the split output folder in one ListView at two levels: first the folder names, then the
 * files inside one folder. onCreate picks the starting level from the "name" extra. A tap on a
 * folder moves to its files through the same showFiles call. showingParts records which level is
 * on screen, and Back goes to StartActivity from either level.
 */
package com.welleza.avs.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welleza.avs.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the folders that splits were written to; a folder's name, tapped or passed as the extra
 * "name", lists its parts.
 */
public class FoldersActivity extends AppCompatActivity {
    // The same folder as VideoPreview's outputDirectory.
    File outputDirectory = new File(Environment.getExternalStorageDirectory(), "Auto Video Splitter");
    ListView listView;
    /**
     * True once the list holds one folder's files. From then on taps are ignored, so a file name
     * is never opened as a folder.
     */
    boolean showingParts = false;

    /**
     * Replaces the adapter with the sorted entry names of directory. File.list returns null when
     * the directory is missing or unreadable, which leaves the list empty instead of failing, for
     * example before anything has been split.
     */
    private void showFiles(File directory) {
        String[] names = directory.list();
        ArrayList<String> items = new ArrayList<>();
        if (names != null) {
            // Plain string order: "beach" comes before "party", and "10.mp4" comes before "2.mp4".
            Arrays.sort(names);
            items.addAll(Arrays.asList(names));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folders);
        listView = findViewById(R.id.lvFolders);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!showingParts) {
                    showingParts = true;
                    // The tapped item is a folder name, resolved against outputDirectory.
                    showFiles(new File(outputDirectory, (String) parent.getItemAtPosition(position)));
                }
            }
        });
        String name = getIntent().getStringExtra("name");
        // With a name, the screen opens directly at the parts level, and taps do nothing.
        showingParts = name != null;
        showFiles(name != null ? new File(outputDirectory, name) : outputDirectory);
    }

    @Override
    public void onBackPressed() {
        // StartActivity finished itself on the way here, so it is started again.
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }
}
