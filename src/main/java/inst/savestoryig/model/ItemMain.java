/*
 * Gson fills items with the user's story items, and an answer without items leaves the list null.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of feed/user/{pk}/reel_media/: the user's story items.
 */
public class ItemMain {
    @SerializedName("items")
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
