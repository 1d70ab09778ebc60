/*
 * Gson fills each field from the key of the same name in a post node. isVideo is a primitive, so a
 * missing is_video reads as false. ShortcodeMedia extends this class to add owner, caption and
 * children, while each child Edge's node is a plain Node.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A post or a child of a multi-item post, as the ?__a=1 answer gives it.
 */
public class Node {
    @SerializedName("is_video")
    private boolean isVideo;
    @SerializedName("video_url")
    private String videoUrl;
    @SerializedName("display_url")
    private String displayUrl;
    @SerializedName("display_resources")
    private List<DisplayResource> displayResources;

    public boolean isVideo() {
        return isVideo;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getDisplayUrl() {
        return displayUrl;
    }

    public List<DisplayResource> getDisplayResources() {
        return displayResources;
    }
}
