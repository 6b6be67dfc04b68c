package co.belrabex.hyperkyc.ui.custom

import android.content.Context
import com.google.android.material.textfield.TextInputEditText

/** The text input that hidden-input views (like the blocks of a code field) build on. */
open class IMEAwareTextInputEditText(context: Context) : TextInputEditText(context)
