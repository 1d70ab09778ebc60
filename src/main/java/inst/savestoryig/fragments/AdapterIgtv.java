/*
 * Shows a grid of video entries built from a list of Edge objects. Each row binds its node's
 * thumbnail and title. Tapping the thumbnail opens VideoActivity with that node's video url, id
 * and caption, plus the username and type given to the constructor. A null entry in the list is
 * drawn as a loading row: getItemViewType maps it to VIEW_TYPE_LOADING, onCreateViewHolder
 * inflates the progress layout for it, and onBindViewHolder skips it. The list is held by
 * reference, so the owner changes it and then sends the matching notify call.
 */
package inst.savestoryig.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import inst.savestoryig.R;
import inst.savestoryig.VideoActivity;
import inst.savestoryig.igtv.Edge;
import inst.savestoryig.textview.CustomTextview;

import java.util.List;

public class AdapterIgtv extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    private List<Edge> itemList;
    public String strUsername;
    public String strType;

    public String downloadURL;

    /**
     * These are the two view types; getItemViewType chooses between them only by whether the list
     * entry is null.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private boolean hasMoreMedia = false;

    //Constructor
    public AdapterIgtv(Activity activity, List<Edge> itemList, String strUsername, String strType) {
        this.activity = activity;
        this.itemList = itemList;
        this.strUsername = strUsername;
        this.strType = strType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.raw_user_igtv, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {

            // Binding reads the adapter position of the holder; the index still comes from the
            // same shared list that the owning activity changes and then notifies.
            int itemPosition = holder.getAdapterPosition();

            // Glide is given the application context, so the image load is tied to the
            // application's lifecycle rather than this activity's.
            Glide.with(activity.getApplicationContext()).load(itemList.get(itemPosition).getNode().getThumbnailSrc()).into(((ViewHolder) holder).image);

            ((ViewHolder) holder).imageVid.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).txtTimeAgo.setText(itemList.get(itemPosition).getNode().getTitle());
        }
    }

    @Override
    public int getItemCount() {
        try {
            // A null list yields zero rows, so the RecyclerView stays empty until a list is
            // supplied.
            return itemList != null ? itemList.size() : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Only the thumbnail gets a click listener, so taps on the badge or title do nothing.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image, imageVid;
        CustomTextview txtTimeAgo;

        ViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.img_story);
            imageVid = itemView.findViewById(R.id.img_video);
            txtTimeAgo = itemView.findViewById(R.id.time_ago);

            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (R.id.img_story == v.getId()) {

                // NO_POSITION means the row is being removed or is not laid out yet, so there is no
                // item to open.
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;


                // Each extra is read from the entry at the current adapter position at the moment
                // of the tap, so it matches the row after any earlier inserts or removals.
                String videoUrl = itemList.get(getAdapterPosition()).getNode().getVideo_url();

                Intent it = new Intent(activity.getApplicationContext(), VideoActivity.class);
                it.putExtra("url", videoUrl);
                it.putExtra("username", strUsername);
                it.putExtra("type", strType);
                it.putExtra("id", itemList.get(getAdapterPosition()).getNode().getId());
                // The caption extra is added only when the node has at least one caption edge, and
                // its value is the first edge's text; otherwise VideoActivity gets no "caption"
                // key.
                if (itemList.get(getAdapterPosition()).getNode().getEdgeMediaToCaption().getEdges().size() != 0) {
                    it.putExtra("caption", itemList.get(getAdapterPosition()).getNode().getEdgeMediaToCaption().getEdges().get(0).getNode().getText());
                }
                activity.startActivity(it);
                // Applies the left_in/left_out animation to the switch into VideoActivity.
                activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
            }
        }
    }

    /**
     * Holds the placeholder row shown while the next page loads; nothing is bound into it.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with ten edges plus the null the activity appends, position 10 returns
        // VIEW_TYPE_LOADING and positions 0 to 9 return VIEW_TYPE_ITEM.
        return itemList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }
}
