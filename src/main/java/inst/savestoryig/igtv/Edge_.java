/*
 * Gson fills node from one entry of a caption's edges, and its text is in Node_.
 */
package inst.savestoryig.igtv;

import com.google.gson.annotations.SerializedName;

/**
 * One caption edge.
 */
public class Edge_ {
    @SerializedName("node")
    private Node_ node;

    public Node_ getNode() {
        return node;
    }
}
