/*
 * Holds the body of the app-update popup's flow and the adapters of the debug menu's lists.
 * AppUpdateFlowBlock waits for a foreground Activity and shows the dialog on the main thread. It
 * keeps the dialog up until the producer closes, then dismisses it. DebugAdapter and
 * DebugOptionsHost each inflate one row layout and bind the item at each position.
 * DebugOptionsHost passes itself to its view holders and forwards their selections to its handler.
 */
package pellevan.saykit.ads

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.withContext
import pellevan.saykit.R
import kotlin.coroutines.Continuation

interface AppUpdatePopupApi

/**
 * The work of AppUpdatePopup.show while its flow is collected: waits for the current Activity,
 * shows the dialog on the main thread and dismisses it when the collector stops.
 */
class AppUpdateFlowBlock(
    private val popup: AppUpdatePopup,
    private val title: String,
    private val description: String,
    private val button: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (ProducerScope<Unit>) -> Unit {
    override suspend fun invoke(scope: ProducerScope<Unit>) {
        val activity = popup.activityTracker.currentActivity.awaitNotNull()
        // The cast holds for DispatcherProviderImpl; a provider of any other type throws
        // ClassCastException here.
        val main = (popup.dispatchers as ComponentsProvider).mainDispatcher.value
        // Creating and showing the dialog on the main dispatcher keeps the view work on the UI
        // thread.
        val dialog = withContext(main) {
            popup.createDialog(scope, activity, title, description, button).also { it.show() }
        }
        try {
            // Suspends until the channel closes or the collector cancels.
            scope.awaitClose()
        } finally {
            // NonCancellable lets the dismiss run while the block is being cancelled, which is how
            // collection usually ends. Without it, withContext would throw before the dialog was
            // dismissed.
            withContext(NonCancellable + main) { dialog.dismiss() }
        }
    }
}

class DebugItem(@JvmField val title: String, @JvmField val iconRes: Int? = null)

class DebugOption(@JvmField val title: String, @JvmField val subtitle: String, @JvmField val checked: Boolean)

abstract class DebugAdapterBase : RecyclerView.Adapter<DebugViewHolder>()

/** The rows of a debug menu page: a title with an optional icon each. */
class DebugAdapter(private val items: List<DebugItem>, @JvmField val listener: Listener) : DebugAdapterBase() {
    fun interface Listener {
        fun onSelect(item: DebugItem)
    }

    /**
     * The row is inflated with the parent so that it gets layout params, but it is not attached;
     * RecyclerView attaches it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DebugViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sk_debug_item_title_icon, parent, false), this)

    override fun onBindViewHolder(holder: DebugViewHolder, position: Int) = holder.bind(items[position])

    override fun getItemCount() = items.size
}

fun interface DebugOptionListener {
    fun onOptionSelected(option: DebugOption)
}

/** The rows of a debug option list; a click goes to the handler. */
class DebugOptionsHost(private val options: List<DebugOption>, @JvmField val handler: DebugOptionListener) :
    RecyclerView.Adapter<DebugOptionViewHolder>(), DebugOptionListener {

    /**
     * View holders get this adapter as their listener, so every selection passes through here to
     * handler.
     */
    override fun onOptionSelected(option: DebugOption) = handler.onOptionSelected(option)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DebugOptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sk_debug_item_title_subtitle_radio, parent, false), this)

    override fun onBindViewHolder(holder: DebugOptionViewHolder, position: Int) = holder.bind(options[position])

    override fun getItemCount() = options.size
}
