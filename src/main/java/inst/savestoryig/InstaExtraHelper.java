package inst.savestoryig;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import inst.savestoryig.model.ModelUser;
import inst.savestoryig.model.User;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The signed-in session (ds_user_id and sessionid) and the Retrofit instances that send it.
 */
public class InstaExtraHelper {
    public static final String BASEURL = "https://i.instagram.com/api/v1/";
    private static final String USER_AGENT = "Instagram 128.0.0.19.128 (Linux; Android 8.0; ANE-LX1 Build/HUAWEIANE-LX1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.109 Mobile Safari/537.36";

    private static String ds_user_id = "";
    private static String sessionId = "";

    public static String getDs_userId() {
        return ds_user_id;
    }

    public static void setDs_user_id(String id) {
        ds_user_id = id;
    }

    public static String getSessionid() {
        return sessionId;
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }

    /**
     * A Retrofit for baseUrl (which ends in "/") whose requests carry the session cookie and a
     * mobile user agent, and whose callbacks run on the main thread. Null when no base can be made
     * from baseUrl.
     */
    public static Retrofit getHeader(Context context, String baseUrl) {
        try {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request().newBuilder()
                        .header("Cookie", "ds_user_id=" + ds_user_id + "; sessionid=" + sessionId + ";")
                        .header("User-Agent", USER_AGENT)
                        .build();
                return chain.proceed(request);
            }).build();
            Handler mainThread = new Handler(Looper.getMainLooper());
            return new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .callbackExecutor(mainThread::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * getHeader with the scheme and host of a post link as its base.
     */
    public static Retrofit getHeaderForMedia(Context context, String link) {
        Uri uri = Uri.parse(link == null ? "" : link);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return null;
        }
        return getHeader(context, uri.getScheme() + "://" + uri.getHost() + "/");
    }

    /**
     * The value of name in a "a=b; c=d" cookie string, or null when it is missing or empty.
     */
    static String cookieValue(String cookie, String name) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name) && !pair[1].trim().isEmpty()) {
                return pair[1].trim();
            }
        }
        return null;
    }

    /**
     * Takes the session out of a signed-in cookie: stores it, keeps the account row for it (a new
     * one, or the one already holding that uid), then fills the row's name, username and picture
     * from users/{id}/info/.
     */
    public static void extractsetcookifb(String cookie, Activity activity) {
        final String uid = cookieValue(cookie, "ds_user_id");
        String session = cookieValue(cookie, "sessionid");
        final Context context = activity.getApplicationContext();
        ExtraHelper.setStringPref(context, uid, "userid");
        ExtraHelper.setStringPref(context, session, "sessionid");
        setDs_user_id(uid);
        setSessionId(session);

        final DBHelper dbHelper = DBHelper.getInstance(context);
        try {
            dbHelper.createDataBase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("sessionid", session);
        int dbID;
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select id from accounts where uid = ?", new String[]{uid});
        if (cursor.moveToFirst()) {
            dbID = cursor.getInt(0);
            dbHelper.updateAccounts(values, dbID);
        } else {
            values.put("dp", "");
            dbID = (int) dbHelper.insertDataAccounts(values);
        }
        cursor.close();

        final int rowId = dbID;
        Retrofit retrofit = getHeader(context, BASEURL + "users/" + uid + "/");
        retrofit.create(ApiSerData.class).loadDp().enqueue(new Callback<ModelUser>() {
            @Override
            public void onResponse(Call<ModelUser> call, Response<ModelUser> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getUser() != null) {
                    User user = response.body().getUser();
                    ContentValues info = new ContentValues();
                    info.put("name", user.getFullName());
                    info.put("username", user.getUsername());
                    info.put("dp", user.getProfilePicUrl());
                    dbHelper.updateAccounts(info, rowId);
                }
            }

            @Override
            public void onFailure(Call<ModelUser> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
