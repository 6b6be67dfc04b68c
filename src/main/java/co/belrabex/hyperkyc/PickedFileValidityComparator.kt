/*
 * Orders picked files by validity (a non-null uri and no error); invalid files compare lower, so
 * an ascending sort puts them first.
 */
package co.belrabex.hyperkyc

import co.belrabex.hyperkyc.ui.form.models.PickedFile

internal class PickedFileValidityComparator : Comparator<PickedFile> {
    override fun compare(
        pickedFile1: PickedFile?,
        pickedFile2: PickedFile?,
    ): Int {
        val uri1Valid = pickedFile1!!.uri != null && !pickedFile1.hasError()
        val uri2Valid = pickedFile2!!.uri != null && !pickedFile2.hasError()
        return uri1Valid.compareTo(uri2Valid) // This will get the invalid files on top
    }
}
