/*
 * Shows a three-column grid of apps taken from AlphaStartActivity.cachedAdList, or from filterApps
 * with adFilter when that list is empty. onCreateView fills the grid once, and a handler runnable
 * tries once more 3000 ms later. After that, dataLoaded stops any further refills, while the
 * runnable keeps reposting every 3000 ms until onDestroyView removes it. View and adapter are
 * instance fields, and no connectivity check is made.
 */
package com;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dream.videomakerwithmusic.R;
import com.dream.videomakerwithmusic.ui.AlphaStartActivity;

public final class AppListFragment extends Fragment {

    RecyclerView appList;
    AppListAdapter adapter;
    Handler handler = new Handler();
    private final int refreshIntervalMs = 3000;
    /**
     * Set to true after the first timer pass even when that pass found no data or threw, so later
     * passes never refill the grid.
     */
    boolean dataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(
                R.layout.fragment_second, container, false);
        appList = (RecyclerView) myView.findViewById(R.id.listAppListFooter);
        // Never set on appList here; each branch that fills the grid builds its own adapter.
        adapter = new AppListAdapter(AlphaStartActivity.cachedList);


        GridLayoutManager GridLayoutManagerAppList = new GridLayoutManager(getActivity(), 3) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };

        appList.setLayoutManager(GridLayoutManagerAppList);
        handler.postDelayed(new Runnable() {
            public void run() {
                if (!dataLoaded) {
                    try {
                        if (AlphaStartActivity.cachedAdList.size() > 0) {

                            adapter = new AppListAdapter(AlphaStartActivity.cachedAdList);
                            appList.setAdapter(adapter);
                        } else {
                            // filterApps is called up to three times; the adapter gets the last
                            // call's result.
                            if (AlphaStartActivity.filterApps(getActivity(), AlphaStartActivity.adFilter) != null && AlphaStartActivity.filterApps(getActivity(), AlphaStartActivity.adFilter).size() > 0) {

                                adapter = new AppListAdapter(AlphaStartActivity.filterApps(getActivity(), AlphaStartActivity.adFilter));
                                appList.setAdapter(adapter);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception is printed, and the pass still ends by setting dataLoaded.
                        e.printStackTrace();
                    }
                    dataLoaded = true;

                }
                handler.postDelayed(this, refreshIntervalMs);
            }

        }, refreshIntervalMs);
        if (AlphaStartActivity.cachedAdList.size() > 0) {
            adapter = new AppListAdapter(AlphaStartActivity.cachedAdList);
            appList.setAdapter(adapter);
        }
        else
        {
            if (AlphaStartActivity.filterApps(getActivity(), AlphaStartActivity.adFilter) != null && AlphaStartActivity.filterApps(getActivity(), AlphaStartActivity.adFilter).size() > 0) {

                adapter = new AppListAdapter(AlphaStartActivity.filterApps(getActivity(), AlphaStartActivity.adFilter));
                appList.setAdapter(adapter);
            }
        }


        return myView;

    }

    @Override
    public void onDestroyView() {
        // Ends the timer; a new view starts its own.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
