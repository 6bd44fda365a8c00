package base.app.core.video;

/**
 * A video of the video lessons.
 */
public class VideoItem {
}
