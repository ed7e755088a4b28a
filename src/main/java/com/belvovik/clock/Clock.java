// Clock: the app's own ticking clock behind OnClockTickListener.
// It replaces nothing outside; it posts a tick on the main thread once a second.
package com.belvovik.clock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;

import java.util.ArrayList;

/**
 * Starts ticking as soon as it is made. Each tick runs on the main thread one second after the
 * previous one and calls OnSecondTick on every listener, then OnMinuteTick when the minute differs
 * from the one seen at the previous tick (or at construction). The first tick comes one second
 * after construction, never from the constructor, so a listener added right after construction
 * gets every tick.
 */
public class Clock {

    private final ArrayList<OnClockTickListener> listeners = new ArrayList<OnClockTickListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int lastMinute;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The time comes from setToNow rather than from counting ticks, so a late tick does
            // not put the clock behind.
            Time time = new Time();
            time.setToNow();

            for (OnClockTickListener listener : listeners) {
                listener.OnSecondTick(time);
            }

            // Any change counts, so 59 to 0 fires too; each minute is reported once, on the first
            // tick that sees it.
            if (time.minute != lastMinute) {
                lastMinute = time.minute;
                for (OnClockTickListener listener : listeners) {
                    listener.OnMinuteTick(time);
                }
            }

            // Posted after the listeners have run, so each interval is one second plus their run
            // time, and ticks drift later.
            scheduleNextTick();
        }
    };

    // Jamar passes 0 as mode; no caller gives it a meaning.
    public Clock(Context context, int mode) {
        Time time = new Time();
        time.setToNow();
        // Taken here so the first tick fires OnMinuteTick only if the minute has changed since
        // construction.
        lastMinute = time.minute;

        scheduleNextTick();
    }

    public void AddClockTickListener(OnClockTickListener listener) {
        listeners.add(listener);
    }

    // The delay is measured on the Handler's own clock only, so ticks come once a second on any host.
    private void scheduleNextTick() {
        handler.postDelayed(tick, 1000);
    }
}
