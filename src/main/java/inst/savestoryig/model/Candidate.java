package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture rendition (image_versions2.candidates, hd_profile_pic_url_info, cropped_image_version).
 */
public class Candidate implements Parcelable {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    protected Candidate(Parcel in) {
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Candidate> CREATOR = new Creator<Candidate>() {
        @Override
        public Candidate createFromParcel(Parcel in) {
            return new Candidate(in);
        }

        @Override
        public Candidate[] newArray(int size) {
            return new Candidate[size];
        }
    };
}
