/*
 * Timer task that marks the view model inactive and completed when run.
 */
package co.belrabex.hyperkyc

import java.util.TimerTask

class ResetFlagsTask(
    val viewModel: VideoStatementViewModel
) : TimerTask() {
    override fun run() {
        viewModel.isActive = false
        viewModel.isCompleted = true
    }
}
