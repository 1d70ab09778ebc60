/*
 * Gson reads video_versions into a list of renditions, and the list stays null when the JSON lacks
 * that key.
 */
package inst.savestoryig.igtv;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One media item of media/{id}/info/.
 */
public class Item {
    @SerializedName("video_versions")
    private List<VideoVersion> videoVersions;

    public List<VideoVersion> getVideoVersions() {
        return videoVersions;
    }
}
