/*
 * Reports a timed chunk's lifecycle (started, paused, continued, completed, failed) to analytics.
 * It keeps the chunk's id, counter, start time and pause time in storage reached through the chunk
 * state holder. The getters forward to the delegate given at construction, so chunk state,
 * analytics and the tracker host all come from the same components. A start must come first: pause
 * and continue return silently until a positive counter and a start time are stored. Pause records
 * a pause time only once, and continue moves the stored start time forward by the paused span,
 * then clears the pause.
 */
package pellevan.saykit.ads;

import kotlin.time.Duration;

public final class AdChunkTracker implements ChunkTrackingSource, ChunkTrackingHost {

    /**
     * Every getter of both interfaces reads through this; the constructor stores an SdkComponents
     * here, so that type must implement ChunkTrackingHost.
     */
    public final ChunkTrackingHost delegate;

    public AdChunkTracker(final SdkComponents components) {
        this.delegate = components;
    }

    @Override
    public final SessionInfo getSessionInfo() {
        return delegate.getSessionInfo();
    }

    @Override
    public final AdConfig getConfig() {
        return delegate.getConfig();
    }

    @Override
    public final ChunkStateProvider getChunkState() {
        return delegate.getChunkState();
    }

    public final void reportChunkCompleted(final String priority, final String sourcedBy) {
        // Chunk info comes from the shared state; null means there is no chunk to report, so no
        // event is sent.
        final ChunkInfo chunkInfo = ((ChunkState) getChunkState()).getChunkInfo();
        if (chunkInfo == null) {
            return;
        }
        // The duration is sent as whole seconds, truncated toward zero, so a 90.7-second chunk
        // reports 90.
        Analytics.trackWithDefaults(getAnalytics(), "chunk_completed", null, false, null, null, null, chunkInfo.index, KotlinInterop.inWholeSeconds(chunkInfo.duration), 0L, chunkInfo.chunkId, priority, sourcedBy, null, 12606);
    }

    @Override
    public final Analytics getAnalytics() {
        return delegate.getAnalytics();
    }

    public final void reportChunkStarted(final String chunkId, final int index, final String priority, final String sourcedBy) {
        // All four stored values are reset before the event is sent. Id and counter come from the
        // arguments and the start time from the clock. Any old pause is cleared, because a
        // leftover pause time would make the next pause call return early.
        final ChunkState state = (ChunkState) getChunkState();
        ((StorageComponents) state.holder.getStorage()).chunkIdStorage.setValue(chunkId);
        ((StorageComponents) state.holder.getStorage()).chunkCounter.setValue(index);
        ((StorageComponents) state.holder.getStorage()).elapsedStorage.setValue(KotlinInterop.ofMillis(((AppClock) state.holder.getClock()).getNowMillis()));
        ((StorageComponents) state.holder.getStorage()).pauseStorage.setValue(null);
        // The elapsed value is sent as 0 because the chunk has only just begun.
        Analytics.trackWithDefaults(getAnalytics(), "chunk_started", null, false, null, null, null, index, 0L, 0L, chunkId, priority, sourcedBy, null, 12734);
        // Starting a chunk also logs through the components' logger and resets the
        // interstitial-lost tracker; the cast requires the tracker host to be that type.
        final InterstitialLostTracker interstitialLostTracker = (InterstitialLostTracker) getTrackerHost();
        interstitialLostTracker.components.getLogger().log("[AdInterstitialLostTracker][chunkStarted]");
        interstitialLostTracker.reset();
    }

    @Override
    public final TrackerHost getTrackerHost() {
        return delegate.getTrackerHost();
    }

    public final void reportChunkFailed(final String priority, final String sourcedBy) {
        // Same guard as on completion: without chunk info, no failure event is sent.
        final ChunkInfo chunkInfo = ((ChunkState) getChunkState()).getChunkInfo();
        if (chunkInfo == null) {
            return;
        }
        Analytics.trackWithDefaults(getAnalytics(), "chunk_failed", null, false, null, null, null, chunkInfo.index, KotlinInterop.inWholeSeconds(chunkInfo.duration), 0L, chunkInfo.chunkId, priority, sourcedBy, null, 12606);
    }

    public final void reportChunkContinued(final String chunkId, final int index, final String priority, final String sourcedBy) {
        final ChunkState state = (ChunkState) getChunkState();
        final int chunkCounter = ((StorageComponents) state.holder.getStorage()).chunkCounter.value;
        // A counter of 0 or below means no chunk was started, so there is nothing to resume.
        if (chunkCounter <= 0) {
            return;
        }
        final DurationStorage elapsedStorage = ((StorageComponents) state.holder.getStorage()).elapsedStorage;
        final Duration startedAt = elapsedStorage.value;
        if (startedAt == null) {
            return;
        }
        final DurationStorage pauseStorage = ((StorageComponents) state.holder.getStorage()).pauseStorage;
        final Duration pausedAt = pauseStorage.value;
        // Without a recorded pause this returns, so a duplicate continue call sends nothing and
        // leaves the start time unchanged.
        if (pausedAt == null) {
            return;
        }
        // The start time moves forward by the span calculateElapsed returns for the pause time.
        // For example, a start of 10 000 ms and a span of 15 000 ms store 25 000 ms, and the pause
        // is cleared so the chunk can be paused again.
        final Duration pausedSpan = state.calculateElapsed(pausedAt);
        ((StorageComponents) state.holder.getStorage()).elapsedStorage.setValue(KotlinInterop.plus(startedAt, pausedSpan));
        ((StorageComponents) state.holder.getStorage()).pauseStorage.setValue(null);
        // The event carries the paused span, not the total chunk time, in whole seconds.
        Analytics.trackWithDefaults(getAnalytics(), "chunk_continued", null, false, null, null, null, index, KotlinInterop.inWholeSeconds(pausedSpan), 0L, chunkId, priority, sourcedBy, null, 12606);
    }

    public final void reportChunkPaused(final String chunkId, final int index, final String priority, final String sourcedBy) {
        final ChunkState state = (ChunkState) getChunkState();
        final int chunkCounter = ((StorageComponents) state.holder.getStorage()).chunkCounter.value;
        if (chunkCounter <= 0) {
            return;
        }
        final DurationStorage elapsedStorage = ((StorageComponents) state.holder.getStorage()).elapsedStorage;
        final Duration startedAt = elapsedStorage.value;
        if (startedAt == null) {
            return;
        }
        final DurationStorage pauseStorage = ((StorageComponents) state.holder.getStorage()).pauseStorage;
        // A stored pause time means the chunk is already paused; a second pause call returns here
        // and keeps the first pause time.
        if (pauseStorage.value != null) {
            return;
        }
        // One clock reading is used both as the stored pause time and as the end of the elapsed
        // calculation, so the two agree.
        final long nowMillis = ((AppClock) state.holder.getClock()).getNowMillis();
        ((StorageComponents) state.holder.getStorage()).pauseStorage.setValue(KotlinInterop.ofMillis(nowMillis));
        final Duration pausedElapsed = state.calculateElapsedUntil(startedAt, KotlinInterop.ofMillis(nowMillis));
        // The reported value is the time from the stored start to this pause, in whole seconds.
        Analytics.trackWithDefaults(getAnalytics(), "chunk_paused", null, false, null, null, null, index, KotlinInterop.inWholeSeconds(pausedElapsed), 0L, chunkId, priority, sourcedBy, null, 12606);
    }
}
