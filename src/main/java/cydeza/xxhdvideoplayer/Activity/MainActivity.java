/*
 * Sets up the launch screen: a ViewPager whose adapter hands out two fragment pages, folders at
 * position 0 and videos at position 1. A TabLayout is bound to that pager, so its tabs take their
 * labels from the adapter's page titles. Swiping the pager and tapping a tab stay in step through
 * that binding.
 */
package cydeza.xxhdvideoplayer.Activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import cydeza.xxhdvideoplayer.Fragment.FolderFragment;
import cydeza.xxhdvideoplayer.Fragment.VideoFragment;
import cydeza.xxhdvideoplayer.R;

/**
 * The launcher: two tabs, the folders and all the videos.
 */
public class MainActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );
        ViewPager viewPager = findViewById( R.id.viewpager );
        // The tabs take their count and labels from this adapter, which is why they read "Folders"
        // and "Videos".
        viewPager.setAdapter( new PagesAdapter( getSupportFragmentManager() ) );
        ( (TabLayout) findViewById( R.id.tabs ) ).setupWithViewPager( viewPager );
    }

    class PagesAdapter extends FragmentPagerAdapter
    {
        PagesAdapter(FragmentManager fragmentManager)
        {
            super( fragmentManager );
        }

        @Override
        public Fragment getItem(int position)
        {
            // Any position other than 0 yields a video page; getCount keeps positions to 0 and 1.
            return position == 0 ? new FolderFragment() : new VideoFragment();
        }

        @Override
        public int getCount()
        {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return position == 0 ? "Folders" : "Videos";
        }
    }
}
