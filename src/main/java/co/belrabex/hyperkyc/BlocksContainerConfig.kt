/*
 * Holds the settings for a container of blocks: two nested view configs, block count, length, size
 * and optional text.
 */
package co.belrabex.hyperkyc

data class BlocksContainerConfig(
    val blockEditTextConfig: BlockEditTextConfig ,
    val blockItemViewConfig: BlockItemViewConfig ,
    val blockCount: Int ,
    val blockLength: Int ,
    val blockWidth: Int ,
    val blockHeight: Int ,
    val blockText: String? ,
)
