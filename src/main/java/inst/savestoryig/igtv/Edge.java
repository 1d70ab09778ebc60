package inst.savestoryig.igtv;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * One post, IGTV video or child of a graphql page. It travels to the viewers in an intent as its
 * JSON.
 */
public class Edge implements Parcelable {
    @SerializedName("node")
    private Node node;

    public Node getNode() {
        return node;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Edge> CREATOR = new Creator<Edge>() {
        @Override
        public Edge createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Edge.class);
        }

        @Override
        public Edge[] newArray(int size) {
            return new Edge[size];
        }
    };
}
