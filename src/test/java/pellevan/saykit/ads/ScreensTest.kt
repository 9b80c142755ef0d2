/*
 * Checks the SDK's on-screen parts: the app update dialog and the debug menu list adapters. The
 * popup's flow shows the dialog while it is collected and closes it when the collecting job is
 * cancelled. The adapters are driven through the rows helper, which binds views the way a
 * RecyclerView would.
 */
package pellevan.saykit.ads

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import pellevan.saykit.R

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val components = newComponents()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun appUpdatePopupShowsTheDialogAndEmitsEachClick() {
        var clicks = 0
        // Collecting on Main makes the popup show its dialog, and each button click is one
        // emission.
        val job = components.scope.launch(Dispatchers.Main) {
            components.appUpdatePopup.show("Update", "A new version", "Go").collect { clicks++ }
        }
        idleMain()
        val dialog = ShadowDialog.getLatestDialog()
        val button = dialog.findViewById<TextView>(R.id.sk_app_update_button)!!
        assertEquals(listOf("Update", "A new version", "Go"),
            listOf(R.id.sk_app_update_title, R.id.sk_app_update_description, R.id.sk_app_update_button).map { dialog.findViewById<TextView>(it)!!.text.toString() })
        button.performClick()
        button.performClick()
        idleMain()
        assertEquals(2, clicks)
        // Clicks leave the dialog open; it stays up until the collector goes away.
        assertTrue(dialog.isShowing)

        job.cancel()
        idleMain()
        // Cancelling the job closes the dialog.
        assertFalse(dialog.isShowing)
    }

    /** Creates and binds each row as a RecyclerView does, all through one reused holder but the last. */
    private fun <VH : RecyclerView.ViewHolder> rows(adapter: RecyclerView.Adapter<VH>): List<View> {
        val parent = FrameLayout(activity)
        // With two items, the shared holder is bound to row 0 and then row 1 and returned as row
        // 1, while row 0 gets a fresh holder; this checks that binding clears state left from an
        // earlier row.
        val reused = adapter.createViewHolder(parent, 0)
        return (0 until adapter.itemCount).map { position ->
            adapter.bindViewHolder(reused, position)
            if (position == adapter.itemCount - 1) reused.itemView
            else adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, position) }.itemView
        }
    }

    @Test
    fun debugRowsBindAndReportClicks() {
        val selected = mutableListOf<String>()
        val items = rows(DebugAdapter(listOf(DebugItem("Ads", R.drawable.sk_debug_ic_folder), DebugItem("Logs"))) { selected += it.title })
        // An item with an icon shows it, and one without hides it with GONE.
        assertEquals(View.VISIBLE, items[0].findViewById<View>(R.id.sk_debug_icon)!!.visibility)
        assertEquals(View.GONE, items[1].findViewById<View>(R.id.sk_debug_icon)!!.visibility)
        items[1].performClick()

        val options = rows(DebugOptionsHost(listOf(DebugOption("Prod", "live", false), DebugOption("Sandbox", "test", true))) { selected += it.title })
        assertEquals("test", options[1].findViewById<TextView>(R.id.sk_debug_subtitle)!!.text.toString())
        // The option marked true shows its subtitle and a checked radio button.
        assertTrue(options[1].findViewById<RadioButton>(R.id.sk_debug_radio)!!.isChecked)
        options[0].performClick()
        // Clicks report their items in the order they were made.
        assertEquals(listOf("Logs", "Prod"), selected)
    }
}
