/*
 * No-op defaults for VideoListener callbacks. Each static method takes the listener first, then
 * the callback's own parameters, and ignores all of them.
 */
package player.video;

import com.google.android.exoplayer2.video.VideoListener;

public final class VideoListenerDefaults {
  public static void onRenderedFirstFrame(VideoListener videoListener) {
  }
  public static void onSurfaceSizeChanged(VideoListener videoListener, int width, int height) {
  }
  public static void onVideoSizeChanged(
      VideoListener videoListener,
      int width,
      int height,
      int unappliedRotationDegrees,
      float pixelWidthHeightRatio) {
  }
}
