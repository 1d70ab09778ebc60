/*
 * Because this class extends Node, the linked post has the same picture and video fields as each
 * of its children, plus the owner, caption and children that only the top post carries.
 * edgeSidecarToChildren stays null when the answer has no edge_sidecar_to_children. The caption
 * reuses the IGTV caption classes: its edges, then each node, then the node's text.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

import inst.savestoryig.igtv.EdgeMediaToCaption;

/**
 * The post behind a link: its owner, caption and, for a multi-item post, its children.
 */
public class ShortcodeMedia extends Node {
    @SerializedName("owner")
    private User owner;
    @SerializedName("edge_sidecar_to_children")
    private EdgeSidecarToChildren edgeSidecarToChildren;
    @SerializedName("edge_media_to_caption")
    private EdgeMediaToCaption edgeMediaToCaption;

    public User getOwner() {
        return owner;
    }

    public EdgeSidecarToChildren getEdgeSidecarToChildren() {
        return edgeSidecarToChildren;
    }

    public EdgeMediaToCaption getEdgeMediaToCaption() {
        return edgeMediaToCaption;
    }
}
