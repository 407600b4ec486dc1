/*
 * Runs the same checks against each of four launcher screens, one parameterized run per screen
 * name and its raw clip. Before each test the shadow media player is told the clip lasts 65
 * seconds, music volume is set to 5, and the screen is found among the launcher entries and driven
 * to the resumed state, with its player read from a private field. Tests click the play button,
 * advance the main looper's clock and read the position bar, countdown text, button background and
 * stream volume. Every timed check therefore relies on the update work the screen posts to the
 * main looper.
 */
package com.dranodor.gogulmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs of each screen, started from its launcher entry. Robolectric's media player stands in
 * for the device's decoder: each test tells it the length of the screen's clip.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Clip length in milliseconds, so each 1% of the position bar is 650 ms and the countdown
     * starts at 65 seconds.
     */
    private static final int DURATION = 65_000;

    /**
     * The screen name becomes the test name, and the second column is the raw resource id passed
     * to the constructor.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                {"com.dranodor.gogulmixer.G4", R.raw.bediy},
                {"com.dranodor.gogulmixer.G5", R.raw.dheka},
                {"com.dranodor.gogulmixer.G6", R.raw.mago},
                {"com.dranodor.gogulmixer.G7", R.raw.kapon},
        });
    }

    private final String screen;
    /**
     * The resource URI must match what the screen hands to its player, or the media info and data
     * source assertions would not line up.
     */
    private final DataSource clip;
    private final AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.AUDIO_SERVICE);
    private ActivityController<? extends Activity> controller;
    private AppCompatActivity activity;
    private MediaPlayer player;

    public ScreensTest(String screen, int clip) {
        this.screen = screen;
        this.clip = DataSource.toDataSource("android.resource://com.dranodor.gogulmixer/" + clip);
    }

    @Before
    public void openFromLauncher() throws Exception {
        // Has to be registered before the screen is built, because the screen prepares its player
        // during setup and the shadow needs this entry to report the duration.
        ShadowMediaPlayer.addMediaInfo(clip, new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        // Set before launch so the volume bar and its label can be checked against a known
        // starting value of 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Only activities with a MAIN/LAUNCHER filter in this package are returned, so a screen
        // without a launcher entry falls through to the error below.
        for (ResolveInfo entry : context.getPackageManager().queryIntentActivities(main, 0)) {
            if (entry.activityInfo.name.equals(screen)) {
                Class<? extends Activity> type = Class.forName(screen).asSubclass(Activity.class);
                // setup() takes the activity through create, start, resume and visible, so the
                // test begins on a ready screen.
                controller = Robolectric.buildActivity(type,
                        new Intent(main).setClassName(context, screen)).setup();
                activity = (AppCompatActivity) controller.get();
                // Depends on the screen keeping its player in a field named mediaPlayer.
                player = ReflectionHelpers.getField(activity, "mediaPlayer");
                return;
            }
        }
        throw new AssertionError(screen + " has no launcher entry");
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Returns the drawable resource id the play button's background was built from, which tells
     * the play and pause images apart.
     */
    private int background() {
        return shadowOf(view(R.id.play).getBackground()).getCreatedFromResId();
    }

    /**
     * Advances the main looper's clock and runs every task due within that span.
     */
    private static void seconds(int count) {
        ShadowLooper.idleMainLooper(count, TimeUnit.SECONDS);
    }

    private void touchPositionBar() {
        long now = SystemClock.uptimeMillis();
        view(R.id.seekbar).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Runs whatever the touch posted so the seek has happened before the caller checks the
        // position.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensWithIconVolumeAndClip() {
        assertTrue((activity.getSupportActionBar().getDisplayOptions()
                & ActionBar.DISPLAY_SHOW_HOME) != 0);
        SeekBar volume = (SeekBar) view(R.id.seekBar2);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        assertEquals(5, volume.getProgress());
        assertEquals("5", text(R.id.textView1));
        assertEquals(clip, shadowOf(player).getDataSource());
        assertEquals(DURATION, player.getDuration());
    }

    @Test
    public void playButtonPlaysThenPauses() {
        view(R.id.play).performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.playy, background());
        view(R.id.play).performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.pause, background());
    }

    @Test
    public void positionAndCountdownFollowPlaybackUntilPause() {
        view(R.id.play).performClick();
        seconds(1);
        // The bar shows percent of the clip, truncated: 1000 of 65000 ms gives 1.5, shown as 1,
        // and after 2000 ms 3.07 gives 3.
        assertEquals(1, ((SeekBar) view(R.id.seekbar)).getProgress());
        // Remaining time is 64 s, shown as minutes and seconds without padding, so 1 minute 4
        // seconds reads 1:4.
        assertEquals("1:4", text(R.id.textTimer));
        seconds(1);
        assertEquals(3, ((SeekBar) view(R.id.seekbar)).getProgress());
        assertEquals("1:3", text(R.id.textTimer));
        view(R.id.play).performClick();
        seconds(1);
        // Taken one second after pausing so any update already due has run, then compared after
        // five more seconds to show updates stopped.
        String shown = text(R.id.textTimer);
        seconds(5);
        assertEquals(shown, text(R.id.textTimer));
    }

    @Test
    public void quickResumeCountsDownOnceFromTheRemainingTime() {
        view(R.id.play).performClick();
        // Plays 2.5 s, pauses for 250 ms, then resumes at 2500 ms into the clip.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        view(R.id.play).performClick();
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        view(R.id.play).performClick();
        seconds(1);
        // After one more second the position is 3500 ms, leaving 61.5 s, or 1:1. A second update
        // chain left over from the first play would make the text move faster than this.
        assertEquals("1:1", text(R.id.textTimer));
        seconds(1);
        assertEquals("1:0", text(R.id.textTimer));
    }

    @Test
    public void touchSeeksOnlyWhilePlaying() {
        view(R.id.play).performClick();
        ((SeekBar) view(R.id.seekbar)).setProgress(25);
        // Seeking uses the bar's current progress of 25, since the assertion expects 25% of the
        // clip.
        touchPositionBar();
        // 65000 / 100 * 25 = 16250 ms.
        assertEquals(DURATION / 100 * 25, player.getCurrentPosition());
        seconds(1);
        // One second later the position is about 17250 ms, leaving about 47.7 s, shown as 0:47.
        assertEquals("0:47", text(R.id.textTimer));
        view(R.id.play).performClick();
        int paused = player.getCurrentPosition();
        ((SeekBar) view(R.id.seekbar)).setProgress(50);
        touchPositionBar();
        // While paused the touch must not move the player, even though the bar now reads 50.
        assertEquals(paused, player.getCurrentPosition());
    }

    @Test
    public void volumeBarSetsMusicVolume() {
        ((SeekBar) view(R.id.seekBar2)).setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("3", text(R.id.textView1));
    }

    @Test
    public void clipEndShowsPauseAndStopsUpdates() {
        view(R.id.play).performClick();
        // Runs past the 65 s end so the completion handling fires.
        seconds(66);
        assertEquals(R.drawable.pause, background());
        // The last update before the end leaves the bar at 99, not 100, and the completion
        // handling leaves it there.
        assertEquals(99, ((SeekBar) view(R.id.seekbar)).getProgress());
        String shown = text(R.id.textTimer);
        seconds(5);
        assertEquals(shown, text(R.id.textTimer));
    }

    @Test
    public void closingReleasesThePlayerAndStopsUpdates() {
        view(R.id.play).performClick();
        seconds(1);
        controller.pause().stop().destroy();
        // END is the shadow state after release, so destroying the screen has to release its
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        String shown = text(R.id.textTimer);
        seconds(5);
        assertEquals(shown, text(R.id.textTimer));
    }

    private Intent clickMenu(int id) {
        // A popup menu supplies a plain Menu instance, so the options menu can be built without an
        // action bar.
        Menu menu = new PopupMenu(activity, view(R.id.play)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(3, menu.size());
        activity.onOptionsItemSelected(menu.findItem(id));
        // Returns the intent the screen passed to startActivity, or null if nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void moreSearchesTheMakersApps() {
        Intent more = clickMenu(R.id.more);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("market://search?q= Sample Studio", more.getDataString());
    }

    @Test
    public void rateOpensTheMarketPage() {
        Intent rate = clickMenu(R.id.rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.example.soundmixer", rate.getDataString());
    }

    @Test
    public void shareSendsTheStoreLink() {
        Intent chooser = clickMenu(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.soundmixer",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
