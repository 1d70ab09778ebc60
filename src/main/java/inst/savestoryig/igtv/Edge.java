package inst.savestoryig.igtv;

import com.google.gson.annotations.SerializedName;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One post, IGTV video or child of a graphql page. It travels to the viewers in an intent with the
 * fields they read: id, video flag, video url, picture url and thumbnail.
 */
public class Edge implements Parcelable {
    @SerializedName("node")
    private Node node;

    public Node getNode() {
        return node;
    }

    protected Edge(Parcel in) {
        node = new Node();
        node.id = in.readString();
        node.isVideo = in.readByte() == 1;
        node.videoUrl = in.readString();
        node.displayUrl = in.readString();
        node.thumbnailSrc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(node.id);
        dest.writeByte((byte) (node.getIsVideo() ? 1 : 0));
        dest.writeString(node.videoUrl);
        dest.writeString(node.displayUrl);
        dest.writeString(node.thumbnailSrc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Edge> CREATOR = new Creator<Edge>() {
        @Override
        public Edge createFromParcel(Parcel in) {
            return new Edge(in);
        }

        @Override
        public Edge[] newArray(int size) {
            return new Edge[size];
        }
    };
}
