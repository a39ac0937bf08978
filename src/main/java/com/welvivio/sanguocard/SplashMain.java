/*
 * Shows the splash layout for two seconds, then opens SanguoCardMain and finishes. A Timer posts
 * the launch onto the UI thread. If the splash has been stopped by then, the launch is held back
 * and onResume performs it when the user returns, using the timeTaskOut, splashFinished and
 * runInBackground flags.
 */
package com.welvivio.sanguocard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.m543.pay.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashMain extends Activity {
    
    /**
     * Set by onStop and cleared by onResume; while true, enterToNBAHero only records that the
     * delay has passed.
     */
    private boolean runInBackground = false;
    private boolean timeTaskOut = false;
    private boolean splashFinished = false;
    private Timer progressTimer;
    
    private void setTimeTask() {
        progressTimer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeTaskOut = true;
                        enterToNBAHero();
                    }
                });
            }
        };
        // Fires once after 2 * 1000 = 2000 ms; the launch itself runs on the UI thread, after or
        // before onResume and onStop, never beside them.
        progressTimer.schedule(tt, 1000*2);
    }
    
    /**
     * Example: the user leaves at 1 s, and the timer fires at 2 s and sets both flags without
     * starting anything. On return, onResume sees the flags and calls this again, which now
     * launches the game.
     */
    public void enterToNBAHero() {
        splashFinished = true;
        if (!runInBackground) {
            Intent intent = new Intent();
            intent.setClass(this, SanguoCardMain.class);
            startActivity(intent);
            finish();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView( R.layout.splash );
        setTimeTask();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        runInBackground = false;
        if (timeTaskOut) {
            if (splashFinished) {
                enterToNBAHero();
            } 
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        runInBackground = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending timer so it cannot launch the game after the splash is gone.
        progressTimer.cancel();
    }
}
