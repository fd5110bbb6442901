package cydeza.xxhdvideoplayer.Utils;

import java.util.Locale;

public class TheUtility
{
    /**
     * With si, steps of 1000 (kB, MB, ...); else steps of 1024 (KiB, MiB, ...). 1536 bytes give
     * "1.5 KiB".
     */
    public static String humanReadableByteCount(long bytes, boolean si)
    {
        int unit = si ? 1000 : 1024;
        if(bytes < unit)
        {
            return bytes + " B";
        }
        int exp = (int) ( Math.log( bytes ) / Math.log( unit ) );
        String prefix = ( si ? "kMGTPE" : "KMGTPE" ).charAt( exp - 1 ) + ( si ? "" : "i" );
        return String.format( Locale.US, "%.1f %sB", bytes / Math.pow( unit, exp ), prefix );
    }

    /**
     * Hours appear only from one hour on: "3725000" gives "1:02:05", "65000" gives "01:05". A
     * negative time, as a seek before the start gives, reads "00:00".
     */
    public static String parseTimeFromMilliseconds(String milliseconds)
    {
        long totalSeconds = Math.max( 0, Long.parseLong( milliseconds ) ) / 1000;
        long hours = totalSeconds / 3600, minutes = totalSeconds / 60 % 60, seconds = totalSeconds % 60;
        return hours > 0 ? String.format( Locale.US, "%d:%02d:%02d", hours, minutes, seconds )
                : String.format( Locale.US, "%02d:%02d", minutes, seconds );
    }
}
