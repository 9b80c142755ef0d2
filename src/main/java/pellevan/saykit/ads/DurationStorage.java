/*
 * Keeps a Duration mirrored in SharedPreferences. value holds the in-memory copy, and setValue
 * updates it, then writes or removes the key asynchronously through apply.
 */
package pellevan.saykit.ads;

import android.content.SharedPreferences;

import kotlin.time.Duration;

/** A stored Duration, kept in preferences as whole milliseconds; null when nothing is stored. */
public final class DurationStorage {

    private final SharedPreferences prefs;
    private final String key;
    public Duration value;

    public DurationStorage(SharedPreferences prefs, String key) {
        this.prefs = prefs;
        this.key = key;
        // Read once at construction; contains keeps a stored 0 apart from nothing stored.
        this.value = prefs.contains(key) ? KotlinInterop.ofMillis(prefs.getLong(key, 0L)) : null;
    }

    public void setValue(Duration newValue) {
        value = newValue;
        if (newValue == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putLong(key, KotlinInterop.toMillis(newValue)).apply();
        }
    }
}
