package inst.savestoryig;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Rows of FavrouteActivity, laid out as UserListAdptr's. The heart deletes the fav row and records
 * its uid in removedId; the avatar opens the zoom overlay; a row opens the user's stories.
 */
public class FavouriteAdapter extends RecyclerView.Adapter<FavouriteAdapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<DataObj> mData;
    private final DBHelper dbHelper;
    private final ArrayList<String> removedId;
    private final ImageView mImgUser;
    private final RelativeLayout userProfileView;
    private final TextView txtUserName;

    public FavouriteAdapter(Activity activity, ArrayList<DataObj> data, DBHelper dbHelper, ArrayList<String> removedId,
                            ImageView imgLarge, RelativeLayout userProfileView, TextView userName) {
        this.activity = activity;
        this.mData = data;
        this.dbHelper = dbHelper;
        this.removedId = removedId;
        this.mImgUser = imgLarge;
        this.userProfileView = userProfileView;
        this.txtUserName = userName;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_user_listing, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DataObj data = mData.get(position);
        holder.txtName.setText(data.getName());
        holder.txtUserName.setText(data.getUsername());
        Glide.with(activity.getApplicationContext()).load(data.getImage()).into(holder.imgUser);
        holder.imgFav.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fav_checked));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtName, txtUserName;
        ImageView imgUser, imgFav;

        ViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtname);
            txtUserName = itemView.findViewById(R.id.txtusername);
            imgUser = itemView.findViewById(R.id.img_user);
            imgFav = itemView.findViewById(R.id.img_fav);
            itemView.setOnClickListener(this);
            imgUser.setOnClickListener(this);
            imgFav.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            final DataObj data = mData.get(position);
            if (view == imgFav) {
                dbHelper.getWritableDatabase().delete("fav", "id = ?", new String[]{String.valueOf(data.getDbID())});
                removedId.add(data.getUserid());
                mData.remove(position);
                notifyItemRemoved(position);
            } else if (view == imgUser) {
                Glide.with(activity).load(data.getImage()).into(mImgUser);
                mImgUser.setVisibility(View.VISIBLE);
                txtUserName.setVisibility(View.VISIBLE);
                userProfileView.setVisibility(View.VISIBLE);
                userProfileView.setOnClickListener(v -> userProfileView.setVisibility(View.GONE));
                txtUserName.setOnClickListener(v -> {
                    userProfileView.setVisibility(View.GONE);
                    Intent intent = new Intent(activity, ImageViewActivity.class);
                    intent.putExtra("url", data.getImage());
                    intent.putExtra("username", data.getUsername());
                    intent.putExtra("title", data.getUsername());
                    intent.putExtra("isDp", true);
                    intent.putExtra("userid", data.getUserid());
                    activity.startActivity(intent);
                });
            } else {
                Intent intent = new Intent(activity, StoryActivity.class);
                intent.putExtra("username", data.getUsername());
                intent.putExtra("title", data.getUsername());
                intent.putExtra("userid", data.getUserid());
                intent.putExtra("isHighlight", false);
                activity.startActivity(intent);
            }
        }
    }
}
