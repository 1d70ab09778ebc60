/*
 * Gson reads each search entry as a Tray, whose user field holds the found user; the other Tray
 * fields stay unset.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of users/search?q=: each entry of "users" holds a "user", as a Tray does.
 */
public class SearchUsers {
    @SerializedName("users")
    private List<Tray> users;

    public List<Tray> getUsers() {
        return users;
    }
}
