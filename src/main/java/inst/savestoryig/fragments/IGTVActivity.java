/*
 * Loads a user's IGTV videos page by page from the graphql endpoint and shows them in a two-column
 * grid through AdapterIgtv. The first request shows the full-screen progress bar and, when it
 * returns any edges, creates the adapter and the scroll listener. Later pages start when the last
 * item scrolls into view while hasNextPage is true. Each of those appends a null placeholder,
 * which the adapter draws as a loading row, and the response removes it before adding the new
 * edges. isLoading tells a first load apart from paging and stops a second page request from
 * starting while one is running. postList is the same list object the adapter reads.
 */
package inst.savestoryig.fragments;

import android.os.Bundle;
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
import inst.savestoryig.igtv.EdgeFelixVideoTimeline;
import inst.savestoryig.igtv.MainResposne;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class IGTVActivity extends AppCompatActivity implements Callback<MainResposne> {

    RecyclerView mRecyclerView;
    ProgressBar progressBar;
    TextView txtNoMedia;
    /**
     * Both come from the intent extras and stay null when the activity is started without extras.
     */
    private String userName, userId;
    AdapterIgtv mAdapter;
    boolean isLoading = false;
    /**
     * Shared by reference with AdapterIgtv; while a page request is running, its last element is
     * the null placeholder.
     */
    private List<Edge> postList = new ArrayList<>();
    boolean hasNextPage = false;
    /**
     * endCursor is sent as "after" on each request and replaced from each successful response's
     * page info, together with hasNextPage.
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
        // GridLayoutManager extends LinearLayoutManager, which is why the cast in the scroll
        // listener succeeds.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        progressBar = findViewById(R.id.progressbar);
        txtNoMedia = findViewById(R.id.txt_nomedia);

        getIgtvList();

        loadAd(); // Facebook ADS
    }

    private void loadAd() { //Facebook ADS

        AdView adView = new AdView(this, getString(R.string.fb_banner_ad), AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        adContainer = findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adContainer.addView(adView);
        // Request an ad
        adView.loadAd();
    }

    private void getIgtvList() {
        // The full-screen spinner is shown only on the first load; later pages show the
        // placeholder row instead.
        if (!isLoading) {
            progressBar.setVisibility(View.VISIBLE);
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", userId);
        // Asks for ten items per page.
        jsonObject.addProperty("first", 10);
        jsonObject.addProperty("after", endCursor);

        Retrofit retrofit = InstaExtraHelper.getHeader(IGTVActivity.this, "https://www.instagram.com/graphql/");

        // With no Retrofit instance the method returns without a request, so neither onResponse
        // nor onFailure runs for this attempt.
        if (retrofit == null) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        ApiSerData apiIn = retrofit.create(ApiSerData.class);
        Call<MainResposne> call = apiIn.loadIGPost("bc78b344a68ed16dd5d7f264681c4c76", jsonObject);
        // The result arrives asynchronously in onResponse or onFailure of this activity, which
        // Retrofit calls on the Android main thread.
        call.enqueue(this);

    }

    @Override
    public void onResponse(Call<MainResposne> call, Response<MainResposne> response) {
        progressBar.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);

        if (isLoading) {
            // The placeholder must be removed before addAll, or the new edges would be placed
            // after the null. For example, ten edges plus null: index 10 is removed, the adapter
            // is told that row 10 is gone, and the next page is appended from index 10.
            postList.remove(postList.size() - 1);
            int scrollPosition = postList.size();
            mAdapter.notifyItemRemoved(scrollPosition);
        }

        try {

            if (response.isSuccessful() && response.body() != null) {
                MainResposne myresponse = response.body();
                // A null anywhere along this chain throws and is handled by the catch block below.
                EdgeFelixVideoTimeline data = myresponse.getData().getUser().getEdgeFelixVideoTimeline();
                postList.addAll(data.getEdges());

                hasNextPage = data.getPageInfo().isHasNextPage();
                endCursor = data.getPageInfo().getEndCursor();
            }

            // Only the first non-empty load creates the adapter and shows the ad container; a
            // paging load just refreshes the existing adapter and clears isLoading.
            if (postList.size() > 0) {
                if (!isLoading) {
                    setList(postList);
                    adContainer.setVisibility(View.VISIBLE);
                } else {
                    mAdapter.notifyDataSetChanged();
                    isLoading = false;
                }
            } else {
                // The empty message is shown only for the first load; an empty later page leaves
                // the grid unchanged.
                if (!isLoading) {
                    txtNoMedia.setText("No IGTV Found");
                    txtNoMedia.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            // On a first load a toast is shown; on a paging load the grid is refreshed and
            // isLoading is cleared, so scrolling can request again.
            if (!isLoading) {
                try {
                    Toast.makeText(IGTVActivity.this, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                    return;
                }
            } else {
                mAdapter.notifyDataSetChanged();
                isLoading = false;
            }
        }
    }

    @Override
    public void onFailure(Call<MainResposne> call, Throwable t) {

        t.printStackTrace();

        try {
            if (!isLoading) {
                mRecyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(IGTVActivity.this, "Something went wrong, please try again later", Toast.LENGTH_SHORT).show();
            } else {
                // A failed load-more still removes the placeholder so no loading row is left at
                // the end, and clears isLoading so a later scroll can page again.
                postList.remove(postList.size() - 1);
                int scrollPosition = postList.size();
                mAdapter.notifyItemRemoved(scrollPosition);
                isLoading = false;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Called from onResponse on the first non-empty load; it wraps the shared list and attaches
     * the scroll listener that drives paging.
     */
    public void setList(List<Edge> postLst) {
        mAdapter = new AdapterIgtv(IGTVActivity.this, postLst, userName, "igtv");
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

                if (hasNextPage) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Paging starts when the last visible position equals the last index. For
                    // example, with ten items, position 9 becoming visible starts the next page.
                    // isLoading is set before loadMore so that further scroll events do not start
                    // a second request.
                    if (!isLoading && linearLayoutManager != null && linearLayoutManager.findLastVisibleItemPosition() == postList.size() - 1) {
                        isLoading = true;
                        loadMore();
                    }
                }
            }
        });
    }

    private void loadMore() {
        // The null entry becomes the loading row. Its insert notification is posted to the view's
        // queue because RecyclerView rejects adapter updates made inside a scroll callback.
        postList.add(null);
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemInserted(postList.size() - 1);
            }
        });

        getIgtvList();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves the same as the back button.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {
            // Applies the right_in/right_out animation to the return transition after the activity
            // closes.
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } catch (Exception e) {
            return;
        }
    }
}
