package inst.savestoryig.fragments;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import inst.savestoryig.R;

/**
 * Swipes through SavedActivity.imageList from the "position" extra: pictures in ImageFragment,
 * videos (.mp4) in VideoFragment.
 */
public class SavedViewPager extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_pager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Downloads");
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                String path = SavedActivity.imageList.get(position);
                Bundle bundle = new Bundle();
                Fragment fragment;
                if (path.endsWith(".mp4")) {
                    bundle.putString("vidurl", path);
                    fragment = new VideoFragment();
                } else {
                    bundle.putString("picurl", path);
                    fragment = new ImageFragment();
                }
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return SavedActivity.imageList.size();
            }
        });
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
