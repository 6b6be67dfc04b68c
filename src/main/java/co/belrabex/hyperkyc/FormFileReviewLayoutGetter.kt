/*
 * Maps every view type to the form file review item layout.
 */
package co.belrabex.hyperkyc

object FormFileReviewLayoutGetter : (Int) -> Int {
    override fun invoke(viewType: Int): Int {
        return R.layout.hk_rv_item_form_file_review
    }
}
