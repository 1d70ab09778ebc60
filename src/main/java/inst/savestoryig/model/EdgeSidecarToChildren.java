/*
 * Gson fills edges from edge_sidecar_to_children, and each Edge's node is one child, with its own
 * picture or video fields.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The children of a multi-item post.
 */
public class EdgeSidecarToChildren {
    @SerializedName("edges")
    private List<Edge> edges;

    public List<Edge> getEdges() {
        return edges;
    }
}
