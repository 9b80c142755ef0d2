package pellevan.saykit.ads;

import kotlin.time.Duration;

/** Reads the stored chunk and measures its spans with the SDK clock. */
public final class ChunkState implements ChunkStateProvider {

    public final SdkComponents holder;

    public ChunkState(SdkComponents holder) {
        this.holder = holder;
    }

    /** The chunk in progress, timed up to its pending pause or to now; null when none has started. */
    public ChunkInfo getChunkInfo() {
        StorageComponents storage = holder.getStorage();
        Duration start = storage.elapsedStorage.value;
        String chunkId = storage.chunkIdStorage.value;
        if (storage.chunkCounter.value <= 0 || start == null || chunkId == null) {
            return null;
        }
        Duration pause = storage.pauseStorage.value;
        Duration duration = pause != null ? calculateElapsedUntil(start, pause) : calculateElapsed(start);
        return new ChunkInfo(storage.chunkCounter.value, duration, chunkId);
    }

    /** The span from the given time to now. */
    public Duration calculateElapsed(Duration since) {
        return calculateElapsedUntil(since, KotlinInterop.ofMillis(holder.getClock().getNowMillis()));
    }

    public Duration calculateElapsedUntil(Duration start, Duration end) {
        return KotlinInterop.minus(end, start);
    }
}
