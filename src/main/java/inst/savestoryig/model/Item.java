package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One story item. video_versions is absent (null) for pictures. checked is the selection flag of
 * the story grid and is not part of the JSON.
 */
public class Item implements Parcelable {
    @SerializedName("id")
    private String id;
    @SerializedName("taken_at")
    private long takenAt;
    @SerializedName("image_versions2")
    private ImageVersions2 imageVersions2;
    @SerializedName("video_versions")
    private List<VideoVersion> videoVersions;
    private transient boolean checked;

    public String getId() {
        return id;
    }

    public long getTakenAt() {
        return takenAt;
    }

    public ImageVersions2 getImageVersions2() {
        return imageVersions2;
    }

    public List<VideoVersion> getVideoVersions() {
        return videoVersions;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    protected Item(Parcel in) {
        id = in.readString();
        takenAt = in.readLong();
        imageVersions2 = in.readParcelable(ImageVersions2.class.getClassLoader());
        videoVersions = in.readByte() == 1 ? in.createTypedArrayList(VideoVersion.CREATOR) : null;
        checked = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(takenAt);
        dest.writeParcelable(imageVersions2, flags);
        dest.writeByte((byte) (videoVersions != null ? 1 : 0));
        if (videoVersions != null) dest.writeTypedList(videoVersions);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
