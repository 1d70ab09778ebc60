/*
 * Gson fills node from one entry of a multi-item post's children edges.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

/**
 * One child of a multi-item post.
 */
public class Edge {
    @SerializedName("node")
    private Node node;

    public Node getNode() {
        return node;
    }
}
