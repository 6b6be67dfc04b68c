package co.belrabex.hyperkyc

import androidx.annotation.LayoutRes

/** Base of the video-statement fragments; web-core hosts start their content themselves. */
abstract class VideoStatementFragmentLogic(@LayoutRes layoutRes: Int) : BaseFragment(layoutRes)
