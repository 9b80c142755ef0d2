/*
 * Holds one chunk's counter value, its elapsed duration and its id, as ChunkState builds them.
 */
package pellevan.saykit.ads;

import kotlin.time.Duration;

public final class ChunkInfo {

    public final int index;
    public final Duration duration;
    public final String chunkId;

    public ChunkInfo(int index, Duration duration, String chunkId) {
        this.index = index;
        this.duration = duration;
        this.chunkId = chunkId;
    }
}
