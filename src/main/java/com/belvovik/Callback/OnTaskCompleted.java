package com.belvovik.Callback;

/**
 * Defines the interface for which the custom callback executes with the completion of a task
 */
public interface OnTaskCompleted {
    /**
     * Called once the task finishes, with true on success and false otherwise.
     */
    void onTaskCompleted(boolean success);
}
