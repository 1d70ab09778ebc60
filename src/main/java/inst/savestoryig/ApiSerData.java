/*
 * Declares the Retrofit calls that fetch profile info, stories, the reels tray, highlights, IGTV
 * media, posts and user search, each parsed into its own model type. Relative paths resolve
 * against the base URL of whichever Retrofit instance builds this interface. loadUserMedia instead
 * takes a full URL at call time.
 */
package inst.savestoryig;

import com.google.gson.JsonObject;

import inst.savestoryig.igtv.IgtvMedia;
import inst.savestoryig.igtv.MainResposne;
import inst.savestoryig.model.ItemMain;
import inst.savestoryig.model.ModelTray;
import inst.savestoryig.model.ModelUser;
import inst.savestoryig.model.Reels;
import inst.savestoryig.model.ResponseModel;
import inst.savestoryig.model.SearchUsers;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiSerData {


    @GET("info/")
    Call<ModelUser> loadDp();

    @GET("reel_media/")
    Call<ItemMain> loadStory();

    @GET("reels_tray/")
    Call<ModelTray> loadUserList();

    @GET("reels_media?")
    Call<Reels> loadHighList(@Query("user_ids") String user_ids);

    @GET("highlights_tray")
    Call<ModelTray> loadHighlights();

    @GET("info/")
    Call<IgtvMedia> loadMedia();

    @GET("query")
    Call<MainResposne> loadIGPost(@Query("query_hash") String query_hash, @Query("variables") JsonObject variables);

    @GET("search?")
    Call<SearchUsers> loadSearchList(@Query("q") String q);

    @GET()
    Call<ResponseModel> loadUserMedia(@Url String url);
}
