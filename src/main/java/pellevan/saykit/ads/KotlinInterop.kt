@file:JvmName("KotlinInterop")

package pellevan.saykit.ads

import kotlinx.coroutines.channels.SendChannel
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

// Java-callable forms of Kotlin-compiled names (boxed Durations, trySend).

fun ofMillis(millis: Long): Duration? = millis.milliseconds

@JvmName("toMillis")
fun toMillis(duration: Duration?): Long = duration!!.inWholeMilliseconds

@JvmName("inWholeSeconds")
fun inWholeSeconds(duration: Duration?): Long = duration!!.inWholeSeconds

@JvmName("plus")
fun plus(a: Duration?, b: Duration?): Duration? = a!! + b!!

@JvmName("minus")
fun minus(a: Duration?, b: Duration?): Duration? = a!! - b!!

fun <E> trySend(channel: SendChannel<E>, element: E) {
    channel.trySend(element)
}

/** Whole milliseconds of a Duration that Java holds as its raw long value. */
@JvmName("rawInWholeMillis")
fun rawInWholeMillis(duration: Duration): Long = duration.inWholeMilliseconds
