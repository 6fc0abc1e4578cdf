/*
 * Checks ClickGuard on two views guarded in one call. A second tap on the same view straight after
 * the first is dropped, while the other view still takes its own first tap. After the system clock
 * moves on by one second, the first view accepts a tap again, as the per-view counters show.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.fennotro.data.ClickGuard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClickGuardTest {
    @Test
    public void aSecondTapSoonAfterTheFirstIsIgnored() {
        int[] clicks = {0, 0};
        View first = new View(RuntimeEnvironment.getApplication());
        View second = new View(RuntimeEnvironment.getApplication());
        first.setOnClickListener(v -> clicks[0]++);
        second.setOnClickListener(v -> clicks[1]++);
        ClickGuard.guard(first, second);

        first.performClick();
        first.performClick();
        second.performClick();
        assertEquals(1, clicks[0]);
        assertEquals(1, clicks[1]);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        first.performClick();
        assertEquals(2, clicks[0]);
    }
}
