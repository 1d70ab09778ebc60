package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video rendition of a story item.
 */
public class VideoVersion implements Parcelable {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    protected VideoVersion(Parcel in) {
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

    public static final Creator<VideoVersion> CREATOR = new Creator<VideoVersion>() {
        @Override
        public VideoVersion createFromParcel(Parcel in) {
            return new VideoVersion(in);
        }

        @Override
        public VideoVersion[] newArray(int size) {
            return new VideoVersion[size];
        }
    };
}
