/*
 * Shows one ad so that the next request carries count 01. It then backgrounds the activity for 301
 * s of looper time and resumes it, which logs a new global start screenview. Finally it feeds an
 * accelerometer reading and waits for a further ad load, whose request has count 00 again.
 */
package com.norrara.sdk;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.norrara.example.ExampleGameRun.openLoadingScreen;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.norrara.sdk")
public class LifecycleTest {

    @Test
    public void longBackgroundStartsNewSessionAndResetsAdCountAndRotationRebuildsTheAd() throws Exception {
        // a device's clock stands far past the epoch
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registers an accelerometer with the sensor manager so that listeners can receive the
        // reading sent below.
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity game = controller.get();
        TestHost.Events events = new TestHost.Events();
        NorraraGameServices games = TestHost.start(game, false, events, TestHost.germany());
        events.awaitLoaded(1);
        games.forceAd(new TestHost.Result(), game);
        openLoadingScreen(TestHost.awaitLoadingScreenRequest(game));
        events.awaitLoaded(2);
        assertTrue(TestHost.lastLog("Ads").contains("adcount=01"));

        controller.pause().stop();
        // 301 s of looper time with the activity stopped counts as a long background, so resuming
        // starts a new session.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(301));
        controller.start().resume();
        String hit = TestHost.lastLog("GAv4");
        assertTrue(hit, hit.endsWith("&sc=start, &sf=100.0, &t=screenview, &tid=UA-30000000-1}"));

        // The reading puts gravity of 9.81 along the y axis.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0f, 9.81f, 0f}).build());
        events.awaitLoaded(3);
        assertTrue(TestHost.lastLog("Ads").contains("adcount=00"));
    }
}
