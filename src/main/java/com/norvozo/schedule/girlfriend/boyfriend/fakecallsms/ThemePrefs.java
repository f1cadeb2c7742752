/*
 * Saves the chosen call-screen theme number as an int in a private preferences file and returns 1
 * when none was saved. setTheme writes synchronously with commit and returns whether the write
 * succeeded.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import android.content.Context;
import android.content.SharedPreferences;

public class ThemePrefs {
    public static boolean setTheme(Context context, int theme) {
        SharedPreferences settings = context.getSharedPreferences("game_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("theme", theme);
        return editor.commit();
    }

    public static int getTheme(Context context) {
        SharedPreferences settings = context.getSharedPreferences("game_info", Context.MODE_PRIVATE);
        return settings.getInt("theme", 1);
    }
}
