/*
 * Shows the entry screen with three choices and prepares the database on start. Two buttons open
 * loginWithFb with a "type" extra of "instagram" or "fb", and the third opens PhotoDownload.
 * onCreate runs init before getting the shared DBHelper. onBackPressed later uses that helper to
 * count rows in the accounts table: with saved accounts it closes the helper and goes back
 * normally, and without any it finishes and sends the user to the home screen.
 */
package inst.savestoryig;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {


    DBHelper dbHelper;

    /**
     * Static handle, set to the newest instance in onCreate and never cleared in this class.
     */
    public static Activity loginActivity;

    TextView mTxtLogin, mTxtLoginFb, mTxtDownloader;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginboth);
        loginActivity = this;
        init();
        dbHelper = DBHelper.getInstance(LoginActivity.this);
        try {
            // Failures are printed and swallowed, so the screen still opens if the database cannot
            // be prepared, while onBackPressed still queries through the helper.
            dbHelper.createDataBase();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void init() {
        getSupportActionBar().hide();
        mTxtLogin = findViewById(R.id.txt_login);
        mTxtLoginFb = findViewById(R.id.txt_login_fb);
        mTxtDownloader = findViewById(R.id.txt_downloader);

        mTxtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoginActivity.this, loginWithFb.class);
                // Both login buttons open the same screen, and this extra tells it which login to
                // use.
                intent.putExtra("type", "instagram");
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        mTxtLoginFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoginActivity.this, loginWithFb.class);
                intent.putExtra("type", "fb");
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

        mTxtDownloader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoginActivity.this, PhotoDownload.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Reads every row only to test the count; the cursor is closed in both branches.
        Cursor cursor = dbHelper.getData("select * from accounts");

        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();

            if (dbHelper != null) {
                dbHelper.close();

            }

            super.onBackPressed();
        } else {
            if (cursor != null) cursor.close();
            // No saved accounts: leave to the home screen instead of going back
            finish();
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startMain);
        }
    }
}
