/*
 * Gson fills items from the media info answer, and each Item carries the video renditions of one
 * media.
 */
package inst.savestoryig.igtv;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of media/{id}/info/.
 */
public class IgtvMedia {
    @SerializedName("items")
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
