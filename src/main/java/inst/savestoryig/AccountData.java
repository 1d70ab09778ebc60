package inst.savestoryig;

/**
 * One row of the accounts table.
 */
public class AccountData {
    private final int dbID;
    private final String uid, name, username, image, sessionid;

    public AccountData(int dbID, String uid, String name, String username, String image, String sessionid) {
        this.dbID = dbID;
        this.uid = uid;
        this.name = name;
        this.username = username;
        this.image = image == null ? "" : image;
        this.sessionid = sessionid;
    }

    public int getDbID() {
        return dbID;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getImage() {
        return image;
    }

    public String getsessionid() {
        return sessionid;
    }
}
