/*
 * Gson fills url with the address of one video rendition.
 */
package inst.savestoryig.igtv;

import com.google.gson.annotations.SerializedName;

public class VideoVersion {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
