/*
 * Wraps single SharedPreferences keys in small holders that read their value once when built and,
 * on each set, update the in-memory field and queue an asynchronous write with apply.
 * StorageComponents groups the chunk and device-id holders over one preferences object. UserPrefs
 * gives lock-guarded access to preferences that must be assigned first, and the JSON objects share
 * one Gson instance.
 */
package pellevan.saykit.ads

import android.content.SharedPreferences
import com.google.gson.Gson
import java.lang.reflect.Type

class IntStorage(private val prefs: SharedPreferences, private val key: String) {
    @JvmField
    var value: Int = prefs.getInt(key, 0)

    fun setValue(newValue: Int) {
        value = newValue
        prefs.edit().putInt(key, newValue).apply()
    }
}

class StringStorage(private val prefs: SharedPreferences, private val key: String) {
    @JvmField
    var value: String? = prefs.getString(key, null)

    fun setValue(newValue: String?) {
        value = newValue
        prefs.edit().putString(key, newValue).apply()
    }
}

/** The SDK's stored values, all in its one SharedPreferences file. */
class StorageComponents(prefs: SharedPreferences) {
    @JvmField val chunkIdStorage = StringStorage(prefs, "sk_chunk_id")
    @JvmField val chunkCounter = IntStorage(prefs, "sk_chunk_counter")
    @JvmField val elapsedStorage = DurationStorage(prefs, "sk_chunk_elapsed")
    @JvmField val pauseStorage = DurationStorage(prefs, "sk_chunk_pause")
    private val deviceIdStorage = StringStorage(prefs, "sk_experiment_device_id")

    /**
     * An absent or null stored id reads as the empty string.
     */
    var experimentDeviceId: String
        get() = deviceIdStorage.value.orEmpty()
        set(value) = deviceIdStorage.setValue(value)
}

object UserPrefs {
    /**
     * Must be assigned before any member below is used, or lateinit access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var prefs: SharedPreferences

    val values: Map<String, *> get() = prefs.all

    fun getInt(key: String): Int = synchronized(this) { prefs.getInt(key, 0) }

    fun putInt(key: String, value: Int) = synchronized(this) { prefs.edit().putInt(key, value).apply() }

    fun putString(key: String, value: String) = synchronized(this) { prefs.edit().putString(key, value).apply() }
}

object JsonUtil {
    @JvmField
    val gson = Gson()

    fun toJson(value: Any?, type: Type): String = gson.toJson(value, type)
}

object JsonSerializer {
    /**
     * Gson returns null for empty input, which becomes IllegalArgumentException so a returned
     * value is never null.
     */
    fun <T> fromJson(json: String, type: Type): T = JsonUtil.gson.fromJson<T>(json, type) ?: throw IllegalArgumentException("empty json")

    fun toJson(value: Any?, type: Type): String = JsonUtil.toJson(value, type)
}
