package reports

/** How a report batch is sent: whether the request is flagged (sent at once, not batched). */
class ReportAddMeta(private val isFlagged: Boolean) {
    fun requestFlag(): Boolean = isFlagged
}
