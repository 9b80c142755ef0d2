/*
 * Small Context, String and coroutine helpers.
 */
package pellevan.shared.util

import android.content.Context
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

/**
 * A smallest width of 600dp is Android's usual tablet threshold, and it does not change with
 * orientation.
 */
fun Context.isTablet(): Boolean = resources.configuration.smallestScreenWidthDp >= 600

/**
 * Given "  a ", returns "a"; given "   ", returns null.
 */
fun String.trimOrNullIfBlank(): String? = trim().takeIf { it.isNotEmpty() }

/** Throws CancellationException when the calling coroutine is no longer active. */
suspend fun checkIsActive() = currentCoroutineContext().ensureActive()

val String?.orEmpty: String get() = this ?: ""

fun Float.getAsString(): String = toString()
