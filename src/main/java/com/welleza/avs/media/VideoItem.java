/*
 * Holds one gallery video's path, title, selection flag and duration in milliseconds, and formats
 * that duration as minutes and seconds, or hours when needed.
 */
package com.welleza.avs.media;

public class VideoItem
{
    String title;
    int duration;
    String path;
    boolean selected;

    public String getPath()
    {
        return path;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    /**
     * A null argument throws NullPointerException, because the boxed Boolean is unboxed into the
     * primitive field.
     */
    public void setSelected(Boolean selected)
    {
        this.selected = selected;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public boolean isSelected()
    {
        return selected;
    }

    /**
     * Part seconds are truncated; 59,500 ms gives 59 s and "00:59". Anything from 3,600 s uses the
     * h:mm:ss form, with hours taken modulo 24.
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
