// Stand-in for the Bridge library (com.livefront:bridge), which no registry serves. The library keeps
// saved state out of the Bundle; this stand-in hands the state straight to the SavedStateHandler it
// was given, in the Bundle itself.
package com.livefront.bridge;

import android.content.Context;
import android.os.Bundle;

public class Bridge {

    private static SavedStateHandler handler;

    public static void initialize(Context context, SavedStateHandler savedStateHandler) {
        handler = savedStateHandler;
    }

    public static void saveInstanceState(Object target, Bundle state) {
        handler.saveInstanceState(target, state);
    }

    /**
     * A null state (a fresh start) restores nothing.
     */
    public static void restoreInstanceState(Object target, Bundle state) {
        if (state != null) {
            handler.restoreInstanceState(target, state);
        }
    }

    /**
     * Nothing is kept outside the Bundle, so there is nothing to clear.
     */
    public static void clear(Object target) {
    }
}
