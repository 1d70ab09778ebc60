/*
 * A story item that Gson reads from the API and that Android passes between screens as a
 * Parcelable. Parcelling writes the whole item as one Gson JSON string and then a single byte for
 * checked, which Gson skips because the field is transient. createFromParcel reads the same two
 * values in the same order to rebuild the item. A picture item leaves videoVersions null.
 */
package inst.savestoryig.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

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
    /**
     * Because the field is transient, Gson neither writes nor reads it, so the selection travels
     * as the separate byte instead.
     */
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

    /**
     * Travels to the viewers as its JSON, with the checked flag beside it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string must go first and the byte second, because createFromParcel reads them in
        // that order and a swap would misread the parcel.
        dest.writeString(new Gson().toJson(this));
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            Item item = new Gson().fromJson(in.readString(), Item.class);
            // Only byte 1 restores checked as true; 0 gives false.
            item.checked = in.readByte() == 1;
            return item;
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
