/*
 * Gson fills items with the reel's story Items, which are read in the same shape as a user's own
 * stories.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One reel of feed/reels_media: the items of a highlight.
 */
public class ReelsMedia {
    @SerializedName("items")
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
