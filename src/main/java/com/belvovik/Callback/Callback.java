/*
 * Implements OnTaskCompleted with a callback that ignores the success flag.
 */
package com.belvovik.Callback;

public class Callback implements OnTaskCompleted {
    public void onTaskCompleted(boolean success){
        return;
    }
}
