/*
 * Runs the home screen: a three-column app grid, a native ad slot, and buttons that open the image
 * picker, the user's creations and the store page. onCreateView fills the grid once, and a handler
 * runnable refills it every 5000 ms. Each fill chooses between AlphaStartActivity.cachedList and a
 * shuffled list built by filterApps. The grid view and adapter live in static fields that
 * applyAdapter also uses, and onDestroyView clears them and stops the timer. The start and album
 * buttons go through checkPermissions for storage read and write, and then show the interstitial
 * if one is loaded.
 */
package com;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dream.videomakerwithmusic.R;
import com.dream.videomakerwithmusic.Utilities.MyApplication;
import com.dream.videomakerwithmusic.ui.AlphaStartActivity;
import com.dream.videomakerwithmusic.ui.ImageSelectionActivity;
import com.dream.videomakerwithmusic.ui.MyCreationActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.Collections;

public final class AdAppListFragment extends BaseFragment implements AdListener {

    /**
     * Static fields hold the view and adapter of the most recently created instance until its
     * view is destroyed, so applyAdapter can reattach the adapter without a fragment reference.
     */
    static RecyclerView appListView;
    static AppListAdapter adapter;
    InterstitialAd interstitialAd;
    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private NativeAd nativeAd;

    /**
     * Reattaches the static adapter to the static grid view. After onDestroyView both are null, so
     * the call throws inside the try and does nothing.
     */
    public static void applyAdapter() {
        try {
            appListView.setAdapter(adapter);
        } catch (Exception ignored) {
        }
    }

    /**
     * A failed native ad load leaves the placeholder banner visible, since nothing here hides it.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
    }

    /**
     * An ad that arrives after the fragment view is gone is not shown. The placeholder banner is
     * hidden before the ad view is added.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        if (getView() == null) return;
        ((LinearLayout) getView().findViewById(R.id.ddloveBanner)).setVisibility(View.GONE);
        LinearLayout adContainer = (LinearLayout) getView().findViewById(R.id.native_ad_container);
        // The layout is inflated with attachToRoot false and then added explicitly, so adView is
        // the inflated LinearLayout itself and not the container.
        LinearLayout adView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_list, adContainer, false);

        adContainer.addView(adView);


        ImageView adIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView adBody = (TextView) adView.findViewById(R.id.native_ad_body);
        MediaView adMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView adSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        Button adCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Text comes from the nativeAd field set in onCreateView, the ad this fragment registers
        // itself on as listener; the ad argument is not read.
        adSocialContext.setText(nativeAd.getAdSocialContext());
        adCallToAction.setText(nativeAd.getAdCallToAction());

        adTitle.setText(nativeAd.getAdTitle());
        adBody.setText(nativeAd.getAdBody());


        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);


        nativeAd.getAdCoverImage();
        adMedia.setNativeAd(nativeAd);


        AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
        // Index 0 puts the AdChoices control before every other child of the ad layout.
        adView.addView(adChoicesView, 0);


        // Registers the whole ad layout with the SDK, so taps on it are handled as ad clicks.
        nativeAd.registerViewForInteraction(adView);
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; the refresh runnable runs
     * there and touches views.
     */
    Handler handler = new Handler();
    private final int refreshIntervalMs = 5000;

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(
                R.layout.fragment_first, container, false);
        // Overwrites the static reference, so with two live instances applyAdapter only reaches
        // the newer one's grid.
        appListView = (RecyclerView) myView.findViewById(R.id.listAppListFooter);

        // Not attached yet; it becomes the grid's adapter only through applyAdapter, because each
        // branch below that attaches one builds a new adapter first.
        adapter = new AppListAdapter(AlphaStartActivity.cachedList);


        // Timed refresh. When online, it shows cachedList if that list is non-empty. When offline,
        // it rebuilds shuffledList from locally filtered apps in random order. An exception only
        // skips that pass, because the runnable reposts itself until the view is destroyed.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    // A connecting network counts as online; a null NetworkInfo means no active
                    // network.
                    boolean isOnline = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

