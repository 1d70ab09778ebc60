/*
 * Gson maps shortcode_media, found under graphql, onto the ShortcodeMedia that describes the
 * linked post.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

public class Graphql {
    @SerializedName("shortcode_media")
    private ShortcodeMedia shortcodeMedia;

    public ShortcodeMedia getShortcodeMedia() {
        return shortcodeMedia;
    }
}
