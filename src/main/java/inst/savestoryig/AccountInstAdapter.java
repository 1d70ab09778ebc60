/*
 * Shows the saved accounts in a RecyclerView and lets the user switch to one or remove one. Each
 * row binds an AccountData from the shared list and marks the account whose uid matches the stored
 * "userid" value. Taps go to changeAccount or removeDialog. Both paths hand the new uid and
 * session id to ExtraHelper and InstaExtraHelper, then finish this screen and any running
 * MainActivity before starting a fresh one, or start LoginActivity when no account is left.
 */
package inst.savestoryig;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

class AccountInstAdapter extends RecyclerView.Adapter<AccountInstAdapter.ViewHolder> {


    /**
     * This is the same list object the caller passes in, so rows read whatever that list holds and
     * positions index straight into it.
     */
    private ArrayList<AccountData> mData;

    private final Activity activity;
    private final DBHelper dbHelper;

    /**
     * Holds the position last picked by changeAccount; -1 means nothing has been picked in this
     * adapter yet.
     */
    private int lastSelectedPosition = -1;

    // data is passed into the constructor
    AccountInstAdapter(Activity mContext, ArrayList<AccountData> data, DBHelper dbHelper) {
        this.mData = data;
        this.activity = mContext;
        this.dbHelper = dbHelper;

    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_item_account, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final AccountData account = mData.get(position);

        // Only images starting with "http" go to Glide. For any other value the image view is
        // cleared, so a recycled row does not keep its earlier picture.
        if (account.getImage().startsWith("http")) {
            try {

                Glide.with(activity).load(account.getImage()).into(holder.prf_pic);

            } catch (Exception e) {
                e.getStackTrace();
            }
        } else {
            Glide.with(activity).clear(holder.prf_pic);
        }

        holder.fname.setText(account.getName());

        // The preference is read on every bind, so a row that is bound again after a switch
        // reflects the current value.
        String ds_id = ExtraHelper.getStringPref(activity, "userid");
        holder.radioButton.setChecked(lastSelectedPosition == position);


        // The uid comparison decides the final checked state; with a stored "123", only the row
        // whose uid is "123" is checked, and every other recycled row is cleared.
        if (account.getUid().equals(ds_id)) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }

        // The radio button and the row container both lead to the same switch, so a tap anywhere
        // on the row selects that account.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAccount(position);
            }
        });

        holder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAccount(position);
            }
        });

        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username picks the row to delete, and the display name only appears in the
                // prompt text.
                removeDialog(activity, mData.get(position).getUsername(), mData.get(position).getName());

            }
        });


    }

    /**
     * Makes the account at position the active one. Picking the account that is already active
     * (uids compared ignoring case) only closes this screen. Otherwise it passes the uid and
     * session id to ExtraHelper under "userid" and "sessionid" and to InstaExtraHelper, then
     * rebuilds MainActivity.
     */
    public void changeAccount(int position) {
        String ds_id = ExtraHelper.getStringPref(activity, "userid");

        if (ds_id.equalsIgnoreCase(mData.get(position).getUid())) {

            activity.finish();
        } else {

            lastSelectedPosition = position;

            //Login Process
            ExtraHelper.setStringPref(activity, mData.get(position).getUid(), "userid");
            ExtraHelper.setStringPref(activity, mData.get(position).getsessionid(), "sessionid");
            InstaExtraHelper.setDs_user_id(mData.get(position).getUid());
            InstaExtraHelper.setSessionId(mData.get(position).getsessionid());

            activity.finish();
            // The old MainActivity is finished before the new one starts, so the back stack keeps
            // just the instance started after the new values are set.
            if (MainActivity.activity != null) MainActivity.activity.finish();
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);

            activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);

        }

    }

    /**
     * Asks for confirmation, then deletes the accounts row with this username. If any rows remain,
     * the first one returned becomes the active account and MainActivity restarts. If none remain,
     * the accounts table and the preferences are cleared and LoginActivity opens.
     */
    public void removeDialog(Activity context, final String username, final String name) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure want to remove " + name + " ?");
        builder.setTitle("Remove");

        builder.setPositiveButton(
                "YES",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // escape quotes so the username cannot break out of the SQL literal
                        dbHelper.dml("delete from accounts where username = '" + String.valueOf(username).replace("'", "''") + "'");
                        // The table is queried again after the delete to find which account, if
                        // any, can take over.
                        Cursor cursor = dbHelper.getData("select * from accounts");
                        if (cursor != null && cursor.getCount() > 0) {
                            // Only the first row is read; if accounts A and B are left after
                            // removing C, A's uid and session id become active.
                            cursor.moveToFirst();
                            String uid = cursor.getString(cursor.getColumnIndex("uid"));
                            String session = cursor.getString(cursor.getColumnIndex("sessionid"));
                            cursor.close();

                            ExtraHelper.setStringPref(activity, uid, "userid");
                            ExtraHelper.setStringPref(activity, session, "sessionid");
                            InstaExtraHelper.setDs_user_id(uid);
                            InstaExtraHelper.setSessionId(session);

                            activity.finish();
                            if (MainActivity.activity != null) MainActivity.activity.finish();
                            Intent intent = new Intent(activity, MainActivity.class);
                            activity.startActivity(intent);

                            activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                        } else {
                            // getData returns null when opening or querying fails, so a failed
                            // query also ends up in this logged-out branch.
                            if (cursor != null) cursor.close();
                            // The accounts table is emptied together with the preferences, so no
                            // stored session is left to fall back to.
                            dbHelper.deleteAccount();
                            ExtraHelper.clearPref(activity);

                            activity.finish();
                            if (MainActivity.activity != null) MainActivity.activity.finish();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);

                            activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);

                        }
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(
                "NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();


    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding only has to set
     * values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView prf_pic, imgRemove;
        private TextView fname;
        public RadioButton radioButton;
        LinearLayout linearLayout;

        ViewHolder(View itemView) {
            super(itemView);
            imgRemove = itemView.findViewById(R.id.img_remove);
            prf_pic = itemView.findViewById(R.id.prf_pic);
            fname = itemView.findViewById(R.id.fname);
            radioButton = itemView.findViewById(R.id.radio);
            linearLayout = itemView.findViewById(R.id.card_view);


        }
    }

}
