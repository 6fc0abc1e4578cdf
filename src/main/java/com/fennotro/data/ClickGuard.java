/*
 * Reads the click listener already set on each given view and replaces it with a GuardedListener.
 * That wrapper passes a tap on only when at least WATCH_PERIOD milliseconds have passed since the
 * last accepted tap on that view. guard must run after the listeners are set, and a listener set
 * later replaces the guard.
 */
package com.fennotro.data;

import android.os.SystemClock;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Wraps the click listener each view already has, so that a second tap within a second of the
 * first is ignored. A view without a listener is left alone.
 */
public class ClickGuard {
    private static final long WATCH_PERIOD = 1000;

    public static void guard(View view, View... others) {
        wrap(view);
        for (View other : others) {
            wrap(other);
        }
    }

    private static void wrap(View view) {
        View.OnClickListener listener = getListener(view);
        // Skipping a listener that is already a GuardedListener keeps a second guard call from
        // nesting wrappers.
        if (listener != null && !(listener instanceof GuardedListener)) {
            view.setOnClickListener(new GuardedListener(listener));
        }
    }

    private static View.OnClickListener getListener(View view) {
        try {
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            if (info == null) {
                return null;
            }
            Field listenerField = info.getClass().getDeclaredField("mOnClickListener");
            listenerField.setAccessible(true);
            return (View.OnClickListener) listenerField.get(info);
        } catch (Exception e) {
            // Any lookup failure yields null, which leaves the view unchanged.
            return null;
        }
    }

    private static class GuardedListener implements View.OnClickListener {
        private final View.OnClickListener listener;
        /**
         * Starting one period in the past lets the first tap through, since elapsedRealtime is
         * never negative.
         */
        private long lastClick = -WATCH_PERIOD;

        GuardedListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            // With taps at 5000 and 5600 ms, the second gives 600, under 1000, and is dropped
            // without moving lastClick, so the window is counted from the last accepted tap.
            if (now - lastClick >= WATCH_PERIOD) {
                lastClick = now;
                listener.onClick(v);
            }
        }
    }
}
