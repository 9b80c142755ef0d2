package pellevan.shared.util

import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

/** Lets the window's content extend into the display cutout on every edge. */
fun alwaysShowCutout(window: Window) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        window.attributes = window.attributes.apply {
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
}

/** Hides the status and navigation bars; they come back only transiently on a swipe. */
@Suppress("DEPRECATION")
fun fullscreenSystemUi(window: Window) {
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
}