                    if (isOnline) {

                        // An empty or null cachedList while online leaves the current adapter in
                        // place.
                        if (AlphaStartActivity.cachedList != null && AlphaStartActivity.cachedList.size() > 0) {

                            adapter = new AppListAdapter(AlphaStartActivity.cachedList);
                            appListView.setAdapter(adapter);

                        }
                    } else {
                        // Cleared before filtering, so if filterApps returns null or an empty
                        // list, shuffledList stays empty and the grid keeps its previous adapter.
                        AlphaStartActivity.shuffledList.clear();
                        //no Internet
                        if (AlphaStartActivity.filterApps(getActivity(), AlphaStartActivity.appFilter) != null && AlphaStartActivity.filterApps(getActivity(), AlphaStartActivity.appFilter).size() > 0) {

                            // filterApps runs up to three times per pass, and only the third
                            // result is kept and shuffled, so each offline pass reorders the grid,
                            // about every 5 seconds.
                            AlphaStartActivity.shuffledList = AlphaStartActivity.filterApps(getActivity(), AlphaStartActivity.appFilter);
                            Collections.shuffle(AlphaStartActivity.shuffledList);
                            adapter = new AppListAdapter(AlphaStartActivity.shuffledList);
                            appListView.setAdapter(adapter);
                        }
                    }
                } catch (Exception ex) {

                }
                // Reposted after every pass, whether it succeeded or not, so the grid is refreshed
                // every 5000 ms for as long as the view exists.
                handler.postDelayed(this, refreshIntervalMs);
            }

        }, refreshIntervalMs);

        // Three columns per row, with vertical scrolling left enabled.
        GridLayoutManager GridLayoutManagerAppList = new GridLayoutManager(getActivity(), 3) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };

        appListView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    // During a drag the parent is told not to intercept, so a scrolling parent
                    // does not take vertical moves from the grid. Returning false leaves every
                    // event to the RecyclerView itself.
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
        });
        appListView.setLayoutManager(GridLayoutManagerAppList);


        // The initial fill is chosen by whether cachedList is null, not by connectivity. Example:
        // an empty non-null cachedList sets no adapter here, so the grid stays blank until a timer
        // pass finds data, at the earliest 5000 ms later when offline.
        try {
            if (AlphaStartActivity.cachedList != null) {
                if (AlphaStartActivity.cachedList.size() > 0) {
                    adapter = new AppListAdapter(AlphaStartActivity.cachedList);
                    appListView.setAdapter(adapter);

                }
            } else {
                AlphaStartActivity.shuffledList.clear();
                if (AlphaStartActivity.filterApps(getActivity(), AlphaStartActivity.appFilter) != null && AlphaStartActivity.filterApps(getActivity(), AlphaStartActivity.appFilter).size() > 0) {
                    AlphaStartActivity.shuffledList = AlphaStartActivity.filterApps(getActivity(), AlphaStartActivity.appFilter);
                    Collections.shuffle(AlphaStartActivity.shuffledList);
                    adapter = new AppListAdapter(AlphaStartActivity.shuffledList);
                    appListView.setAdapter(adapter);
                }
            }
        } catch (Exception ex) {

        }


        nativeAd = new NativeAd(getActivity(), getResources().getString(R.string.fb_native));
        nativeAd.setAdListener(this);
        // Loads asynchronously; the result arrives in this fragment's onAdLoaded or onError.
        nativeAd.loadAd();


        myView.findViewById(R.id.dStart).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // checkPermissions comes from BaseFragment, and which of the three callbacks runs
                // decides whether the next screen opens or a snackbar appears.
                checkPermissions(permissions, new PermissionCallback() {

                    @Override
                    public void onGranted() {
                        // Cleared before the next screen starts, so no earlier progress listener
                        // stays attached.
                        MyApplication.getInstance().attachActivity(getActivity());
                        MyApplication.permissionPending = false;
                        MyApplication.setProgressListener(null);
                        startActivity(new Intent(getActivity(), ImageSelectionActivity.class));

                    }

                    @Override
                    public void onDenied() {
                        // The Allow action asks for the permission again; a grant opens
                        // ImageSelectionActivity through onGranted.
                        final PermissionCallback callback = this;
                        Snackbar.make(getView(), "Allow Permission First !", Snackbar.LENGTH_LONG).setAction("Allow", new View.OnClickListener() {
                            public void onClick(View view) {
                                checkPermissions(permissions, callback);

                            }
                        }).show();
                    }

                    @Override
                    public void onPermanentlyDenied() {
                        Snackbar.make(getView(), "Go to Setting Allow Permission!", Snackbar.LENGTH_LONG).setAction("Setting", new View.OnClickListener() {
                            public void onClick(View view) {
                                // Opens this app's system details screen so the user can grant
                                // storage access there, using request code 5.
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                startActivityForResult(intent, 5);
                            }
                        }).show();
                    }
                });
                // Shown right after the permission check is started, whatever its outcome.
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }

            }
        });
        myView.findViewById(R.id.dMyAlbum).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                checkPermissions(permissions, new PermissionCallback() {

                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(getActivity(), MyCreationActivity.class);
                        getActivity().startActivity(intent);

                    }

                    @Override
                    public void onDenied() {
                        // As with the start button, the Allow action asks again before
                        // MyCreationActivity opens.
                        final PermissionCallback callback = this;
                        Snackbar.make(getView(), "Allow Permission First !", Snackbar.LENGTH_LONG).setAction("Allow", new View.OnClickListener() {
                            public void onClick(View view) {
                                checkPermissions(permissions, callback);
                            }
                        }).show();
                    }

                    @Override
                    public void onPermanentlyDenied() {
                        Snackbar.make(getView(), "Go to Setting Allow Permission!", Snackbar.LENGTH_LONG).setAction("Setting", new View.OnClickListener() {
                            public void onClick(View view) {
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                startActivityForResult(intent, 5);
                            }
                        }).show();
                    }
                });
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }
        });
        myView.findViewById(R.id.dRateApp).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    Intent IRate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName()));
                    try {
                        startActivity(IRate);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                }

            }
        });

        // Created after the click listeners are set; this still comes before any click, since
        // clicks are delivered only after onCreateView returns.
        interstitialAd = new InterstitialAd(getActivity(), getResources().getString(R.string.fb_interestial_id));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Load the next interstitial.
                interstitialAd.destroy();
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        // First interstitial request; later requests follow each dismissal.
        interstitialAd.loadAd();
        // Creates the shared directory and any missing parents; the result of mkdirs is not
        // checked.
        if (!FfmpegFiles.dir.exists()) {
            FfmpegFiles.dir.mkdirs();
        }
        return myView;
    }

    @Override
    public void onDestroyView() {
        // Ends the refresh timer; a new view starts its own.
        handler.removeCallbacksAndMessages(null);
        // Drops the static references so the destroyed view is not held; applyAdapter does nothing
        // until the next onCreateView.
        appListView = null;
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // onDestroy follows onDestroyView, so the refresh timer has already been stopped here.
        interstitialAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
