package inst.savestoryig.igtv;

/**
 * One page of a user's IGTV videos.
 */
public class EdgeFelixVideoTimeline extends EdgeOwnerToTimelineMedia {
}
