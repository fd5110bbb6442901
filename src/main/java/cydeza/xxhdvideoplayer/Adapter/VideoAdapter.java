/*
 * Shows each Video as a row titled with its title and detailed by its duration and readable size.
 * It also removes videos from the list it shares with its caller.
 */
package cydeza.xxhdvideoplayer.Adapter;

import android.content.Context;

import java.util.List;

import cydeza.xxhdvideoplayer.Model.Video;

public class VideoAdapter extends SelectableAdapter<Video>
{
    public VideoAdapter(Context context, List<Video> videos)
    {
        super( context, videos );
    }

    @Override
    String getTitle(Video video)
    {
        return video.getTitle();
    }

    @Override
    String getDetails(Video video)
    {
        return video.getDuration() + "   " + video.getSizeReadable();
    }

    /**
     * The caller notifies once all are removed.
     */
    public void deleteVideo(List<Video> deleted)
    {
        // removeAll matches by equals, which Video does not override, so only the very same
        // objects are removed.
        items.removeAll( deleted );
    }
}
