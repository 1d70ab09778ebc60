/*
 * Lists the accounts stored in the local SQLite database and offers to add one through
 * LoginActivity. onCreate first prepares the database file with createDataBase. An AsyncTask then
 * reads every accounts row off the main thread into arrayList. Back on the main thread it attaches
 * an AccountInstAdapter over that same list. The ad banner loads separately, once the list load
 * has been started.
 */
package inst.savestoryig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AccountsActivity extends AppCompatActivity {

    /**
     * Set in onCreate to the newest instance so other classes can reach it; it keeps pointing at
     * the last instance created.
     */
    public static Activity activity;

    static Context context;
    ArrayList<AccountData> arrayList;
    RecyclerView mRecyclerView;
    DBHelper dbHelper;
    /**
     * A scratch reference that is reused for each row built in the background loop.
     */
    AccountData bookmarkItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_inst);
        activity = this;
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Accounts");
        }

        context = this;

        mRecyclerView = findViewById(R.id.account_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        arrayList = new ArrayList<>();
        dbHelper = DBHelper.getInstance(this);


        try {
            // Copies the bundled database only when the file does not exist yet; this has to run
            // before loadAccounts so that the query finds the accounts table.
            dbHelper.createDataBase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadAccounts();

        loadAd();

    }

    private void loadAd() {
        // Get the ad view.
        AdRequest adRequest = new AdRequest.Builder().build();

        AdView mAdView = findViewById(R.id.admob_adview_home);
        mAdView.loadAd(adRequest);
    }

    private void loadAccounts() {
        new userlistData(new WeakReference<Activity>(this)).execute();
    }


    /**
     * Reads the accounts in doInBackground and builds the adapter in onPostExecute, passing the
     * activity through the WeakReference it was given.
     */
    public class userlistData extends AsyncTask<String, String, Boolean> {
        private WeakReference<Activity> mWeakContext;

        userlistData(WeakReference<Activity> mWeakContext) {
            this.mWeakContext = mWeakContext;

        }

        @Override
        protected Boolean doInBackground(String... strings) {

            Cursor cursor = dbHelper.getData("select * from accounts");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Runs exactly getCount times and moves to the next row after each read; an empty
                // table or a null cursor adds nothing, so the list stays empty.
                for (int i = 0; i < cursor.getCount(); i++) {

                    int dbID = cursor.getInt(cursor.getColumnIndex("id"));
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String username = cursor.getString(cursor.getColumnIndex("username"));
                    String profile = cursor.getString(cursor.getColumnIndex("dp"));
                    String sessionid = cursor.getString(cursor.getColumnIndex("sessionid"));

                    bookmarkItems = new AccountData(dbID, uid, name, username, profile, sessionid);

                    arrayList.add(bookmarkItems);
                    cursor.moveToNext();

                }
            }
            // Closes the cursor whether or not any rows were found.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }


            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Runs on the main thread after the load, so the adapter is attached only once
            // arrayList has been filled.
            RecyclerView.Adapter adapter = new AccountInstAdapter(mWeakContext.get(), arrayList, dbHelper);
            mRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();


        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_account, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes the shared DBHelper when the user leaves by the back button; the home button does
        // the same below.
        if (dbHelper != null) dbHelper.close();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                if (dbHelper != null) dbHelper.close();
                finish();
                return true;

            case R.id.action_add:
                // The list is not reloaded here, because this screen calls loadAccounts only from
                // onCreate.
                startActivity(new Intent(this, LoginActivity.class));

                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
