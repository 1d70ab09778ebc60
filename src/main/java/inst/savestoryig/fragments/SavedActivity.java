/*
 * Lists the files the app has saved in its own folder under the public Download directory, newest
 * first, in a three-column grid. An AsyncTask clears the static imageList, scans the folder on a
 * background thread into a new list, and then, on the main thread, shows either a "No Downloads"
 * message or the ad banner before attaching AdapterSaved. onResume refreshes the adapter so that
 * changes to the shared static list show up when the screen comes back. The banner is created in
 * onCreate and destroyed in onDestroy.
 */
package inst.savestoryig.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import inst.savestoryig.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SavedActivity extends AppCompatActivity {
    RecyclerView mRecyclerView;
    TextView txtNoMedia;
    ProgressBar progressBar;
    AdapterSaved mAdapter;
    /**
     * Static and public, so every instance and other classes share it. Each scan replaces it with
     * a new list rather than filling it in place.
     */
    public static ArrayList<String> imageList = new ArrayList<>();
    /**
     * Holds the extensions that are accepted, compared in lower case. mp4 is included along with
     * the image types.
     */
    public static final List<String> FILE_EXTN_PHOTO = Arrays.asList(new String[]{
            "jpg", "mp4", "jpeg", "png"});
    LinearLayout adContainer;
    /**
     * Kept as a field so that onDestroy can destroy the same banner.
     */
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Downloads");

        mRecyclerView = findViewById(R.id.recycler_view_igtvpost);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        progressBar = findViewById(R.id.progressbar);
        txtNoMedia = findViewById(R.id.txt_nomedia);
        adContainer = findViewById(R.id.banner_container);
        // The scan runs before the ad loads, and the banner stays hidden until the scan finds at
        // least one file.
        loadDownloads();
        loadAd();
    }

    private void loadAd() {
        adView = new AdView(this, getString(R.string.fb_banner_ad), AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);
        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    private void loadDownloads() {
        FetchDownloads fetchDownloads = new FetchDownloads();
        fetchDownloads.execute();
    }

    private class FetchDownloads extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The old list is cleared in place, so an adapter still holding it sees it empty until
            // the new list arrives.
            if (imageList.size() > 0) {
                imageList.clear();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // If the scan throws, imageList stays the cleared list, so onPostExecute shows "No
                // Downloads".
                imageList = fetchSavedFiles();
            } catch (Exception ignored) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (imageList.size() == 0) {
                txtNoMedia.setVisibility(View.VISIBLE);
                txtNoMedia.setText("No Downloads");
            } else {
                adContainer.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
            // A new adapter is built over the list just fetched, because imageList is now a
            // different object from the one any earlier adapter held.
            mAdapter = new AdapterSaved(SavedActivity.this, imageList);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAdapter stays null until the first scan finishes, so a resume that comes before that
        // does nothing.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            if (imageList.size() == 0) {
                txtNoMedia.setVisibility(View.VISIBLE);
                txtNoMedia.setText("No Downloads");
            }
        }
    }

    public ArrayList<String> fetchSavedFiles() {
        ArrayList<String> temp = new ArrayList<>();
        // The folder is the app's name inside the public Download directory of external storage.
        File directory = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(R.string.app_name));
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            // Newest files first
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(final File object1, final File object2) {
                    // Example: lastModified values of 200 and 100 give -1, so the file changed at
                    // 200 sorts first.
                    return (object1.lastModified() > object2.lastModified()) ? -1 : (object1.lastModified() < object2.lastModified()) ? 1 : 0;
                }
            });
            if (files.length > 0) {
                // Sorting happens before filtering, so the kept paths stay in newest-first order.
                for (File file : files) {
                    String path = file.getAbsolutePath();
                    if (isFileProper(path)) {
                        temp.add(path);
                    }
                }
            } else {
                Log.d("No images", "Error");

            }
        }
        return temp;
    }

    private boolean isFileProper(String path) {
        // Example: "/x/photo.JPG" gives "JPG", which lowercases to "jpg" and matches. A path with
        // no dot yields the whole path, which matches no extension.
        String ext = path.substring(path.lastIndexOf(".") + 1, path.length());
        if (FILE_EXTN_PHOTO.contains(ext.toLowerCase(Locale.getDefault()))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            this.onBackPressed();
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } catch (Exception ignored) {
        }
    }
}
