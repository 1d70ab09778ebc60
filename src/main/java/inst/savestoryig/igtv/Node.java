package inst.savestoryig.igtv;

import com.google.gson.annotations.SerializedName;

/**
 * A post, IGTV video or child of a multi-item post in a graphql page.
 */
public class Node {
    @SerializedName("id")
    String id;
    @SerializedName("is_video")
    Boolean isVideo;
    @SerializedName("video_url")
    String videoUrl;
    @SerializedName("display_url")
    String displayUrl;
    @SerializedName("thumbnail_src")
    String thumbnailSrc;
    @SerializedName("title")
    String title;
    @SerializedName("edge_media_to_caption")
    EdgeMediaToCaption edgeMediaToCaption;
    @SerializedName("edge_sidecar_to_children")
    Children children;

    public String getId() {
        return id;
    }

    public Boolean getIsVideo() {
        return isVideo != null && isVideo;
    }

    public String getVideo_url() {
        return videoUrl;
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    public String getThumbnailSrc() {
        return thumbnailSrc;
    }

    public String getTitle() {
        return title;
    }

    public EdgeMediaToCaption getEdgeMediaToCaption() {
        return edgeMediaToCaption;
    }

    public Children getChildren() {
        return children;
    }
}
