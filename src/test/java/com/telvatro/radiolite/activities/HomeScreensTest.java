/*
 * Runs the app from its launcher activity on the sample tree at stubs/sample-db.json. It covers
 * Home's tabs, the cast item and its coach mark, the retry path on an unreadable tree, the tab
 * links, Live TV and Settings. Most tests start through StartApp.follow, which builds each started
 * activity in turn and returns the last one. Clicks go through find, which matches only shown,
 * on-screen views. Each started intent is popped from the application's queue in the order it was
 * started.
 */
package com.telvatro.radiolite.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.material.tabs.TabLayout;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.ServiceHost;
import com.telvatro.radiolite.StartApp;
import com.telvatro.radiolite.TestState;
import com.telvatro.radiolite.util.RadioServiceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The start with the sample tree, Home's three tabs and Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /**
     * System property holding the tree's path. Tests switch it partway through to make the next
     * load fail or succeed.
     */
    private static final String DB = "firebase.database.json";

    @Before
    public void setUp() {
        TestState.reset();
        // Points straight at the sample file instead of a temp copy, so its URLs keep their
        // localhost:8089 host.
        System.setProperty(DB, "stubs/sample-db.json");
        ServiceHost.bind();
    }

    private static HomeActivity start() throws Exception {
        // Throws ClassCastException if the launch chain stops anywhere but Home, for example on
        // the splash with Retry shown.
        return (HomeActivity) StartApp.follow(StartApp.launcher());
    }

    private static void showTab(Activity home, int position) {
        ((ViewPager) home.findViewById(R.id.station_vp_container)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the clickable view around the text shown in the current tab. */
    private static void click(Activity activity, String text) {
        // find returns null when no shown view has this text, and the loop then throws. If no
        // ancestor is clickable, the walk reaches the decor view's parent, which is not a View,
        // and the cast throws.
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Pages of other tabs are not on screen, so this check keeps a label from a hidden page
        // from being matched.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first in child order, so the first matching view in layout order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Pops the oldest recorded intent; it returns null once none are left, and nextStartedClass
     * then throws.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String nextStartedClass() {
        return nextStarted().getComponent().getClassName();
    }

    @Test
    public void startOpensHomeWithThreeTabsAndTheStations() throws Exception {
        HomeActivity home = start();

        TabLayout tabs = home.findViewById(R.id.station_tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(Arrays.asList("Radios", "Podcasts", "Live TV"), Arrays.asList(
                tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString(),
                tabs.getTabAt(2).getText().toString()));
        assertTrue(StartApp.texts(home).containsAll(Arrays.asList("Radio One", "Radio Two", "Radio Three")));
    }

    @Test
    public void castItemShowsOnceADeviceIsFoundWithTheCoachMarkOnlyOnTheFirstHome() throws Exception {
        HomeActivity home = start();
        MenuItem cast = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.media_route_menu_item);
        String coachMark = home.getString(R.string.introducing_cast);
        assertFalse(cast.isVisible());

        // The coach mark must show as a toast the first time a device appears while Home is open.
        CastContext.getSharedInstance(home).setDeviceAvailable(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cast.isVisible());
        assertTrue(ShadowToast.showedToast(coachMark));

        ShadowToast.reset();
        // The cast context still reports a device, so the second Home shows the item at once, and
        // the coach mark must not repeat.
        HomeActivity later = start();
        assertTrue(((Toolbar) later.findViewById(R.id.toolbar)).getMenu().findItem(R.id.media_route_menu_item).isVisible());
        assertFalse(ShadowToast.showedToast(coachMark));
    }

    @Test
    public void aClosedHomeShowsNoCoachMarkWhenADeviceIsFound() {
        // The splash is built from the launcher intent, and Home from the intent the splash
        // starts. Home is destroyed before a device appears, so nothing may show the toast.
        Robolectric.buildActivity(SplashScreenActivity.class, StartApp.launcher()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, nextStarted()).setup();
        home.pause().stop().destroy();

        CastContext.getSharedInstance(home.get()).setDeviceAvailable(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast(home.get().getString(R.string.introducing_cast)));
    }

    @Test
    public void unreadableTreeShowsRetryAndRetryOpensHomeOnceTheTreeIsBack() throws Exception {
        // Loading from this path must fail, leaving the splash as the last activity with its retry
        // row visible.
        System.setProperty(DB, "target/no-such-tree.json");
        Activity splash = StartApp.follow(StartApp.launcher());
        assertTrue(splash instanceof SplashScreenActivity);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_ll_retry).getVisibility());

        // Restored before Retry so the second load succeeds, and the splash starts Home and
        // finishes.
        System.setProperty(DB, "stubs/sample-db.json");
        click(splash, "Retry");
        assertEquals(HomeActivity.class.getName(), nextStartedClass());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOnLiveTvStepsToPodcasts() throws Exception {
        HomeActivity home = start();
        showTab(home, 2);

        // Back on the third tab must step to the second tab, not close Home.
        home.onBackPressed();

        assertEquals(1, ((ViewPager) home.findViewById(R.id.station_vp_container)).getCurrentItem());
        assertFalse(home.isFinishing());
    }

    @Test
    public void podcastOpensItsDetailAndTheTabLinksOpenTheirScreens() throws Exception {
        HomeActivity home = start();
        showTab(home, 1);

        // Each nextStartedClass call pops one intent, so each assert checks the intent from the
        // click just before it.
        click(home, "Old Stories");
        assertEquals(PodcastDetailActivity.class.getName(), nextStartedClass());
        click(home, "Search podcasts");
        assertTrue(nextStarted().getBooleanExtra("extra-is-podcasts", false));
        click(home, "See all");
        assertEquals(SelectableListActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void stationPlaysAndTheRadioLinksOpenTheirScreens() throws Exception {
        HomeActivity home = start();

        click(home, "Radio Two");
        assertEquals(RadioPlayerActivity.class.getName(), nextStartedClass());
        click(home, "Add");
        assertEquals(AddFavoritesActivity.class.getName(), nextStartedClass());
        click(home, "Search stations");
        // The default is true, so a missing extra fails as well as a true one.
        assertFalse(nextStarted().getBooleanExtra("extra-is-podcasts", true));
    }

    @Test
    public void liveTvChannelOpensItsLink() throws Exception {
        HomeActivity home = start();
        showTab(home, 2);

        click(home, "News TV");

        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The sample tree's address is kept as written, because this test does not rewrite hosts
        // the way StartApp does.
        assertEquals("http://localhost:8089/tv/news", intent.getDataString());
    }

    @Test
    public void liveTvShowsWhenItsChannelsFailToLoad() throws Exception {
        // The splash loads the sample tree and queues Home's intent. Only then is the path broken,
        // so Home's own channel load fails while its start succeeds.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = nextStarted();
        System.setProperty(DB, "target/no-such-tree.json");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        showTab(home, 2);

        assertTrue(StartApp.texts(home).contains("Could not load the channels"));
    }

    @Test
    public void settingsOpenFromHomeAndSwitchPauseInsteadOfDuckingAndAutoStart() throws Exception {
        // The toolbar's home button opens Settings.
        start().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(SettingsActivity.class.getName(), nextStartedClass());

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "Pause for other sounds");
        click(settings, "Play on start");
        assertTrue(RadioServiceUtil.isPlayerPauseInsteadDucking(settings));

        // A fresh splash must now pass EXTRA_AUTO_START true to Home, after "Play on start" was
        // switched.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nextStarted().getBooleanExtra(HomeActivity.EXTRA_AUTO_START, false));
    }
}
