package com.facebook.react.devsupport

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.facebook.react.s_2

/** Dialog without a title that hosts a React root view on a black background. */
internal class O_2(context: Activity, reactRootView: View?) :
    Dialog(context, s_2.b) {
  private val a: View? = reactRootView

  init {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    // With a null root view no content is set, and inset handling below is skipped.
    if (reactRootView != null) {
      this.setContentView(reactRootView)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    this.window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))

    a?.let { view ->
      val decorInset = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
      ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, windowInsets: WindowInsetsCompat ->
        // Keep the root view clear of the requested insets by applying them as margins
        val inset = windowInsets.getInsets(decorInset)

        // The cast needs FrameLayout params; any other layout params type throws
        // ClassCastException.
        val p = v.layoutParams as FrameLayout.LayoutParams
        p.setMargins(inset.left, inset.top, inset.right, inset.bottom)
        WindowInsetsCompat.CONSUMED
      }
    }
  }
}
