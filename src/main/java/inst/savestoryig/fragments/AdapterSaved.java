/*
 * Shows a grid of saved media, where each list entry is a string that Glide loads directly as an
 * image source. An entry whose text contains ".mp4" gets a video badge. A tap on a thumbnail opens
 * SavedViewPager and passes only the tapped index. There is one view type, and the list is used as
 * given.
 */
package inst.savestoryig.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import inst.savestoryig.R;
import inst.savestoryig.textview.CustomTextview;

import java.util.ArrayList;

public class AdapterSaved extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    private ArrayList<String> itemList;


    //Constructor
    public AdapterSaved(Activity activity, ArrayList<String> itemList) {
        this.activity = activity;
        this.itemList = itemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the same story layout; no loading rows exist in this adapter.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_m_user_story, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {

            int itemPosition = holder.getAdapterPosition();

            // The type is decided by substring. For example, "…/clip.mp4" shows the badge and
            // "…/photo.jpg" hides it. The badge is set in both branches so that recycled holders
            // do not keep a stale value.
            if (!itemList.get(itemPosition).contains(".mp4")) {
                ((ViewHolder) holder).imageVid.setVisibility(View.GONE);
                Glide.with(activity.getApplicationContext()).load(itemList.get(itemPosition)).into(((ViewHolder) holder).image);
            } else {
                Glide.with(activity.getApplicationContext()).load(itemList.get(itemPosition)).into(((ViewHolder) holder).image);

                ((ViewHolder) holder).imageVid.setVisibility(View.VISIBLE);
            }

            ((ViewHolder) holder).txtTimeAgo.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        try {
            // A null list gives zero rows.
            return itemList != null ? itemList.size() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image, imageVid, imgMulti;
        CustomTextview txtTimeAgo;

        ViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.img_story);
            imageVid = itemView.findViewById(R.id.img_video);
            txtTimeAgo = itemView.findViewById(R.id.time_ago);
            imgMulti = itemView.findViewById(R.id.img_multi);

            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (R.id.img_story == v.getId()) {

                Bundle bundle = new Bundle();
                // Only the tapped index travels in the intent, under "position"; no path or url is
                // passed along with it.
                bundle.putInt("position",getAdapterPosition());

                Intent it = new Intent(activity.getApplicationContext(), SavedViewPager.class);
                it.putExtras(bundle);
                activity.startActivity(it);
                // Applies the left_in/left_out animation when the pager opens.
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);

            }
        }
    }
}
