package inst.savestoryig.igtv;

import com.google.gson.annotations.SerializedName;

/**
 * One page of a user's IGTV videos.
 */
public class EdgeFelixVideoTimeline extends EdgeOwnerToTimelineMedia {
}
