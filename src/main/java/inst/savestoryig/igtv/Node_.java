/*
 * Gson fills text from one caption node and leaves it null when the key is absent.
 */
package inst.savestoryig.igtv;

import com.google.gson.annotations.SerializedName;

/**
 * The node of a caption edge.
 */
public class Node_ {
    @SerializedName("text")
    private String text;

    public String getText() {
        return text;
    }
}
