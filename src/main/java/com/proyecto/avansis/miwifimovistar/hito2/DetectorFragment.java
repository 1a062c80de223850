/*
 * Drives a signal meter for the current Wi-Fi network. onCreateView shows the SSID, starts a Timer
 * that every 4000 ms converts the RSSI into signalLevel on the UI thread and turns the needle to
 * it, and starts a beep loop. The beep loop reschedules itself on handler and picks its delay from
 * the latest signalLevel, so the two paths share that field. rotateNeedle keeps needleAngle, so
 * each animation starts where the previous one ended. onDestroy stops the timer, clears the
 * pending beeps and releases the player.
 */
package com.proyecto.avansis.miwifimovistar.hito2;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.proyecto.avansis.miwifimovistar.R;
import com.proyecto.avansis.miwifimovistar.router.WifiUtils;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class DetectorFragment extends Fragment {
    private Button startButton;
    private TextView downloadText;
    private TextView uploadText;
    private ImageView needle;
    private int needleAngle = 0;
    private MediaPlayer mediaPlayer;
    private int signalLevel;
    private int slowDelay = 3000;
    private int fastDelay = 100;
    private final Random random = new Random();
    private final Handler handler = new Handler();
    private Timer timer;
    /**
     * Only gates playback: the beep loop keeps rescheduling while this is false, it just plays
     * nothing.
     */
    public boolean beepEnabled = false; //bandera para controlar el sonido del beep
    /**
     * Message 291 shows arg1 and arg2 as download and upload rates and turns the needle to arg1.
     * Message 256 resets the download label and needle and re-enables the start button.
     */
    private Handler speedHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 291) {
                downloadText.setText(message.arg1 + "KB/S");
                uploadText.setText(message.arg2 + "KB/S");
                rotateNeedle(message.arg1);
            }
            if (message.what == 256) {
                downloadText.setText("0KB/S");
                rotateNeedle(0);
                startButton.setText("\u5f00\u59cb\u6d4b\u8bd5");
                startButton.setEnabled(true);
            }
        }
    };

    /**
     * Creates the player on first use only, then posts one run of the loop. Each run plays if
     * enabled and calls this method again, so a single call keeps one chain going until the
     * handler's callbacks are removed.
     */
    private void scheduleBeep() {

        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.beep);
        }

        //con esto prefecionamos el intervalo de tiempo con el que se muestran los beeps
        int rand = (6 + 1000 * random.nextInt(5));
        int rangeBeep = fastDelay;

        // A stronger signal gives a shorter gap: above 130 is 100 ms, 90 to 130 is 1000 ms, 45 to
        // 89 is 2000 ms, and anything lower is 3000 ms. For example an RSSI of -50 gives
        // signalLevel 125 and a 1000 ms gap.
        if (signalLevel > 130) {
            rangeBeep = fastDelay;
        } else if (signalLevel >= 90 && signalLevel <= 130) {
            rangeBeep = 1000;
        } else if (signalLevel >= 45 && signalLevel < 90) {
            rangeBeep = 2000;
        } else {
            rangeBeep = slowDelay;
        }

        handler.postDelayed(new Runnable() {
            public void run() {
                // scheduleBeep sits inside the try, so if start throws IllegalStateException the
                // exception is printed and no further beep is scheduled.
                try {
                    if (beepEnabled)
                        mediaPlayer.start();
                    scheduleBeep();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }, rangeBeep);


    }

    /**
     * Rotate the indicator needle to the specified degree
     *
     * @param degree The degree that the needle will make
     */
    private void rotateNeedle(int degree) {

        // The pivot is the view's right edge (x 1.0) at half its height, so the needle swings
        // around that point. Fill-after holds the final angle, and needleAngle is updated so the
        // next call animates from here.
        RotateAnimation animation = new RotateAnimation(needleAngle, degree,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, .5f);
        animation.setFillAfter(true);
        animation.setDuration(1000);
        needleAngle = degree;
        needle.startAnimation(animation);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.detector, container, false);
        needle = (ImageView) rootView.findViewById(R.id.needle);

        TextView t = (TextView) rootView.findViewById(R.id.textView1);
        String ssid = WifiUtils.getCurrentSsid(getActivity());
        // Removes every slash and one pair of surrounding double quotes, so an SSID reported as
        // "Home" is shown as Home.
        ssid = ssid.replace("/", "");
        ssid = ssid.replaceAll("^\"(.*)\"$", "$1");
        t.setText(ssid);

        // The task runs on the Timer's own thread with no initial delay. The work is posted to the
        // UI thread because it touches the needle view.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Maps RSSI linearly onto the needle angle with integer division: -100
                        // gives 35, -50 gives 125, -40 gives 143.
                        signalLevel = (WifiUtils.getCurrentRssi(getActivity())+100)*180/100+35;
                        Log.e("potencia", Integer.toString(WifiUtils.getCurrentRssi(getActivity())));
                        Log.e("current", Integer.toString((WifiUtils.getCurrentRssi(getActivity())+100)*180/100+35));
                        rotateNeedle(signalLevel);

                    }
                });
            }
        }, 0, 4000);
        //schedule beep
        scheduleBeep();


        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further needle updates, and the beep loop is removed. The beep
        // player is then stopped and released.
        if (timer != null)
            timer.cancel();
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }


}
