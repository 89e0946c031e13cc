/*
 * The loading screen finishes at once when no activity started it for a result. When a calling
 * activity is set, it stays open with its spinner visible.
 */
package com.norrara.sdk;

import android.content.ComponentName;
import android.view.View;

import com.norrara.sdk.ads.LoadingScreenActivity;
import com.norrara.sdk.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingScreenTest {

    @Test
    public void finishesWithoutCallerAndShowsItsSpinnerForOne() {
        assertTrue(Robolectric.buildActivity(LoadingScreenActivity.class).setup().get().isFinishing());

        ActivityController<LoadingScreenActivity> controller = Robolectric.buildActivity(LoadingScreenActivity.class);
        // Any component name serves as the caller; no such activity needs to exist.
        shadowOf(controller.get()).setCallingActivity(new ComponentName("com.example.game", "com.example.game.Game"));
        LoadingScreenActivity screen = controller.setup().get();
        assertFalse(screen.isFinishing());
        // The spinner is already visible right after setup, before any delay has run.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mainSpinner1).getVisibility());
    }
}
