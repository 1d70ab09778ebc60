/*
 * A plain holder that the feed code fills. Every field starts false or null until it is set, so
 * readers must check feedItems for null.
 */
package inst.savestoryig.userfeed

/**
 * One page of the signed-in user's feed: its posts, whether another page follows and the cursor
 * that asks for it.
 */
class FeedModel {
    var hasNextPage: Boolean = false
    var endCursor: String? = null
    var userId: String? = null
    var userName: String? = null
    var userProfilePicture: String? = null
    var feedItems: ArrayList<FeedNodeModel>? = null
}
