/*
 * Gson fills url with the address of one story video rendition.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

/**
 * One video rendition of a story item.
 */
public class VideoVersion {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
