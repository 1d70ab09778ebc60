/*
 * Lists a user's posts in a three-column grid, fetching them a page at a time from a GraphQL
 * endpoint and adding each page to postList. getPostList sends the user id, a page size of 18 and
 * the current endCursor, and the activity itself receives the result as the Retrofit callback. The
 * isLoading flag tells the first fetch apart from later pages. The first fetch builds the adapter
 * through setList and installs the scroll listener. A later page is started by loadMore, which
 * first appends a null footer that the callbacks remove before adding the results. hasNextPage and
 * endCursor come from each response's page info and decide whether reaching the last item asks for
 * more, and from where.
 */
package inst.savestoryig.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.gson.JsonObject;

import inst.savestoryig.ApiSerData;
import inst.savestoryig.InstaExtraHelper;
import inst.savestoryig.R;
import inst.savestoryig.igtv.Edge;
import inst.savestoryig.igtv.EdgeOwnerToTimelineMedia;
import inst.savestoryig.igtv.MainResposne;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Because the activity is its own Callback, enqueue(this) sends both outcomes of every page
 * request to onResponse or onFailure below.
 */
public class PostActivity extends AppCompatActivity implements Callback<MainResposne> {
    RecyclerView mRecyclerView;
    TextView txtNoMedia;
    ProgressBar progressBar;
    AdapterPost mAdapter;
    /**
     * Both come from the intent extras. userId is sent as the "id" variable of each request, and
     * userName becomes the title and is passed to the adapter.
     */
    private String userName, userId;
    /**
     * True while a follow-up page is in flight. The scroll listener checks it so that only one
     * page request runs at a time.
     */
    boolean isLoading = false;
    /**
     * setList hands this same list to AdapterPost, so items added here appear once the adapter is
     * notified.
     */
    private List<Edge> postList = new ArrayList<>();
    boolean hasNextPage = false;
    /**
     * Empty for the first request, then replaced by the end cursor of each successful response.
     */
    String endCursor = "";
    LinearLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userName = bundle.getString("username");
            userId = bundle.getString("userid");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(userName);

        mRecyclerView = findViewById(R.id.recycler_view_igtvpost);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        progressBar = findViewById(R.id.progressbar);
        txtNoMedia = findViewById(R.id.txt_nomedia);
        // The fetch starts before the ad loads. The ad container is only made visible in
        // onResponse once posts exist.
        getPostList();
        loadAd();
    }

    private void loadAd() {
        AdView adView = new AdView(this, getString(R.string.fb_banner_ad), AdSize.BANNER_HEIGHT_50);
        adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    private void getPostList() {
        // For later pages the footer item shows progress, so the full-screen progress bar appears
        // only on the first fetch.
        if (!isLoading) {
            progressBar.setVisibility(View.VISIBLE);
        }
        JsonObject postHash = new JsonObject();
        postHash.addProperty("id", userId);
        // A page of 18 fills six rows of the three-column grid.
        postHash.addProperty("first", 18);
        postHash.addProperty("after", endCursor);
        Retrofit retrofitIGHead = InstaExtraHelper.getHeader(this, "https://www.instagram.com/graphql/");
        // When no Retrofit instance is available, the spinner is hidden and no request is made, so
        // neither callback runs.
        if (retrofitIGHead == null) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        ApiSerData igAPI = retrofitIGHead.create(ApiSerData.class);
        Call<MainResposne> igResponse = igAPI.loadIGPost("e769aa130647d2354c40ea6a439bfc08", postHash);
        // Retrofit runs the call in the background and, on Android, delivers onResponse or
        // onFailure on the main thread, where touching views is allowed.
        igResponse.enqueue(this);
    }

    @Override
    public void onResponse(Call<MainResposne> call, Response<MainResposne> response) {
        progressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Example: 18 posts plus the footer make 19 items. Removing the last one leaves 18, so
        // position 18 is the footer's old index passed to notifyItemRemoved.
        if (isLoading) {
            // Drop the loading footer added by loadMore()
            postList.remove(postList.size() - 1);
            int scrollPosition = postList.size();
            mAdapter.notifyItemRemoved(scrollPosition);
        }
        try {
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    // Any null in this chain of getters throws and is handled by the catch below,
                    // like any other parse problem.
                    EdgeOwnerToTimelineMedia model = response.body().getData().getUser().getEdgeOwnerToTimelineMedia();
                    postList.addAll(model.getEdges());
                    // Once this is false, the scroll listener stops asking for pages.
                    hasNextPage = model.getPageInfo().isHasNextPage();
                    endCursor = model.getPageInfo().getEndCursor();
                }
            }
            if (postList.size() > 0) {
                // The first successful page builds the adapter, while later pages only refresh the
                // adapter that already holds postList.
                if (!isLoading) {
                    setList(postList);
                    adContainer.setVisibility(View.VISIBLE);
                } else {
                    mAdapter.notifyDataSetChanged();
                    isLoading = false;
                }
            } else {
                if (!isLoading) {
                    txtNoMedia.setText("No Post Found");
                    txtNoMedia.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // A failed first fetch shows a toast. During paging, the flag is cleared instead so
            // that a later scroll can try again.
            if (!isLoading) {
                try {
                    Toast.makeText(PostActivity.this, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            } else {
                mAdapter.notifyDataSetChanged();
                isLoading = false;
            }
        }
    }

    @Override
    public void onFailure(Call<MainResposne> call, Throwable t) {
        // Concatenating with an empty string logs the throwable's toString text.
        Log.e("onFailure", "" + t);
        t.printStackTrace();
        try {
            if (!isLoading) {
                mRecyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(PostActivity.this, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
            } else {
                // A failed page fetch still removes the null footer that loadMore() appended, and
                // clears isLoading so a later scroll can page again.
                postList.remove(postList.size() - 1);
                int scrollPosition = postList.size();
                mAdapter.notifyItemRemoved(scrollPosition);
                isLoading = false;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Besides attaching the adapter, this clears isLoading and registers the scroll listener.
     * onResponse calls it only for the first non-empty result.
     */
    public void setList(final List<Edge> edges) {
        mAdapter = new AdapterPost(PostActivity.this, edges, userName, "post");
        mRecyclerView.setAdapter(mAdapter);
        isLoading = false;
        initLoadMore();
    }

    private void initLoadMore() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 18 posts loaded, a last visible position of 17 equals size minus
                // one and triggers the next page.
                if (hasNextPage) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (!isLoading) {
                        // The cast holds because GridLayoutManager extends LinearLayoutManager.
                        if (null != layoutManager && layoutManager.findLastVisibleItemPosition() == postList.size() - 1) {
                            isLoading = true;
                            loadMore();
                        }
                    }
                }
            }
        });
    }

    private void loadMore() {
        // A null entry is shown as the loading footer
        postList.add(null);
        // The insert notice is posted for later because RecyclerView rejects adapter changes made
        // from inside a scroll callback, which is where loadMore is called.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemInserted(postList.size() - 1);
            }
        });
        // isLoading is already true here, so getPostList skips the full-screen progress bar.
        getPostList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Only the up arrow is handled here; every other item goes to the default handling.
        if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            onBackPressed();
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // The custom slide animation replaces the default one for leaving the screen. Any
        // exception from it is ignored so that going back still completes.
        super.onBackPressed();
        try {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } catch (Exception ignored) {
        }
    }
}
