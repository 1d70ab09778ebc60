/*
 * Lists users from Tray items in one of two modes set by isDp. Without it, tapping an avatar zooms
 * its picture into an overlay, the heart toggles a favourite row in DBHelper, and tapping the row
 * opens StoryActivity, possibly after a Facebook interstitial once the shared ExtraHelper counter
 * reaches 15. With it, the heart is hidden and a row tap opens the profile picture in
 * ImageViewActivity. zoomImageFromThumb loads the bitmap into a field and openImage animates it
 * out of the thumbnail, keeping startBounds and startScale for the reverse animation on an overlay
 * tap. mCurrentAnimatorEffect holds the running animation so a new zoom or a close cancels it
 * first.
 */
package inst.savestoryig;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

import inst.savestoryig.model.Tray;

import java.util.List;

public class UserListAdptr extends RecyclerView.Adapter<UserListAdptr.DataObjectHolder> {

    /**
     * Set by the Glide callback in zoomImageFromThumb and shown by openImage; it holds only the
     * latest loaded picture.
     */
    Bitmap bitmap;
    private List<Tray> mData;
    public Activity activity;
    /**
     * mImgUser, userProfileView and txtUserName come from the caller rather than from rows and are
     * shared by every zoom: the enlarged image, its overlay and the name label that leads to
     * ImageViewActivity.
     */
    ImageView mImgUser;
    RelativeLayout userProfileView;
    TextView txtUserName;
    DBHelper dbHelper;
    boolean isDp;
    /**
     * One instance is reused for every insert; each insert puts the same five keys, so values from
     * the previous favourite are overwritten rather than carried over.
     */
    ContentValues contentValues = new ContentValues();


    public UserListAdptr(Activity activity, List<Tray> data, ImageView imgLarge, RelativeLayout userProfileView, TextView userName, DBHelper dbHelper, boolean isDp) {
        this.activity = activity;
        mData = data;
        mImgUser = imgLarge;
        this.userProfileView = userProfileView;
        txtUserName = userName;
        this.dbHelper = dbHelper;
        this.isDp = isDp;


    }


