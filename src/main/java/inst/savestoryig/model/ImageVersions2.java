package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The picture renditions of a story item, largest first.
 */
public class ImageVersions2 implements Parcelable {
    @SerializedName("candidates")
    private List<Candidate> candidates;

    public List<Candidate> getCandidates() {
        return candidates;
    }

    protected ImageVersions2(Parcel in) {
        candidates = in.createTypedArrayList(Candidate.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(candidates);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageVersions2> CREATOR = new Creator<ImageVersions2>() {
        @Override
        public ImageVersions2 createFromParcel(Parcel in) {
            return new ImageVersions2(in);
        }

        @Override
        public ImageVersions2[] newArray(int size) {
            return new ImageVersions2[size];
        }
    };
}
