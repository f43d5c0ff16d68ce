/*
 * Binds a list of VideoItem objects to grid cells. Each bind builds a thumbnail from the file
 * path, sets the length text and shows or hides the selected mark. A cell tap goes to the single
 * registered OnItemClickListener with the cell's current position. The list is stored as given, so
 * changes the caller makes appear once the caller notifies the adapter.
 */
package com.welleza.avs.adapter;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleza.avs.Activity.MainActivity;
import com.welleza.avs.R;
import com.welleza.avs.media.VideoItem;

import java.util.ArrayList;

/**
 * Grid cells of the gallery: thumbnail, length and a mark on the selected video.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<VideoItem> videos;
    /**
     * May be null; taps are then ignored.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public VideoAdapter(Context context, ArrayList<VideoItem> videos, MainActivity activity) {
        this.context = context;
        this.videos = videos;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        VideoItem video = videos.get(position);
        // The thumbnail is decoded on the calling thread at every bind, including each time a
        // recycled cell is rebound.
        holder.thumbnail.setImageBitmap(ThumbnailUtils.createVideoThumbnail(video.getPath(), MediaStore.Video.Thumbnails.MINI_KIND));
        holder.duration.setText(video.getFormattedDuration());
        // GONE also frees the mark's space in the cell layout.
        holder.selected.setVisibility(video.isSelected() ? View.VISIBLE : View.GONE);
        // A new click listener is set on each bind, replacing the one left from the cell's earlier
        // item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position is read at tap time, so it stays right if items moved after
                    // binding. It is NO_POSITION (-1) while the cell is being removed.
                    listener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Holds the three child views found once per inflated cell, so binding needs no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView duration;
        ImageView selected;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivThumb);
            duration = itemView.findViewById(R.id.tvDuration);
            selected = itemView.findViewById(R.id.ivSelected);
        }
    }
}
