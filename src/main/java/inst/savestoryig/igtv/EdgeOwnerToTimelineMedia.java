/*
 * Gson reads one page of timeline media: the edges of this page and the page_info that tells
 * whether another page follows and from which cursor. EdgeFelixVideoTimeline extends it, so IGTV
 * pages are read in the same shape.
 */
package inst.savestoryig.igtv;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of a user's posts.
 */
public class EdgeOwnerToTimelineMedia {
    @SerializedName("edges")
    private ArrayList<Edge> edges;
    @SerializedName("page_info")
    private PageInfo pageInfo;

    public ArrayList<Edge> getEdges() {
        return edges;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }
}
