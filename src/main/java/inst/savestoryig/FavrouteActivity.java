/*
 * Shows the current user's favourite entries from the local database as a list. onCreate wires the
 * views, makes sure the database exists, and then starts a background task. That task reads the
 * rows saved under the stored user id into arrayList. On the UI thread it switches the empty-state
 * label, loads an ad only when rows were found, and hands the list to FavouriteAdapter together
 * with removedId and the preview views. Back navigation either hides the preview or returns
 * removedId to the caller as the "ids" extra.
 */
package inst.savestoryig;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import inst.savestoryig.textview.CustomTextview;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FavrouteActivity extends AppCompatActivity {

    RecyclerView mRecyclerView;
    TextView mTxtUsername;
    ImageView mImgUser;
    ArrayList<DataObj> arrayList;
    DBHelper dbHelper;
    DataObj bookmarkItems;
    RelativeLayout viewLinear;
    CustomTextview txtNoFav;
    /**
     * The same list object is handed to the adapter and later returned in onBackPressed, so any
     * ids added to it while the screen is open reach the calling screen.
     */
    ArrayList<String> removedId = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("Favourite");
        }
        txtNoFav = findViewById(R.id.no_fav);
        mRecyclerView = findViewById(R.id.userList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mTxtUsername = findViewById(R.id.txt_username);
        mImgUser = findViewById(R.id.img_user_profile);
        viewLinear = findViewById(R.id.activity_main);
        arrayList = new ArrayList<>();
        dbHelper = DBHelper.getInstance(this);


        // A failure here is only printed, so loadUserList still runs against whatever database the
        // helper already has.
        try {
            dbHelper.createDataBase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadUserList();
    }

    /**
     * Called only from onPostExecute when at least one favourite was loaded, so an empty list
     * never requests an ad.
     */
    private void loadAdFav() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = findViewById(R.id.admob_adview_home);
        mAdView.loadAd(adRequest);
    }


    /**
     * doInBackground appends rows to the activity's arrayList, and onPostExecute reads that list
     * on the UI thread only after the background step has returned.
     */
    public class BookmarktData extends AsyncTask<String, String, Boolean> {

        private WeakReference<Activity> mWeakContext;

        BookmarktData(WeakReference<Activity> weakContext) {
            this.mWeakContext = weakContext;
        }

        @Override
        protected Boolean doInBackground(String... params) {

            // The stored "userid" preference is compared with the status column, so only rows
            // saved under that value are listed.
            String value = ExtraHelper.getStringPref(FavrouteActivity.this, "userid");

            Cursor cursor = dbHelper.getData("select * from fav where status = " + value);

            // A null or empty cursor leaves arrayList empty. The task still returns true, and
            // onPostExecute never checks the result.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Reads exactly getCount rows, starting at moveToFirst and advancing once per
                // pass. Every item is built with true as its last constructor argument.
                for (int i = 0; i < cursor.getCount(); i++) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String username = cursor.getString(cursor.getColumnIndex("username"));
                    String dp = cursor.getString(cursor.getColumnIndex("dp"));

                    bookmarkItems = new DataObj(id, uid, name, username, dp, true);
                    arrayList.add(bookmarkItems);
                    cursor.moveToNext();
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (arrayList.size() > 0) {
                txtNoFav.setVisibility(View.GONE);
                loadAdFav();
            } else {
                txtNoFav.setVisibility(View.VISIBLE);
            }

            // A new adapter is built on each load. It shares the activity's list, database helper,
            // removal list and preview views, so changes it makes are visible to the activity.
            RecyclerView.Adapter mAdapter = new FavouriteAdapter(mWeakContext.get(), arrayList, dbHelper, removedId, mImgUser, viewLinear, mTxtUsername);

            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void loadUserList() {
        BookmarktData bookmarktData = new BookmarktData(new WeakReference<>(this));
        bookmarktData.execute();
    }



    /**
     * While mImgUser is on screen, back only hides viewLinear. Otherwise the activity finishes
     * with RESULT_OK and removedId under "ids".
     */
    @Override
    public void onBackPressed() {
        if (mImgUser.isShown()) {
            viewLinear.setVisibility(View.GONE);

        } else {

            Intent intent = new Intent();
            intent.putStringArrayListExtra("ids", removedId);
            setResult(RESULT_OK, intent);
            finish();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home button enabled in onCreate takes the same path as the back key,
            // including closing the preview first.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
