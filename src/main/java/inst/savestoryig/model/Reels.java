/*
 * Gson fills reelsMedia with one ReelsMedia for each reel in the answer, and its items hold that
 * reel's story items.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of feed/reels_media?user_ids=highlight:<id>.
 */
public class Reels {
    @SerializedName("reels_media")
    private List<ReelsMedia> reelsMedia;

    public List<ReelsMedia> getReelsMedia() {
        return reelsMedia;
    }
}
