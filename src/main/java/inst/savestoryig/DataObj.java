/*
 * A mutable holder for one user entry (ids, names, image, a seen counter and a favourite flag),
 * with a getter and setter for each.
 */
package inst.savestoryig;

public class DataObj {
    private String mName, mUserid, mUsername, mImage;
    int seen;
    /**
     * Kept as a long, while the full constructor takes an int id that is widened when it is
     * assigned.
     */
    long dbID;
    /**
     * Stays false unless the full constructor or setFav sets it.
     */
    private boolean fav = false;

    public DataObj(int id, String uid, String name, String username, String img, boolean fav) {

        this.dbID = id;
        this.mUserid = uid;
        this.mName = name;
        this.mUsername = username;
        this.mImage = img;
        this.fav = fav;
    }

    /**
     * Leaves the strings null, seen and dbID at zero and fav false until the setters fill them.
     */
    public DataObj() {

    }

    public long getDbID() {
        return dbID;
    }

    public void setDbID(long dbID) {
        this.dbID = dbID;
    }

    public int getSeen() {
        return seen;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public String getUserid() {
        return mUserid;
    }

    public void setUserid(String userid) {
        this.mUserid = userid;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }


    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }


    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

}
