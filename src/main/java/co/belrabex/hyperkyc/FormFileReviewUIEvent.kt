/*
 * Event carrying the picked file that a form file review concerns.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.form.models.PickedFile

internal data class FormFileReviewUIEvent(val pickedFile: PickedFile)
