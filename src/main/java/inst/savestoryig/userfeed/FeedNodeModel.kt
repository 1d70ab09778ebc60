/*
 * Serializable holder for one parsed feed post that InstaUtils.getUserFeed fills field by field. A
 * sidecar post keeps its children in the nested feedNodeModel list, and each child gets only its
 * type, id, video flag, source URL and thumbnail.
 */
package inst.savestoryig.userfeed

import java.io.Serializable

class FeedNodeModel: Serializable
{
    var id: String? = null
       var text: String? = null
       var thumbnailUrl: String? = null
       var dimenHeight:Int = 0
       var dimenWidth:Int = 0
       var sourceUrl: String? = null
       var __typename: String? = null
       var shortcode: String? = null
       var commentCount: Int? = 0
       var isVideo: Boolean? = false
       var userName: String? = null
       var fullName: String? = null
       var userId: String? = null
       var userProfilePicture: String? = null
       var timestamp: Long? = 0
       var shortcodeUrl: String? = null
       var liked:Boolean = false
       var saved:Boolean = false
       var likeCount:Int = 0
       var feedNodeModel : ArrayList<FeedNodeModel>? = null

}
