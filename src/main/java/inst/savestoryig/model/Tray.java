/*
 * Gson fills id, title, user and coverMedia from whichever answer the entry came in. A followed
 * user or a search result sets user, while a highlight sets title and coverMedia, and any absent
 * key leaves its field null.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a tray: a followed user with stories (reels_tray), a highlight (highlights_tray,
 * with id "highlight:<n>", title and cover) or a search result. fav and dbID are the favourite mark
 * and its fav row id, set by the app.
 */
public class Tray {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("user")
    private User user;
    @SerializedName("cover_media")
    private CoverMedia coverMedia;
    /**
     * Because these fields are transient, Gson skips them, so they are false and 0 after parsing
     * until the app sets them.
     */
    private transient boolean fav;
    private transient long dbID;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public User getUser() {
        return user;
    }

    public CoverMedia getCoverMedia() {
        return coverMedia;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public long getDbID() {
        return dbID;
    }

    public void setDbID(long dbID) {
        this.dbID = dbID;
    }
}
