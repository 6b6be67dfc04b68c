/*
 * Success codes are 200–208 plus 226, and failure codes are 422, 423 and 433–450.
 */
package co.belrabex.hyperkyc.data.network

val ALLOWED_SUCCESS_STATUS_CODES: List<Int> = ArrayList<Int>().apply {
    addAll(200..208)
    add(226)
}

val ALLOWED_FAILURE_STATUS_CODES: List<Int> = ArrayList<Int>().apply {
    addAll(listOf(422, 423))
    addAll(433..450)
}
