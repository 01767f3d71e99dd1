/*
 * Exercises the launcher home screen: the pager's two app-grid pages and the native ad on the
 * first, Start and My Album behind the storage permissions, the page timers stopping when home is
 * destroyed, and the Rate button. setUp gives each test a fresh app and installs two more
 * launchable apps, which the grids are expected to treat differently. Permission replies go
 * through deny and answer, which set the shadow's grant and rationale state first and then answer
 * home's pending request the way the system dialog would. As a result, whatever home does after
 * the reply already sees the new permission state.
 */
package com.dream.videomakerwithmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.AdAppListFragment;
import com.AppListFragment;
import com.dream.videomakerwithmusic.ui.AlphaStartActivity;
import com.dream.videomakerwithmusic.ui.ImageSelectionActivity;
import com.dream.videomakerwithmusic.ui.MyCreationActivity;
import com.facebook.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Home screen (jobs 1 to 3): both pages' app grids and the native ad, Start and My Album behind
 * the storage permissions, and Rate.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * answer compares home's request to this array as an ordered list, so the order here is the
     * order home must ask in.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        AppFlow.freshApp();
        // The grids are expected to list this app and "Other Dream" but never "Not Ours".
        install("com.dream.other", "Other Dream");
        install("org.other.app", "Not Ours");
    }

    /**
     * An installed app with a launcher activity.
     */
    private static void install(String pkg, String label) {
        // Registers the package, a Main activity in it and a MAIN/LAUNCHER filter on that
        // activity, so a launcher query returns the app and its launch intent resolves to that
        // component.
        ShadowPackageManager pm = shadowOf(AppFlow.app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    private static Fragment page(Activity home, int position) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager);
        // Asks the pager's own adapter for the fragment at position, so the tests reach the
        // fragment the pager uses.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    /**
     * Only cells attached as the grid's children are read, in child order, so the list's size is
     * the number of apps the grid shows.
     */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.appName)).getText().toString());
        }
        return names;
    }

    /**
     * The shown view whose text is text, or null.
     */
    private static View findText(View view, String text) {
        // Depth-first; a view that is not visible hides itself and everything under it, so text in
        // a hidden layout is never matched.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps button, and answers the permission request with a denial.
     */
    private static void deny(Activity home, int button, boolean mayAskAgain) {
        // Both permissions are denied and the rationale flag is set before the tap, so home's
        // checks see this state. True leads to the Allow prompt, false to the settings prompt, as
        // deniedStartOffersAllowThenSettings shows.
        shadowOf(AppFlow.app()).denyPermissions(STORAGE);
        for (String permission : STORAGE) {
            shadowOf(AppFlow.app().getPackageManager()).setShouldShowRequestPermissionRationale(permission, mayAskAgain);
        }
        AppFlow.tap(home.findViewById(button));
        answer(home, PackageManager.PERMISSION_DENIED);
    }

    /**
     * The system's permission dialog answers home's request for both storage permissions.
     */
    private static void answer(Activity home, int result) {
        // Home must have asked for exactly both storage permissions, in STORAGE order.
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions));
        if (result == PackageManager.PERMISSION_GRANTED) AppFlow.grantStorage();
        // Both entries carry the same result, matching the two names.
        AppFlow.answerPermissions(home, STORAGE, new int[]{result, result});
        // Half a second of main-looper time lets work posted after the reply run, such as starting
        // the next screen.
        AppFlow.idle(500);
    }

    @Test
    public void bothPagesShowMatchingAppsAndTheAd() throws Exception {
        Activity home = AppFlow.launch();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount());
        Fragment first = page(home, 0);
        Fragment second = page(home, 1);
        assertTrue(first instanceof AdAppListFragment);
        assertTrue(second instanceof AppListFragment);

        ViewGroup ad = (ViewGroup) first.getView().findViewById(R.id.native_ad_container);
        assertEquals(1, ad.getChildCount());
        assertEquals("Sponsored", ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("Install", ((TextView) ad.findViewById(R.id.native_ad_call_to_action)).getText().toString());
        assertEquals(View.GONE, first.getView().findViewById(R.id.ddloveBanner).getVisibility());

        // The own app's label is loaded the same way the grid's labels are expected to appear.
        String own = home.getApplicationInfo().loadLabel(home.getPackageManager()).toString();
        HashSet<String> expected = new HashSet<>(Arrays.asList(own, "Other Dream"));
        RecyclerView firstGrid = (RecyclerView) first.getView().findViewById(R.id.listAppListFooter);
        RecyclerView secondGrid = (RecyclerView) second.getView().findViewById(R.id.listAppListFooter);
        assertEquals(expected, new HashSet<>(names(firstGrid)));
        // Together with the set equality, the size of 2 rules out a duplicate or a third entry.
        assertEquals(2, names(firstGrid).size());
        assertEquals(expected, new HashSet<>(names(secondGrid)));
        assertEquals(2, names(secondGrid).size());

        // In each grid, tapping "Other Dream" must start its Main activity with the launcher
        // category.
        for (RecyclerView grid : new RecyclerView[]{firstGrid, secondGrid}) {
            AppFlow.tap(grid.getChildAt(names(grid).indexOf("Other Dream")));
            Intent started = shadowOf(home).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(new ComponentName("com.dream.other", "com.dream.other.Main"), started.getComponent());
            assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        }
    }

    @Test
    public void grantedStartAndMyAlbumOpenTheirScreens() throws Exception {
        AppFlow.grantStorage();
        Activity home = AppFlow.launch();
        // The interstitial is private, so it is read by reflection. It is loaded after launch and
        // no longer loaded after Start, which is how the test sees that it was shown.
        Field field = AdAppListFragment.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        InterstitialAd interstitial = (InterstitialAd) field.get(page(home, 0));
        assertTrue(interstitial.isAdLoaded());

        AppFlow.tap(home.findViewById(R.id.dStart));
        assertFalse("interstitial not shown", interstitial.isAdLoaded());
        assertTrue(AppFlow.next(home) instanceof ImageSelectionActivity);

        AppFlow.tap(home.findViewById(R.id.dMyAlbum));
        assertTrue(AppFlow.next(home) instanceof MyCreationActivity);
    }

    @Test
    public void deniedStartOffersAllowThenSettings() throws Exception {
        Activity home = AppFlow.launch();
        View screen = home.getWindow().getDecorView();

        // With rationale allowed, the denial shows the Allow prompt and starts nothing. Allow asks
        // again, and a grant then opens the screen that was asked for.
        deny(home, R.id.dStart, true);
        assertNotNull(findText(screen, "Allow Permission First !"));
        assertNull(shadowOf(home).getNextStartedActivity());
        AppFlow.tap(findText(screen, "Allow"));
        answer(home, PackageManager.PERMISSION_GRANTED);
        assertTrue(AppFlow.next(home) instanceof ImageSelectionActivity);

        deny(home, R.id.dMyAlbum, true);
        AppFlow.tap(findText(screen, "Allow"));
        answer(home, PackageManager.PERMISSION_GRANTED);
        assertTrue(AppFlow.next(home) instanceof MyCreationActivity);

        // Without rationale the prompt points to settings, and Setting opens this app's details
        // page through a package URI.
        deny(home, R.id.dStart, false);
        assertNotNull(findText(screen, "Go to Setting Allow Permission!"));
        AppFlow.tap(findText(screen, "Setting"));
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.parse("package:" + home.getPackageName()), settings.getData());
    }

    @Test
    public void leftHomeEndsItsTimersAndDropsALateAd() throws Exception {
        Intent start = AppFlow.app().getPackageManager().getLaunchIntentForPackage(AppFlow.app().getPackageName());
        // The controller is kept so the test can drive pause, stop and destroy itself.
        ActivityController<AlphaStartActivity> home = Robolectric.buildActivity(AlphaStartActivity.class, start).setup();
        AppFlow.idle(100);
        AdAppListFragment first = (AdAppListFragment) page(home.get(), 0);
        Handler[] timers = {timer(first), timer(page(home.get(), 1))};
        home.pause().stop().destroy();
        // After destroy neither page's handler may hold a pending message 0; the late onAdLoaded
        // call must then return without throwing for the test to pass.
        for (Handler timer : timers) assertFalse(timer.hasMessages(0));
        // The ad service answers after the screen is gone.
        first.onAdLoaded(null);
    }

    private static Handler timer(Fragment page) throws Exception {
        // getDeclaredField searches only the page's own class, so each fragment class must declare
        // its own handler field.
        Field field = page.getClass().getDeclaredField("handler");
        field.setAccessible(true);
        return (Handler) field.get(page);
    }

    @Test
    public void rateOpensTheStoreOrSaysThereIsNone() throws Exception {
        // With activity checking on, starting an intent that nothing resolves throws, which is how
        // the first tap finds no store.
        shadowOf(AppFlow.app()).checkActivities(true);
        Activity home = AppFlow.launch();
        AppFlow.tap(home.findViewById(R.id.dRateApp));
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        // Once a store activity resolves the market details URI for this package, the tap must
        // start a VIEW intent with exactly that URI.
        Uri store = Uri.parse("market://details?id=" + home.getPackageName());
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = shadowOf(home.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.vending", "Store"));
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), market);
        AppFlow.tap(home.findViewById(R.id.dRateApp));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(store, started.getData());
    }
}
