/*
 * Shows one image in a zoomable view. The URL comes from the "picurl" fragment argument, and Glide
 * decodes it to a Bitmap that goes into the view and the bitmap field, after which the progress
 * bar is hidden. If the first load, which uses a placeholder, fails, one more load runs without
 * the placeholder. The user sees a toast only when that second attempt also fails. Both sets of
 * callbacks use the views found at the start of onCreateView, so the lookups must come before the
 * load is started.
 */
package inst.savestoryig.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import inst.savestoryig.ExtraHelper;
import inst.savestoryig.R;
import inst.savestoryig.TouchImageView;

public class ImageFragment extends Fragment {
    /**
     * Stays null when the fragment was created without arguments.
     */
    String imgUrl;
    TouchImageView imgPost;
    ProgressBar progressBar;
    /**
     * Holds the last decoded image from whichever attempt succeeded; nothing in this class reads
     * it.
     */
    Bitmap bitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstance) {
        View rootView = inflater.inflate(R.layout.fragment_image, container, false);
        imgPost = rootView.findViewById(R.id.full_image);
        progressBar = rootView.findViewById(R.id.progressbar_customimage);
        if (getArguments() != null) {
            imgUrl = getArguments().getString("picurl");
        }
        // The request is scoped to the host activity through Glide.with, so it follows that
        // activity's lifecycle rather than the fragment's.
        Glide.with(getActivity())
                .asBitmap()
                .load(imgUrl)
                .placeholder(R.drawable.bg_raw_img)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        bitmap = resource;
                        imgPost.setImageBitmap(resource);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // The second request repeats the first one without the placeholder and has
                        // its own callbacks, so a further failure ends the sequence rather than
                        // looping.
                        super.onLoadFailed(errorDrawable);
                        // A detached fragment has nothing left to show, so it does not retry.
                        if (getActivity() == null) return;
                        // Retry once without the placeholder before giving up
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(imgUrl)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        bitmap = resource;
                                        imgPost.setImageBitmap(resource);
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        // The toast needs a context, so a detached fragment skips
                                        // the message just as the outer retry does.
                                        if (getActivity() == null) return;
                                        ExtraHelper.showToast(getActivity(), "Problem Occured While Fetching Photo, Go Back And Try Again", Toast.LENGTH_SHORT);
                                        // The spinner is also hidden after the final failure, so
                                        // it does not keep running over an empty view.
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                    }

                    // Nothing is undone when Glide clears this target; the view keeps whatever
                    // bitmap it was given.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
        return rootView;
    }
}
