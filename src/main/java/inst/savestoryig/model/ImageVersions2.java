/*
 * Gson fills candidates from image_versions2, and each Candidate's url is one rendition; an absent
 * key leaves the list null.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The picture renditions of a story item, largest first.
 */
public class ImageVersions2 {
    @SerializedName("candidates")
    private List<Candidate> candidates;

    public List<Candidate> getCandidates() {
        return candidates;
    }
}
