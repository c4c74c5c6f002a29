/*
 * Keeps one Context and one Handler in statics for code that has no context of its own. init must
 * run first, and the getters return null until it does. The Handler binds to the looper of the
 * thread that first calls init.
 */
package com.cyveria.game;

import android.content.Context;
import android.os.Handler;

// global context/handler
public class AppContext {
    private static boolean initialized;
    private static Context context;
    private static Handler handler;
    
    // only the first call takes effect
    public static void init(Context appContext) {
        if (!initialized) {
            context = appContext;
            handler = new Handler();
            initialized = true;
        }
    }
    
    public static Context getContext() {
        return context;
    }
    
    public static Handler getHandler() {
        return handler;
    }
}
