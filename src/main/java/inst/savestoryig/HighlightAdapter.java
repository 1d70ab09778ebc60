/*
 * Binds a list of Tray items to rows showing a title and a cover image, and opens StoryActivity
 * when a row is tapped. Each tap passes the tray's owner username, title and id, plus the
 * isHighlight flag fixed at construction.
 */
package inst.savestoryig;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import inst.savestoryig.model.Tray;

import java.util.List;

class HighlightAdapter extends RecyclerView.Adapter<HighlightAdapter.ViewHolder> {
    private List<Tray> mData;
    private final Activity activity;
    private boolean isHighlight;

    HighlightAdapter(Activity activity, List<Tray> data, boolean isHighlight) {
        this.mData = data;
        this.activity = activity;
        this.isHighlight = isHighlight;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_highlightstory, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The holder's current adapter position is used instead of the position parameter to pick
        // the item.
        int adapterPosition = holder.getAdapterPosition();

        Tray tray = mData.get(adapterPosition);
        holder.highlight_text.setText(tray.getTitle());
        // Glide is called only when the cover URL starts with "http". Otherwise a recycled row
        // keeps its previous image. Any exception from a missing cover or URL is swallowed, and
        // the title has already been set.
        try {
            if ((tray.getCoverMedia().getCroppedImageVersion().getUrl()).startsWith("http")) {
                Glide.with(activity).load(tray.getCoverMedia().getCroppedImageVersion().getUrl()).into(holder.highlight_image);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout lin;
        private ImageView highlight_image;
        private TextView highlight_text;

        ViewHolder(View itemView) {
            super(itemView);
            highlight_image = itemView.findViewById(R.id.highlight_image);
            highlight_text = itemView.findViewById(R.id.highlight_text);
            lin = itemView.findViewById(R.id.framelayout);
            // Only the framelayout view is registered, so the id check in onClick always matches
            // clicks from this holder.
            lin.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (R.id.framelayout == v.getId()) {
                Intent intent = new Intent(activity, StoryActivity.class);
                intent.putExtra("isHighlight", isHighlight);
                // The position is read at click time. The "userid" extra carries the tray's own
                // id, not its user's.
                intent.putExtra("username", mData.get(getAdapterPosition()).getUser().getUsername());
                intent.putExtra("title", mData.get(getAdapterPosition()).getTitle());
                intent.putExtra("userid", mData.get(getAdapterPosition()).getId());
                activity.startActivity(intent);
            }

        }
    }
}
