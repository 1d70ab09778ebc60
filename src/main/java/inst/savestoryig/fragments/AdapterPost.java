/*
 * Shows a grid of mixed photo and video posts from a shared list of Edge objects. Videos are
 * marked with a badge and multi-item posts with a second icon. A tap on a thumbnail routes by
 * media type. Photos open ImageViewActivity with the display url, and either the child edges or
 * the post id. Videos open VideoActivity with the same extras that AdapterIgtv sends. As in
 * AdapterIgtv, a null list entry becomes a loading row, and the owner changes the list and then
 * notifies.
 */
package inst.savestoryig.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import inst.savestoryig.ImageViewActivity;
import inst.savestoryig.R;
import inst.savestoryig.VideoActivity;
import inst.savestoryig.igtv.Edge;
import inst.savestoryig.textview.CustomTextview;

import java.util.ArrayList;
import java.util.List;

public class AdapterPost extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    private List<Edge> itemList;
    public String strUsername;
    public String strType;

    public String downloadURL;

    /**
     * getItemViewType picks between these two; a null entry selects the loading layout.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * Set on each photo tap just before it is sent as the "hasMoreMedia" extra, so the extra
     * always reflects the post that was tapped.
     */
    private boolean hasMoreMedia = false;

    //Constructor
    public AdapterPost(Activity activity, List<Edge> itemList, String strUsername, String strType) {
        this.activity = activity;
        this.itemList = itemList;
        this.strUsername = strUsername;
        this.strType = strType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.raw_m_user_story, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {

            int itemPosition = holder.getAdapterPosition();

            // The badge is set in both branches because holders are recycled: a row that last
            // showed a video must have its badge hidden again when it is rebound to a photo. Both
            // branches load the same thumbnail field.
            if (!itemList.get(itemPosition).getNode().getIsVideo()) {
                ((ViewHolder) holder).imageVid.setVisibility(View.GONE);
                Glide.with(activity.getApplicationContext()).load(itemList.get(itemPosition).getNode().getThumbnailSrc()).into(((ViewHolder) holder).image);
            } else {
                Glide.with(activity.getApplicationContext()).load(itemList.get(itemPosition).getNode().getThumbnailSrc()).into(((ViewHolder) holder).image);

                ((ViewHolder) holder).imageVid.setVisibility(View.VISIBLE);
            }

            // A non-null children object marks a multi-item post; the icon is also set in both
            // directions so that recycled rows do not keep a stale icon.
            if (itemList.get(itemPosition).getNode().getChildren() != null) {
                ((ViewHolder) holder).imgMulti.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).imgMulti.setVisibility(View.GONE);
            }

            ((ViewHolder) holder).txtTimeAgo.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        try {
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

                // NO_POSITION means the row is being removed or is not laid out yet, so there is
                // no post to open.
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;

                // The photo branch sends the full display url rather than the thumbnail used in
                // the grid.
                if (!itemList.get(getAdapterPosition()).getNode().getIsVideo()) {

                    // This assigns the adapter field. The video branch below keeps its url in a
                    // local variable instead.
                    downloadURL = itemList.get(getAdapterPosition()).getNode().getDisplayUrl();

                    Intent it = new Intent(activity.getApplicationContext(), ImageViewActivity.class);
                    it.putExtra("url", downloadURL);
                    it.putExtra("username", strUsername);
                    it.putExtra("title", strUsername);
                    it.putExtra("isDp", false);
                    it.putExtra("isStory", false);
                    // The viewer is asked to start at the first item.
                    it.putExtra("position", 0);

                    if (itemList.get(getAdapterPosition()).getNode().getEdgeMediaToCaption().getEdges().size() != 0) {
                        it.putExtra("caption", itemList.get(getAdapterPosition()).getNode().getEdgeMediaToCaption().getEdges().get(0).getNode().getText());
                    }

                    // A multi-item post sends its child edges as a parcelable list under "mylist"
                    // and no "id". A single post sends its "id" instead. The cast requires
                    // getEdges to return an ArrayList whose elements are Parcelable.
                    if (itemList.get(getAdapterPosition()).getNode().getChildren() != null) {
                        hasMoreMedia = true;
                        it.putParcelableArrayListExtra("mylist", (ArrayList<? extends Parcelable>) itemList.get(getAdapterPosition()).getNode().getChildren().getEdges());
                    } else {
                        hasMoreMedia = false;
                        it.putExtra("id", itemList.get(getAdapterPosition()).getNode().getId());
                    }

                    it.putExtra("hasMoreMedia", hasMoreMedia);
                    activity.startActivity(it);
                    activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);

                } else {

                    // The video branch sends the url, username, type, id and optional caption, the
                    // same as AdapterIgtv.
                    String videoUrl = itemList.get(getAdapterPosition()).getNode().getVideo_url();

                    Intent it = new Intent(activity.getApplicationContext(), VideoActivity.class);
                    it.putExtra("url", videoUrl);
                    it.putExtra("username", strUsername);
                    it.putExtra("type", strType);
                    it.putExtra("id", itemList.get(getAdapterPosition()).getNode().getId());
                    // The caption is the first caption edge's text, and it is added only when at
                    // least one caption edge exists.
                    if (itemList.get(getAdapterPosition()).getNode().getEdgeMediaToCaption().getEdges().size() != 0) {
                        it.putExtra("caption", itemList.get(getAdapterPosition()).getNode().getEdgeMediaToCaption().getEdges().get(0).getNode().getText());
                    }
                    activity.startActivity(it);
                    activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            }
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with twenty posts plus a trailing null, position 20 is the loading row.
        return itemList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }
}
