/*
 * Gson reads cropped_image_version into a Candidate, whose url is the cover picture; the field is
 * null when the key is absent.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

/**
 * The cover of a highlight.
 */
public class CoverMedia {
    @SerializedName("cropped_image_version")
    private Candidate croppedImageVersion;

    public Candidate getCroppedImageVersion() {
        return croppedImageVersion;
    }
}
