/*
 * Gson maps the user key of the answer onto User.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of users/{pk}/info/.
 */
public class ModelUser {
    @SerializedName("user")
    private User user;

    public User getUser() {
        return user;
    }
}
