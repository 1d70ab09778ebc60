/*
 * Gson maps the top-level data key onto Data, the entry point for reading the rest of the answer.
 */
package inst.savestoryig.igtv;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of graphql/query for a user's posts or IGTV videos.
 */
public class MainResposne {
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }
}
