package com.alridex.slimefluids.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Defines the ActionLimitManager class that provides functionality to manage the limit of actions allowed per day.
 */
public class ActionLimitManager {
    /**
     * All instances read and write the same prefs file, so the count is shared however many
     * managers exist.
     */
    private static final String PREFS_NAME = "com.alridex.slimefluids"; // SharedPreferences file name
    private static final String KEY_ACTION_COUNT = "actionCount"; // Key for the action count in SharedPreferences
    private static final String KEY_DATE = "lastActionDate"; // Key for the last action date in SharedPreferences
    /**
     * Two actions pass per day with this value. The day's first call stores 1 and returns true,
     * the next counts 2 and passes, and count 3 is refused.
     */
    private static final int MAX_ACTION_LIMIT = 2; // Maximum number of actions allowed per day

    private Context context; // Context to access SharedPreferences

    // Constructor to initialize the context
    private ActionLimitManager(Context context) {
        this.context = context;
    }

    // Static method to get the instance of ActionLimitManager
    public static ActionLimitManager getInstance(Context context) {
        // Each call builds a new instance; no state is kept in it beyond the Context.
        return new ActionLimitManager(context);
    }

    // Method to check if an action can be performed based on the daily limit
    public boolean canPerformAction() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Date currentDate = Calendar.getInstance().getTime(); // Get the current date
        // The date uses the device's default time zone, so the day rolls over at local midnight.
        String currentDateString = new SimpleDateFormat("yyyy-MM-dd").format(currentDate); // Format the current date

        // Check if the current date is different from the last stored date
        String lastDateString = prefs.getString(KEY_DATE, "");
        // Any differing date resets the count, including the clock moving backwards. On first run
        // the stored date is empty, which also counts as a new day.
        if (!currentDateString.equals(lastDateString)) {
            // If dates are different, reset the counts
            editor.putString(KEY_DATE, currentDateString);
            editor.putInt(KEY_ACTION_COUNT, 1);
            editor.apply();
            return true; // Allow the action
        }

        // Get the current action count
        int actionCount = prefs.getInt(KEY_ACTION_COUNT, 0);
        actionCount++;

        // Update the action count in SharedPreferences
        editor.putInt(KEY_ACTION_COUNT, actionCount);
        // Refused calls are still counted and saved. apply() updates the in-memory prefs at once,
        // so the next call sees the new count before the disk write ends.
        editor.apply();

        // Check if the action count has exceeded the daily limit
        if (actionCount > MAX_ACTION_LIMIT) {
            return false; // Disallow the action
        }

        return true; // Allow the action
    }
}
