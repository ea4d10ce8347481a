/*
 * Hosts three pages in a ViewPager: AddFragment at index 0, HomeFragment at 1 and
 * AddedListFragment at 2, opening on index 1. The friend list arrives once as an intent extra and
 * is kept in a static field for the pages to read. Both side pages move the pager through the
 * shared back-listener callback.
 */
package com.jalrera.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.jalrera.fragment.AddFragment;
import com.jalrera.fragment.AddedListFragment;
import com.jalrera.fragment.HomeFragment;
import com.jalrera.model.UserData;
import com.lens.add.R;

import java.util.List;

/**
 * Holds the scanner, home and friends pages side by side; the home page shows first.
 */
public class MainActivity extends AppCompatActivity implements AddFragment.BackListener, AddedListFragment.BackListener {

    /**
     * Replaced on every onCreate; null when the starting intent has no FRIEND_LIST extra.
     */
    public static List<UserData> friendList;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        friendList = (List<UserData>) getIntent().getSerializableExtra("FRIEND_LIST");

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new AddFragment();
                    case 1:
                        return new HomeFragment();
                    default:
                        return new AddedListFragment();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onBackButtonClick(int buttonId) {
        // The button id is used directly as the page index, so an id of 1 returns to the home
        // page.
        viewPager.setCurrentItem(buttonId);
    }
}
