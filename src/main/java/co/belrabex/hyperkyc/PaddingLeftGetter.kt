/*
 * A function object that returns a view's left padding in pixels.
 */
package co.belrabex.hyperkyc

import android.view.View

internal object PaddingLeftGetter : kotlin.jvm.functions.Function1<android.view.View, kotlin.Int> {

    override operator fun invoke(view: View): Int {
        return view.paddingLeft
    }
}
