/*
 * Gson fills url from one picture rendition, and the same shape serves story pictures, HD profile
 * pictures and highlight covers.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

/**
 * One picture rendition (image_versions2.candidates, hd_profile_pic_url_info, cropped_image_version).
 */
public class Candidate {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
