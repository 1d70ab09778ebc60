/*
 * A one-method callback; implementers decide what retrying a page load does.
 */
package inst.savestoryig.userfeed

interface PaginationAdapterCallback {
    fun retryPageLoad()
}
