package inst.savestoryig.igtv;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The children of a multi-item post.
 */
public class Children {
    @SerializedName("edges")
    private ArrayList<Edge> edges;

    public ArrayList<Edge> getEdges() {
        return edges;
    }
}
