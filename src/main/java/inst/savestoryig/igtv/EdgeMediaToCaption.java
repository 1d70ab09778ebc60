/*
 * Gson fills edges from a caption's edges array, and each Edge_ holds one caption node.
 */
package inst.savestoryig.igtv;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EdgeMediaToCaption {
    @SerializedName("edges")
    private List<Edge_> edges;

    public List<Edge_> getEdges() {
        return edges;
    }
}
