/*
 * Gson fills each field from the graphql key of the same name and leaves null any key the node
 * lacks. The caption text lies three levels down: in edgeMediaToCaption's edges, then in each
 * Edge_'s Node_, then in its text.
 */
package inst.savestoryig.igtv;

import com.google.gson.annotations.SerializedName;

/**
 * A post, IGTV video or child of a multi-item post in a graphql page.
 */
public class Node {
    @SerializedName("id")
    private String id;
    @SerializedName("is_video")
    private Boolean isVideo;
    @SerializedName("video_url")
    private String videoUrl;
    @SerializedName("display_url")
    private String displayUrl;
    @SerializedName("thumbnail_src")
    private String thumbnailSrc;
    @SerializedName("title")
    private String title;
    @SerializedName("edge_media_to_caption")
    private EdgeMediaToCaption edgeMediaToCaption;
    @SerializedName("edge_sidecar_to_children")
    private Children children;

    public String getId() {
        return id;
    }

    /**
     * is_video is read boxed, so a node without it gives null; this then returns false, and it
     * returns true only when the key held true.
     */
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
