package inst.savestoryig.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import inst.savestoryig.R;

/**
 * Plays the video of the "vidurl" argument (a url or a file path); the player lives as long as the
 * view.
 */
public class VideoFragment extends Fragment {
    private SimpleExoPlayer player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video, container, false);
        String vidUrl = getArguments() != null ? getArguments().getString("vidurl") : null;
        player = new SimpleExoPlayer.Builder(requireContext()).build();
        ((PlayerView) rootView.findViewById(R.id.playerView)).setPlayer(player);
        if (vidUrl != null) {
            player.setMediaItem(MediaItem.fromUri(Uri.parse(vidUrl)));
            player.prepare();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        player.release();
        player = null;
    }
}
