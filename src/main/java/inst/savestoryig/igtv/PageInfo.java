/*
 * Gson reads has_next_page and end_cursor; when another page follows, end_cursor is the cursor
 * that asks for it.
 */
package inst.savestoryig.igtv;

import com.google.gson.annotations.SerializedName;

public class PageInfo {
    @SerializedName("has_next_page")
    private boolean hasNextPage;
    @SerializedName("end_cursor")
    private String endCursor;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public String getEndCursor() {
        return endCursor;
    }
}
