/*
 * Gson fills whichever timeline the answer holds: posts go into edgeOwnerToTimelineMedia and IGTV
 * videos into edgeFelixVideoTimeline. An absent key leaves its field null, and both fields share
 * the edges and page_info shape.
 */
package inst.savestoryig.igtv;

import com.google.gson.annotations.SerializedName;

/**
 * The user of a graphql answer: one page of posts or of IGTV videos.
 */
public class User {
    @SerializedName("edge_owner_to_timeline_media")
    private EdgeOwnerToTimelineMedia edgeOwnerToTimelineMedia;
    @SerializedName("edge_felix_video_timeline")
    private EdgeFelixVideoTimeline edgeFelixVideoTimeline;

    public EdgeOwnerToTimelineMedia getEdgeOwnerToTimelineMedia() {
        return edgeOwnerToTimelineMedia;
    }

    public EdgeFelixVideoTimeline getEdgeFelixVideoTimeline() {
        return edgeFelixVideoTimeline;
    }
}
