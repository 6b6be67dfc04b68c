/*
 * Provides a reusable function object returning a view's right padding.
 */
package co.belrabex.hyperkyc

import android.view.View

/**
 * Invoking it delegates to the lambda, returning paddingRight in pixels.
 */
object PaddingRightGetter : (View) -> Int by { it.paddingRight }
