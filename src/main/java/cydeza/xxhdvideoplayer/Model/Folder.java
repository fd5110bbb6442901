/*
 * Immutable value holding a folder's display name, its path, and the count and total byte size of
 * its videos. When a count changes, a new instance is built rather than this one updated.
 */
package cydeza.xxhdvideoplayer.Model;

/**
 * A folder that holds videos, with their count and summed size.
 */
public class Folder
{
    private final String name, path;
    private final int totalVideos;
    /**
     * Bytes, summed from the sizes of the folder's videos.
     */
    private final long totalSize;

    public Folder(String name, String path, int totalVideos, long totalSize)
    {
        this.name = name;
        this.path = path;
        this.totalVideos = totalVideos;
        this.totalSize = totalSize;
    }

    public String getName()
    {
        return name;
    }

    public String getPath()
    {
        return path;
    }

    public int getTotalVideos()
    {
        return totalVideos;
    }

    public long getTotalSize()
    {
        return totalSize;
    }
}
