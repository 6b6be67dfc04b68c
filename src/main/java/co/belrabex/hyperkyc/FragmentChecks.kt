package co.belrabex.hyperkyc

import androidx.fragment.app.Fragment

/** Checks on a fragment's state before its views are touched. */
object FragmentChecks {
    /** Whether [fragment] is added to its activity and not detached from it. */
    @JvmStatic
    fun isAttached(fragment: Fragment): Boolean = fragment.isAdded && !fragment.isDetached
}
