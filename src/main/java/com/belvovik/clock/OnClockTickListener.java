package com.belvovik.clock;

import android.text.format.Time;

//listener to get the clock view's events
public interface OnClockTickListener {
    // Fired when the time changes each minute
    void OnMinuteTick(Time time);

    // Fired when the time changes each second
    void OnSecondTick(Time time);
}
