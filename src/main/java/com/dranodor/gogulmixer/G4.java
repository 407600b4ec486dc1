/*
 * Plays one bundled audio clip on a screen with a play/pause button, a position bar, a countdown
 * label and a music-volume bar, and its menu shares a link or opens store pages. Each click of the
 * play button starts or pauses the player, resets the countdown, and restarts a one-second chain
 * of posted runnables through updateProgress, which moves the position bar and the label while
 * playback lasts. Touching the position bar seeks the player, and onDestroy drops pending
 * runnables before freeing the player.
 */
package com.dranodor.gogulmixer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

public class G4 extends AppCompatActivity implements MediaPlayer.OnCompletionListener{

    private MediaPlayer mediaPlayer;
    private SeekBar progressBar;
    /**
     * Clip length in milliseconds, re-read from the player on every play-button click and 0 until
     * the first one.
     */
    private int totalDuration;
    /**
     * Countdown in milliseconds for the timer label: set on start and on seek, lowered by 1000 per
     * tick.
     */
    private int remainingMillis;
    private TextView timerView;
    Button playButton;
    final Handler handler = new Handler();



    /**
     * Writes the elapsed percentage to the bar, then only while playing posts a runnable that
     * calls this method again a second later, so the chain stops by itself at the first tick after
     * pause or completion.
     */
    private void updateProgress() {
        float timeElapsed=mediaPlayer.getCurrentPosition();
        float finalTime= totalDuration;
        // Float division keeps the fraction: 30,000 of 120,000 ms gives 25, and 119,000 gives
        // 99.16, cut to 99, the bar's maximum.
        progressBar.setProgress((int) ((timeElapsed / finalTime) * 100));
        if(mediaPlayer.isPlaying()){
            Runnable updater = new Runnable() {
                public void run() {
                    updateProgress();
                    // Decremented before formatting, so the first tick shows the remaining time
                    // less one second. Seconds are not zero-padded, so 65,000 ms shows as 1:5.
                    remainingMillis -=1000;
                    timerView.setText(String.format("%d:%d",
                            TimeUnit.MILLISECONDS.toMinutes(remainingMillis),
                            TimeUnit.MILLISECONDS.toSeconds(remainingMillis) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingMillis))));

                }
            };
            handler.postDelayed(updater, 1000);
        }

    }

    /**
     * Ties the second bar to the music stream volume, ranging from 0 to the stream maximum and
     * starting at the current level; any exception here is printed and swallowed.
     */
    private void setupVolumeControl() {
        try {
            final TextView volumeText = findViewById(R.id.textView1);
            SeekBar seekControl = findViewById(R.id.seekBar2);
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            seekControl.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            seekControl.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeText.setText(String.valueOf(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC)));
            seekControl
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progressValue, boolean fromUser) {
                            // Applies every change, whether from the user or not; flag 0 shows no
                            // system volume panel.
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, progressValue, 0);
                            volumeText.setText(String.valueOf(progressValue));
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "https://play.google.com/store/apps/details?id=com.example.soundmixer";
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via Sample Studio"));

    }




    /**
     * After the clip ends the button gets the same background as after a pause, and the next
     * pending tick schedules no further ones.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playButton.setBackgroundResource(R.drawable.pause);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g4);

        /*for action bar*/
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);

        /*call on volume bar*/
        setupVolumeControl();

        progressBar=findViewById(R.id.seekbar);
        progressBar.setMax(99);


        progressBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(mediaPlayer.isPlaying()){
                    SeekBar sb = (SeekBar)v;
                    // Integer division comes first: for a 185,437 ms clip, 185,437 / 100 = 1,854,
                    // so progress 50 seeks to 92,700 ms, not 92,718.
                    int playPositionInMillisecconds = (totalDuration / 100) * sb.getProgress();
                    mediaPlayer.seekTo(playPositionInMillisecconds);
                    remainingMillis = totalDuration - playPositionInMillisecconds;
                }
                // Returning false lets the SeekBar handle the touch too and move its thumb.
                return false;
            }
        });

        /*for show minutes*/
        timerView = findViewById(R.id.textTimer);

        playButton=findViewById(R.id.play);
        mediaPlayer = MediaPlayer.create(this, R.raw.bediy);

        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                totalDuration = mediaPlayer.getDuration();
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setBackgroundResource(R.drawable.pause);
                }
                else{
                    mediaPlayer.start();
                    // Playback resumes from the current position, so 30,000 ms into a 120,000 ms
                    // clip sets the countdown to 90,000.
                    remainingMillis = totalDuration - mediaPlayer.getCurrentPosition();
                    playButton.setBackgroundResource(R.drawable.playy);
                }
                // Clears any queued tick before starting a new chain; otherwise repeated clicks
                // would run parallel chains and drop the countdown faster than 1000 ms a second.
                handler.removeCallbacksAndMessages(null);
                updateProgress();
            }
        });
        mediaPlayer.setOnCompletionListener(this);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed before release so none reads a released player.
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }

    /**
     * Opens a store search, a store page or the share chooser for the three menu ids; every item
     * is still passed to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == R.id.more) {
            Intent i =new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q= Sample Studio"));
            startActivity(i);

        } else if (id == R.id.rate) {
            Intent i =new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.soundmixer"));
            startActivity(i);
        }

        else if (id == R.id.share) {
            shareApp();

        }

        return super.onOptionsItemSelected(item);
    }


}
