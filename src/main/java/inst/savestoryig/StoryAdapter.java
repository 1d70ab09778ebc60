/*
 * Shows a user's story items as rows with a thumbnail, a video badge, a time-ago label and an
 * optional download checkbox, and opens a tapped item in ImageViewActivity together with the whole
 * list and its position. Checkbox state lives in each Item rather than in the row views, so it
 * survives recycling: each bind reads it and installs a listener that writes changes back. Once
 * the shared ExtraHelper counter for opened media reaches 15, a tap may first show a Facebook
 * interstitial and open the item only after it is dismissed.
 */
package inst.savestoryig;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import inst.savestoryig.model.Item;
import inst.savestoryig.textview.CustomTextview;

import java.util.ArrayList;
import java.util.List;

public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.ViewHolder> {

    /**
     * Read by each bind to show or hide the row checkboxes; set through setSelectedData.
     */
    boolean isCheckVisible = false;
    boolean isSelectAll = false;
    public String strUsername, strTitle;
    private List<Item> data;
    public Activity activity;


    public StoryAdapter(Activity activity, List<Item> data, String strUsername, String strTitle) {
        this.activity = activity;
        this.data = data;
        this.strUsername = strUsername;
        this.strTitle = strTitle;

    }

    /**
     * Holds the URL of the last item opened, taken from its first image candidate, the same one
     * the image branch of binding loads.
     */
    public String downloadURL;


    private void startImageVideoPage(int position) {
        downloadURL = data.get(position).getImageVersions2().getCandidates().get(0).getUrl();
        Intent intent = new Intent(activity.getApplicationContext(), ImageViewActivity.class);
        intent.putExtra("url", downloadURL);
        intent.putExtra("username", strUsername);
        intent.putExtra("title", strTitle);
        intent.putExtra("isDp", false);
        intent.putExtra("isStory", true);
        // The list goes along so the viewer can page through all items; the cast requires data to
        // be an ArrayList of Parcelable items, otherwise it throws ClassCastException.
        intent.putParcelableArrayListExtra("mylist", (ArrayList<? extends Parcelable>) data);
        intent.putExtra("hasMoreMedia", true);
        intent.putExtra("position", position);
        activity.startActivity(intent);
        // Called right after startActivity so the new page slides in with these animations instead
        // of the default transition.
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    @NonNull
    @Override
    public StoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_user_story_only, parent, false);
        return new StoryAdapter.ViewHolder(view);
    }

    /**
     * Only stores the flags; rows already on screen pick them up on their next bind.
     */
    public void setSelectedData(boolean isCheckVisible, boolean isSelectAll) {
        this.isCheckVisible = isCheckVisible;
        this.isSelectAll = isSelectAll;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int bindPosition) {
        // The position comes from the holder, not the bind argument, and the checkbox listener
        // below captures it to reach this row's item.
        final int position = holder.getAdapterPosition();
        // A null video list marks a still image, so the badge is hidden and the first image
        // candidate is loaded; a video loads the last candidate and shows the badge.
        if (data.get(position).getVideoVersions() == null) {
            holder.imageVideo.setVisibility(View.GONE);
            Glide.with(activity.getApplicationContext()).load(data.get(position).getImageVersions2().getCandidates().get(0).getUrl()).into(holder.image);

        } else {
            Glide.with(activity.getApplicationContext()).load(data.get(position).getImageVersions2().getCandidates().get(data.get(position).getImageVersions2().getCandidates().size() - 1).getUrl()).into(holder.image);
            holder.imageVideo.setVisibility(View.VISIBLE);

        }
        // TimeAgoInst accepts seconds or milliseconds and returns null for future or non-positive
        // times.
        holder.txtTimeAgo.setText(TimeAgoInst.getTimeAgoInst(data.get(position).getTakenAt()));
        if (isCheckVisible) {
            holder.checkBox.setVisibility(View.VISIBLE);

        } else {
            holder.checkBox.setVisibility(View.GONE);

        }

        // Detach the listener of a recycled holder so restoring the state does not touch its old item
        holder.checkBox.setOnCheckedChangeListener(null);
        if (data.get(position).isChecked()) {
            holder.checkBox.setChecked(true);

        } else {
            holder.checkBox.setChecked(false);
        }
        // Writes every toggle into the bound item, which is where the next bind of this item reads
        // the selection back from.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    data.get(position).setChecked(isChecked);
                } else {
                    data.get(position).setChecked(isChecked);

                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Only the thumbnail gets the click listener; onClick still checks the id because the holder
     * itself is the listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image, imageVideo;
        CustomTextview txtTimeAgo;
        AppCompatCheckBox checkBox;


        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_story);
            imageVideo = itemView.findViewById(R.id.img_video);
            txtTimeAgo = itemView.findViewById(R.id.time_ago);
            checkBox = itemView.findViewById(R.id.checkbox_download);
            image.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {

            if (R.id.img_story == view.getId()) {
                // The position is read at tap time, as the holder may be unbound while an ad is on
                // screen.
                final int position = getAdapterPosition();
                // Below 15 the item opens at once; at or above it the ad path is taken, and only
                // when showFullFacebookAd returns true.
                if (ExtraHelper.adCounterOpenImageVideo >= 15) {
                    if (ExtraHelper.showFullFacebookAd()) {
                        // The page opens from onInterstitialDismissed, which also resets both
                        // counters to 0 and requests the next ad; onError only requests a new ad.
                        ExtraHelper.interstitialAdFb.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                ExtraHelper.isAdOpened = false;
                                ExtraHelper.adCounterOpenImageVideo = 0;
                                ExtraHelper.adCounterAll = 0;
                                if (ExtraHelper.interstitialAdFb != null) {
                                    ExtraHelper.interstitialAdFb.loadAd();
                                }
                                startImageVideoPage(position);
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                if (ExtraHelper.interstitialAdFb != null) {
                                    ExtraHelper.interstitialAdFb.loadAd();
                                }
                            }

                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }
                        });
                    } else {
                        startImageVideoPage(getAdapterPosition());
                    }
                } else {
                    startImageVideoPage(getAdapterPosition());
                }

            }

        }
    }


}
