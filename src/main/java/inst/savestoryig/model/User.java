/*
 * Gson fills each field from the key of the same name and leaves null any key the answer lacks;
 * which keys appear depends on the answer the user came from. The larger picture is nested, at
 * getHdProfilePicUrlInfo().getUrl(), beside the plain profilePicUrl.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

/**
 * An Instagram user as the API returns it (users/{pk}/info/, reels tray, search, post owner).
 */
public class User {
    @SerializedName("pk")
    private String pk;
    @SerializedName("username")
    private String username;
    @SerializedName("full_name")
    private String fullName;
    @SerializedName("profile_pic_url")
    private String profilePicUrl;
    @SerializedName("profile_pic_id")
    private String profilePicId;
    @SerializedName("hd_profile_pic_url_info")
    private Candidate hdProfilePicUrlInfo;

    public String getPk() {
        return pk;
    }

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return fullName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getProfile_pic_id() {
        return profilePicId;
    }

    public Candidate getHdProfilePicUrlInfo() {
        return hdProfilePicUrlInfo;
    }
}
