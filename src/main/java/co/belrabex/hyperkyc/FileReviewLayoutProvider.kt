/*
 * Maps every list position to the single file-review document item layout.
 */
package co.belrabex.hyperkyc

internal object FileReviewLayoutProvider : (Int) -> Int {

    override operator fun invoke(position: Int): Int {
         return R.layout.hk_rv_item_form_file_review_document
    }
}
