package com.facebook.react.devsupport

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText

/** Recognizes two presses of the R key within 200 ms, ignoring presses in text fields. */
internal class J_2 {
  private var a = false

  /**
   * Handles a [KeyEvent] if the provided [keyCode] matches a double reload key (R,R in this case).
   *
   * @param keyCode KeyCode of the handled event.
   * @return true means the event has been handled, false means the key press pattern was not
   *   recognized.
   */
  fun b(keyCode: Int, view: View?): Boolean {
    // A first R press sets the flag and returns false. A second press within 200 ms clears it and
    // reports handled.
    if (keyCode == KeyEvent.KEYCODE_R && view !is EditText) {
      if (a) {
        a = false
        return true
      } else {
        a = true
        Handler(Looper.getMainLooper()).postDelayed({ a = false }, 200)
      }
    }

    return false
  }
}
