/*
 * Immutable record of one video's media store fields. Duration and date arrive already formatted
 * as text, while size stays in bytes and is formatted only when getSizeReadable is called.
 */
package cydeza.xxhdvideoplayer.Model;

import java.io.Serializable;

import cydeza.xxhdvideoplayer.Utils.TheUtility;

/**
 * One video of the media store. Serializable, because the list travels in a Bundle to the player.
 */
public class Video implements Serializable
{
    private final String title, name, data, dateAdded, mime, resolution, duration;
    /**
     * Bytes; getSizeReadable turns them into binary units, so 1000000000 reads "953.7 MiB", since
     * 1000000000 / 1024² ≈ 953.67.
     */
    private final long size;

    public Video(String title, String name, String data, String dateAdded, String mime, String resolution,
                 String duration, long size)
    {
        this.title = title;
        this.name = name;
        this.data = data;
        this.dateAdded = dateAdded;
        this.mime = mime;
        this.resolution = resolution;
        this.duration = duration;
        this.size = size;
    }

    public String getTitle()
    {
        return title;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The file's path.
     */
    public String getData()
    {
        return data;
    }

    public String getDateAdded()
    {
        return dateAdded;
    }

    public String getMime()
    {
        return mime;
    }

    public String getResolution()
    {
        return resolution;
    }

    public String getDuration()
    {
        return duration;
    }

    public long getSize()
    {
        return size;
    }

    public String getSizeReadable()
    {
        // Passing false picks steps of 1024, giving KiB, MiB and GiB.
        return TheUtility.humanReadableByteCount( size, false );
    }
}
