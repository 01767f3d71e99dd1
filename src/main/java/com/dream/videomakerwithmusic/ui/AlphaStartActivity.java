package com.dream.videomakerwithmusic.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.TabPagerAdapter;
import com.dream.videomakerwithmusic.R;

import java.util.ArrayList;

/**
 * Home screen: a pager with the two app-grid fragments. It keeps the app lists the fragments
 * read.
 */
public class AlphaStartActivity extends AppCompatActivity {

    public static ArrayList<ApplicationInfo> cachedList = new ArrayList<>();
    public static ArrayList<ApplicationInfo> cachedAdList = new ArrayList<>();
    public static ArrayList<ApplicationInfo> shuffledList = new ArrayList<>();
    /** Package-name prefixes of the apps each page shows: this maker's own apps. */
    public static String appFilter = "com.dream.";
    public static String adFilter = "com.dream.";

    /**
     * The installed apps whose package name starts with filter; empty when none.
     */
    public static ArrayList<ApplicationInfo> filterApps(Context context, String filter) {
        ArrayList<ApplicationInfo> apps = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (info.packageName.startsWith(filter)) {
                apps.add(info);
            }
        }
        return apps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alpha_start);

        // Filled before the pager makes its fragments, which prefer these lists.
        cachedList = filterApps(this, appFilter);
        cachedAdList = filterApps(this, adFilter);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
    }
}