    @NonNull
    @Override
    public DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_user_listing, parent, false);
        return new DataObjectHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final DataObjectHolder holder, int bindPosition) {
        // The position captured here is used by both click listeners below, tying them to the item
        // this row was bound to.
        final int position = holder.getAdapterPosition();
        // Exceptions while filling the row are caught and dropped, so a row whose user data fails
        // stays partly filled instead of failing the bind.
        try {
            holder.txtName.setText(mData.get(position).getUser().getFullName());
            holder.txtUserName.setText(mData.get(position).getUser().getUsername());
            Glide.with(activity.getApplicationContext()).load(mData.get(position).getUser().getProfilePicUrl()).into(holder.imgUser);
            // holder.isFav mirrors the item's favourite flag so the heart listener can tell insert
            // from delete without rereading the list.
            if (!isDp) {
                if (mData.get(position).isFav()) {
                    holder.isFav = true;
                    holder.imgFav.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fav_checked));
                } else {
                    holder.isFav = false;
                    holder.imgFav.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fav_unchecked));
                }
            } else {
                holder.imgFav.setVisibility(View.GONE);

            }
        } catch (Exception e) {

        }

        if (!isDp) {
            holder.imgUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The zoom needs the shared image view; if the caller passed none, avatar taps
                    // do nothing.
                    if (mImgUser != null) {
                        zoomImageFromThumb(holder.imgUser, mData.get(position).getUser().getProfilePicUrl(), mData.get(position).getUser().getUsername(), mData.get(position).getUser().getPk());
                    }
                }
            });
            // The stored "userid" preference is read once per bind and saved in the status column
            // of each favourite inserted from this row.
            final String uniqId = ExtraHelper.getStringPref(activity, "userid");
            holder.imgFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!holder.isFav) {
                        contentValues.put("uid", mData.get(position).getUser().getPk());
                        contentValues.put("name", mData.get(position).getUser().getFullName());
                        contentValues.put("username", mData.get(position).getUser().getUsername());
                        contentValues.put("dp", mData.get(position).getUser().getProfilePicUrl());
                        contentValues.put("status", uniqId);
                        // The row id returned by the insert is kept on the item, and the delete
                        // branch later removes the favourite by that id.
                        long id = dbHelper.insertData(contentValues);
                        mData.get(position).setFav(true);
                        mData.get(position).setDbID(id);
                        holder.isFav = true;
                        holder.imgFav.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fav_checked));

                    } else {
                        // Removes the row whose id was stored on the item with setDbID, then
                        // clears the flag and icon to match.
                        dbHelper.dml("delete from fav where id = '" + mData.get(position).getDbID() + "'");
                        mData.get(position).setFav(false);
                        holder.isFav = false;
                        holder.imgFav.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_fav_unchecked));


                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Row taps reach onClick through the whole item view; the avatar and heart have their own
     * listeners, set in each bind.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtName, txtUserName;
        ImageView imgUser, imgFav;
        boolean isFav = false;


        public DataObjectHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtname);
            txtUserName = itemView.findViewById(R.id.txtusername);
            imgUser = itemView.findViewById(R.id.img_user);
            imgFav = itemView.findViewById(R.id.img_fav);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(final View view) {

            if (!isDp) {
                // Closes an open zoom overlay at once, without the reverse animation, before
                // leaving the list.
                if (mImgUser.isShown()) {
                    userProfileView.setVisibility(View.GONE);
                }
                // Below 15 the story page opens at once; at or above it the ad path is taken only
                // when showFullFacebookAd returns true.
                if (ExtraHelper.adCounterAll >= 15) {
                    if (ExtraHelper.showFullFacebookAd()) {
                        // Dismissal resets both ad counters to 0 and requests the next ad before
                        // navigating; onError only requests a new ad.
                        ExtraHelper.interstitialAdFb.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                ExtraHelper.isAdOpened = false;
                                ExtraHelper.adCounterOpenImageVideo = 0;
                                ExtraHelper.adCounterAll = 0;
                                if (ExtraHelper.interstitialAdFb != null) {
                                    ExtraHelper.interstitialAdFb.loadAd();
                                }
                                // Opens the same page as startStoryPage, reading the position when
                                // the ad is dismissed; any exception, such as a lookup with a
                                // position no longer in the list, is swallowed.
                                try {
                                    Intent intent = new Intent(activity, StoryActivity.class);
                                    intent.putExtra("username", mData.get(getAdapterPosition()).getUser().getUsername());
                                    intent.putExtra("title", mData.get(getAdapterPosition()).getUser().getUsername());
                                    intent.putExtra("userid", mData.get(getAdapterPosition()).getUser().getPk());
                                    intent.putExtra("isHighlight", false);
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                if (ExtraHelper.interstitialAdFb != null) {
                                    ExtraHelper.interstitialAdFb.loadAd();
                                }
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                Log.e("FbAdBig1", "onAdLoaded");

                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                Log.e("FbAdBig1", "onAdClicked");
                            }

                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }
                        });
                    } else {
                        startStoryPage(getAdapterPosition());

                    }
                } else {
                    startStoryPage(getAdapterPosition());
                }
            } else {
                // In dp mode every row tap opens the profile picture full screen, marked with isDp
                // true, and no ad is considered.
                Intent intent = new Intent(activity.getApplicationContext(), ImageViewActivity.class);
                intent.putExtra("url", mData.get(getAdapterPosition()).getUser().getProfilePicUrl());
                intent.putExtra("username", mData.get(getAdapterPosition()).getUser().getUsername());
                intent.putExtra("title", mData.get(getAdapterPosition()).getUser().getUsername());
                intent.putExtra("isDp", true);
                intent.putExtra("userid", mData.get(getAdapterPosition()).getUser().getPk());
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Both the direct path and the dismissed-ad path build this same intent: the username doubles
     * as title and the pk goes as userid, with isHighlight false.
     */
    private void startStoryPage(int position) {
        Intent intent = new Intent(activity, StoryActivity.class);
        intent.putExtra("username", mData.get(position).getUser().getUsername());
        intent.putExtra("title", mData.get(position).getUser().getUsername());
        intent.putExtra("userid", mData.get(position).getUser().getPk());
        intent.putExtra("isHighlight", false);
        activity.startActivity(intent);
    }


    /**
     * Duration in milliseconds of both the zoom-in and the zoom-out animation.
     */
    private int mShortAnimationDurationEffect = 200;
    private Animator mCurrentAnimatorEffect;
    /**
     * startBounds and startScale are written by openImage and read later by the overlay's close
     * animation, so they describe the most recent zoom only.
     */
    final Rect startBounds = new Rect();
    float startScale;


    public void openImage(final ImageView expandedImageView, final ImageView userImg) {

        expandedImageView.setImageBitmap(bitmap);
        final Rect finalBounds = new Rect();
        final Point globalOffset = new Point();

        // Both rects are taken in screen coordinates, then shifted by the overlay's global offset
        // so they are relative to the overlay's origin.
        userImg.getGlobalVisibleRect(startBounds);
        userProfileView.getGlobalVisibleRect(finalBounds, globalOffset);
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // Widen the start bounds to the final aspect ratio so the image is scaled without stretching
        if ((float) finalBounds.width() / finalBounds.height()
                > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            // For a 100x100 thumbnail and a 1000x2000 overlay the overlay is relatively narrower,
            // so this branch runs: startScale = 100/1000 = 0.1, startHeight = 200, deltaHeight =
            // 50, and the start rect grows to 100x200, the overlay's 1:2 ratio.
            startScale = (float) startBounds.width() / finalBounds.width();
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
        // The overlay, image and name label are made visible before the animation starts, so the
        // image appears already placed at the thumbnail's bounds.
        userProfileView.setVisibility(View.VISIBLE);
        expandedImageView.setVisibility(View.VISIBLE);
        txtUserName.setVisibility(View.VISIBLE);


        // The pivot sits at the top-left corner so scaling keeps that corner where View.X and
        // View.Y place it, which is what the startBounds left and top values assume.
        expandedImageView.setPivotX(0f);
        expandedImageView.setPivotY(0f);


        AnimatorSet set = new AnimatorSet();
        // The image moves from the start rect's corner to the overlay's and scales from startScale
        // to 1 on both axes, all four animators together.
        set.play(ObjectAnimator.ofFloat(expandedImageView, View.X,
                startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.Y,
                        startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X,
                        startScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedImageView,
                        View.SCALE_Y, startScale, 1f));
        set.setDuration(mShortAnimationDurationEffect);
        set.setInterpolator(new DecelerateInterpolator());
        // Clearing the reference when the animation ends or is cancelled lets later code tell
        // whether one is still running.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurrentAnimatorEffect = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCurrentAnimatorEffect = null;
            }
        });
        set.start();
        // Stored after start so the next zoom or an overlay tap can cancel it.
        mCurrentAnimatorEffect = set;
    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void zoomImageFromThumb(final ImageView thumbView, final String userImg, final String username, final String userid) {
        final ImageView expandedImageView = mImgUser;
        // A zoom still running from an earlier avatar is cancelled before the new picture loads.
        if (mCurrentAnimatorEffect != null) {
            mCurrentAnimatorEffect.cancel();
            mCurrentAnimatorEffect = null;
        }

        // The picture loads asynchronously; openImage runs only when Glide delivers a bitmap, and
        // exceptions from it are swallowed, so a failed load leaves the overlay as it was.
        Glide.with(activity).asBitmap().load(userImg).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                bitmap = resource;
                try {
                    if (bitmap != null) {
                        openImage(expandedImageView, thumbView);
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
        // Both overlay listeners are replaced on every zoom, so they always act on the latest user
        // and thumbnail.
        txtUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the name opens the profile picture full screen and hides the overlay at
                // once, with no reverse animation.
                Intent intent = new Intent(activity.getApplicationContext(), ImageViewActivity.class);
                intent.putExtra("url", userImg);
                intent.putExtra("username", username);
                intent.putExtra("title", username);
                intent.putExtra("isDp", true);
                intent.putExtra("userid", userid);
                activity.startActivity(intent);
                thumbView.setAlpha(1f);
                expandedImageView.setVisibility(View.GONE);
                userProfileView.setVisibility(View.GONE);
                mCurrentAnimatorEffect = null;
            }
        });
        userProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancelling a running zoom-in fires its cancel callback, which clears the
                // reference before the close animation starts.
                if (mCurrentAnimatorEffect != null) {
                    mCurrentAnimatorEffect.cancel();
                }
                txtUserName.setVisibility(View.GONE);
                AnimatorSet set = new AnimatorSet();
                // Animates back to startBounds and startScale as they stand at click time, i.e.
                // the values openImage last computed.
                set.play(ObjectAnimator
                        .ofFloat(expandedImageView, View.X, startBounds.left))
                        .with(ObjectAnimator
                                .ofFloat(expandedImageView,
                                        View.Y, startBounds.top))
                        .with(ObjectAnimator
                                .ofFloat(expandedImageView,
                                        View.SCALE_X, startScale))
                        .with(ObjectAnimator
                                .ofFloat(expandedImageView,
                                        View.SCALE_Y, startScale));
                set.setDuration(mShortAnimationDurationEffect);
                set.setInterpolator(new DecelerateInterpolator());
                // Ending or cancelling the close hides the image and overlay and sets the
                // thumbnail fully opaque, so the overlay is gone either way.
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        thumbView.setAlpha(1f);
                        expandedImageView.setVisibility(View.GONE);
                        userProfileView.setVisibility(View.GONE);

                        mCurrentAnimatorEffect = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        thumbView.setAlpha(1f);
                        expandedImageView.setVisibility(View.GONE);
                        userProfileView.setVisibility(View.GONE);

                        mCurrentAnimatorEffect = null;
                    }
                });
                set.start();
                // Stored so a new zoom started during the close cancels it, which runs the cleanup
                // above.
                mCurrentAnimatorEffect = set;
            }
        });
    }

}
