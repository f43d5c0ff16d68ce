/*
 * Holds a track's title, path, album, thumbnail, selection flag and duration in milliseconds. It
 * also formats that duration for display.
 */
package com.welleza.avs.media;

public class TrackItem
{
    String title;
    int duration;
    String path;
    boolean selected;
    String thumbnail;
    String album;

    public String getPath()
    {
        return path;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException when it is unboxed into
     * the field.
     */
    public void setSelected(Boolean selected)
    {
        this.selected = selected;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getThumbnail()
    {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getAlbum()
    {
        return album;
    }

    public void setAlbum(String album)
    {
        this.album = album;
    }

    /**
     * Uses integer division before ceil, so part seconds are dropped; 61,999 ms gives 61 s and
     * "01:01". From 3,600 s the hour field appears: 3,725,000 ms gives "1:02:05". Hours wrap at
     * 24, so 90,000 s shows as "1:00:00".
     */
    public String getFormattedDuration()
    {
        long dur = (long) Math.ceil(duration / 1000);
        long seconds = dur % 60;
        long minutes = (dur / 60) % 60;
        long hours = (dur / (60*60)) % 24;
        if (dur >= 3600)
        {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        else
        {
            return String.format("%02d:%02d", minutes, seconds);
        }

    }
}
