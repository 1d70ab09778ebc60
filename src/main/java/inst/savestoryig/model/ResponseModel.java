/*
 * This is the top of the post answer: the post itself lies at graphql and then shortcode_media.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of a post link with ?__a=1.
 */
public class ResponseModel {
    @SerializedName("graphql")
    private Graphql graphql;

    public Graphql getGraphql() {
        return graphql;
    }
}
