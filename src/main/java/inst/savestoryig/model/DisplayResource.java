/*
 * Gson fills src with the address of one picture rendition from display_resources.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

/**
 * One rendition of a post picture, smallest first.
 */
public class DisplayResource {
    @SerializedName("src")
    private String src;

    public String getSrc() {
        return src;
    }
}
