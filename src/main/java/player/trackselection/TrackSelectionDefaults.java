/*
 * Static forms of TrackSelection's updateSelectedTrack. The four-argument form always throws
 * UnsupportedOperationException. The six-argument form forwards every argument to the
 * ExoTrackSelection version.
 */
package player.trackselection;

import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.List;

public final class TrackSelectionDefaults {
    @Deprecated
    public static void updateSelectedTrack(TrackSelection selection, long playbackPositionUs, long bufferedDurationUs, long availableDurationUs) {
        throw new UnsupportedOperationException();
    }

    /**
     * The cast requires selection to be an ExoTrackSelection at runtime. Any other TrackSelection
     * fails with ClassCastException before the update runs.
     */
    public static void updateSelectedTrack(TrackSelection selection, long playbackPositionUs, long bufferedDurationUs, long availableDurationUs, List queue, MediaChunkIterator[] mediaChunkIterators) {
        ((ExoTrackSelection) selection).updateSelectedTrack(playbackPositionUs, bufferedDurationUs, availableDurationUs, queue, mediaChunkIterators);
    }

}
