/*
 * Pads numbers for display and also serves as a MediaPlayer buffering and seek listener whose
 * callbacks do nothing.
 */
package app.data.common;

import android.media.MediaPlayer;

public class TimeFormatter implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener {
    /**
     * Pads only 0 to 9 with a leading zero: 7 becomes "07", 12 stays "12", and -5 stays "-5".
     */
    public static String formatTwoDigits(int num) {
        String min;
        if (num >= 0 && num < 10) {
            min = "0" + Integer.toString(num);
        } else {
            min = "" + num;
        }
        return min;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }
}
