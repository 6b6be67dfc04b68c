/*
 * Holds file-pick UI events as a shared flow and review events as live data, each exposed under
 * two names for the same object.
 */
package co.belrabex.hyperkyc

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.belrabex.hyperkyc.ui.form.models.FormFilePickUIEvent
import kotlinx.coroutines.flow.MutableSharedFlow

internal class FormFilePickViewModel : ViewModel() {
    /**
     * With default settings there is no replay or buffer, so events emitted while nothing collects
     * are lost.
     */
    internal val uiEvents = MutableSharedFlow<FormFilePickUIEvent>()
    internal val uiEventsFlow = uiEvents
    internal val mutableState : MutableLiveData<FormFileReviewUIEvent> = MutableLiveData()
    internal val stateLiveData : MutableLiveData<FormFileReviewUIEvent> = mutableState
}
