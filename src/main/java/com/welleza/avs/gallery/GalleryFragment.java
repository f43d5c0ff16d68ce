/*
 * Lists the device's videos from the MediaStore in a two-column grid and lets the user narrow them
 * to one folder with a spinner. onCreateView resets the lists and calls loadAllVideos. That method
 * scans every video once, builds the parallel folderPaths and folderNames lists, fills the grid
 * and wires up the spinner. Picking a spinner entry reruns the query through loadVideosInFolder,
 * which replaces both the videos list and the grid adapter. A tap on a grid item moves the
 * selection flag, stores the item on the host MainActivity and notifies the GalleryCallback host.
 */
package com.welleza.avs.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.welleza.avs.Activity.MainActivity;
import com.welleza.avs.R;
import com.welleza.avs.adapter.VideoAdapter;
import com.welleza.avs.media.VideoItem;

import java.io.File;
import java.util.ArrayList;

public class GalleryFragment extends Fragment implements VideoAdapter.OnItemClickListener {

    /**
     * Set in onCreateView from getActivity(), so every load method needs onCreateView to have run
     * first.
     */
    private MainActivity activity;
    /**
     * Backs the grid adapter; loadVideosInFolder swaps in a new list, and onItemClick indexes
     * whichever list is current.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;

    /**
     * Parallel to folderNames: entry i of each describes the same folder, and index 0 is the "All"
     * entry added in onCreateView.
     */
    private ArrayList<String> folderPaths = new ArrayList<>();
    private ArrayList<String> folderNames = new ArrayList<>();
    private Spinner folderSpinner;

    VideoAdapter adapter;
    /**
     * Position of the last tapped item. It is not reset when the list is replaced, which is why
     * onItemClick range-checks it.
     */
    private int selectedIndex = 0;
    GalleryCallback callback;

    /**
     * Requeries the MediaStore for one folder, or for everything when given "All", newest first by
     * DATE_TAKEN. It rebuilds the grid with a fresh adapter, and folderPaths and folderNames are
     * left untouched.
     */
    private void loadVideosInFolder(String folder) {
        videos = new ArrayList<>();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.MediaColumns.DISPLAY_NAME,
        };

        ContentResolver cr = null;
        Cursor cursor = null;
        if (folder.equals("All")) {
            cr = activity.getApplicationContext().getContentResolver();
            cursor = cr.query(uri, projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        } else {
            cr = activity.getApplicationContext().getContentResolver();
            // The path is matched as a substring. For example, folder "/sdcard/A" also matches
            // "/sdcard/AB/x.mp4".
            String selection = MediaStore.Video.Media.DATA + " like ? ";
            String[] selectionArgs = new String[]{"%" + folder + "%"
            };
            cursor = cr.query(uri, projection, selection, selectionArgs, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        }
        int column_index_url = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        // The title index points at the same DATA column as the path, so each item's title holds
        // the full file path.
        int column_index_title = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int column_index_duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);

        while (cursor.moveToNext()) {
            String url = cursor.getString(column_index_url);
            VideoItem item = new VideoItem();
            item.setSelected(false);
            item.setPath(url);
            item.setTitle(cursor.getString(column_index_title));
            item.setDuration(cursor.getInt(column_index_duration));
            // Rows whose file no longer exists on disk are dropped, so the grid shows only files
            // that are present.
            if (new File(url).exists()) {
                videos.add(item);
            }
        }
        cursor.close();
        // A new adapter needs the click listener registered again; otherwise taps would not reach
        // onItemClick.
        adapter = new VideoAdapter(activity.getApplicationContext(), videos, activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    /**
     * Spinner position maps straight into folderPaths because the spinner shows folderNames, which
     * grows in step with it.
     */
    class FolderSelectListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String folderPath = folderPaths.get(position);

            loadVideosInFolder(folderPath);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Does a single full query that serves two jobs: it collects distinct parent folders for the
     * spinner and the existing files for the grid. It appends to the lists, so onCreateView clears
     * them first.
     */
    private void loadAllVideos() {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.MediaColumns.DISPLAY_NAME,
        };

        ContentResolver cr = activity.getApplicationContext().getContentResolver();
        Cursor cursor = cr.query(uri, projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        int column_index_url = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int column_index_title = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int column_index_duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
        while (cursor.moveToNext()) {
            String url = cursor.getString(column_index_url);
            File f = new File(url);
            File parentDir = f.getParentFile();
            // Each folder is added once, matched by absolute path. A folder is recorded even when
            // none of its files pass the exists check below.
            if (!folderPaths.contains(parentDir.getAbsolutePath())) {
                folderPaths.add(parentDir.getAbsolutePath());
                folderNames.add(parentDir.getName());
            }

            VideoItem item = new VideoItem();
            item.setSelected(false);
            item.setPath(url);
            item.setTitle(cursor.getString(column_index_title));
            item.setDuration(cursor.getInt(column_index_duration));

            Log.d("bussy", cursor.getInt(column_index_duration) + "");
            if (new File(url).exists()) {
                videos.add(item);
            }
        }
        cursor.close();
        adapter = new VideoAdapter(activity.getApplicationContext(), videos, activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // This local ArrayAdapter shadows the adapter field, which still holds the VideoAdapter
        // set above. It reads from folderNames.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, folderNames);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        folderSpinner.setAdapter(adapter);
        folderSpinner.setOnItemSelectedListener(new FolderSelectListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        setHasOptionsMenu(true);
        // The cast throws ClassCastException unless the host is a MainActivity, and later code
        // relies on its selectedVideo field.
        activity = (MainActivity) getActivity();
        recyclerView = view.findViewById(R.id.rv_video_gallery);
        layoutManager = new GridLayoutManager(activity.getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        folderSpinner = view.findViewById(R.id.spinner_parent);
        // The lists outlive the view, so a new view starts them again. "All" is added before
        // loadAllVideos so that it takes position 0, ahead of the scanned folders.
        folderPaths.clear();
        folderNames.clear();
        videos.clear();
        folderPaths.add("All");
        folderNames.add("All");
        loadAllVideos();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement GalleryCallback, or this cast throws when the fragment is
        // attached.
        callback = (GalleryCallback) context;
    }

    public interface GalleryCallback {
        public void onVideoSelected();
    }

    /**
     * Clears the old selection flag, sets the new one and redraws the grid. It then hands the
     * chosen item to the activity before notifying the callback, so the host can read
     * selectedVideo inside onVideoSelected.
     */
    @Override
    public void onItemClick(View view, int position) {
        // the previous index may belong to a list that has since been replaced
        if (selectedIndex < videos.size()) {
            videos.get(selectedIndex).setSelected(false);
        }
        videos.get(position).setSelected(true);
        // refresh the grid so the new selection is shown
        adapter.notifyDataSetChanged();
        selectedIndex = position;
        // Shared with the host; it holds the same VideoItem object that is in the list.
        activity.selectedVideo = videos.get(position);
        callback.onVideoSelected();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
