/*
 * Empty static defaults for VideoRendererEventListener callbacks, from enabling through to
 * disabling the renderer. Each takes the listener first and ignores every argument, so a caller
 * that routes a callback here gets no behaviour at all.
 */
package player.video;

import android.view.Surface;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public final class VideoRendererEventDefaults {
  public static void onVideoEnabled(VideoRendererEventListener videoRendererEventHandler, DecoderCounters counters) {
  }
  public static void onVideoDecoderInitialized(
      VideoRendererEventListener videoRendererEventHandler,
      String decoderName,
      long initializedTimestampMs,
      long initializationDurationMs) {
  }
  public static void onVideoInputFormatChanged(
      VideoRendererEventListener videoRendererEventHandler, Format format) {
  }
  /**
   * The count and elapsedMs values are discarded, so no dropped-frame totals are kept.
   */
  public static void onDroppedFrames(
      VideoRendererEventListener videoRendererEventHandler, int count, long elapsedMs) {
  }
  /**
   * Matches VideoListenerDefaults.onVideoSizeChanged except for the listener type, and is equally
   * empty.
   */
  public static void onVideoSizeChanged(
      VideoRendererEventListener videoRendererEventHandler,
      int width,
      int height,
      int unappliedRotationDegrees,
      float pixelWidthHeightRatio) {
  }
  public static void onRenderedFirstFrame(
      VideoRendererEventListener videoRendererEventHandler, Surface surface) {
  }
  public static void onVideoDisabled(
      VideoRendererEventListener videoRendererEventHandler, DecoderCounters counters) {
  }
}
