/*
 * Robolectric tests of local pushes. startPush, cancelPush and clearAllPush are checked through
 * the single AlarmManager alarm they are expected to keep, set for the earliest pending push and
 * aimed at OpService. OpService is then built from the intent it was started with, so it can show
 * due pushes. setUp runs GameActivity so that OpSDK.init has happened. All times are whole seconds
 * since the epoch.
 */
package com.elvefen.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.game.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Local pushes through OpSDK, and OpService as the push alarm starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        Robolectric.buildActivity(GameActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    private long onlyAlarmSeconds() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Requiring exactly one alarm makes a leftover second alarm fail the test. The trigger
        // time is converted from milliseconds back to seconds.
        assertEquals(1, scheduled.size());
        return scheduled.get(0).getTriggerAtMs() / 1000L;
    }

    @Test
    public void futurePushSetsOneAlarmForOpService() {
        int time = now() + 600;
        OpSDK.startPush(7, "t", "m", time);
        assertEquals(time, onlyAlarmSeconds());
        // The alarm's PendingIntent must start OpService.
        assertEquals(OpService.class.getName(), shadowOf(alarms.getScheduledAlarms().get(0).operation)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void cancellingPushesLeavesNoAlarm() {
        OpSDK.startPush(7, "t", "m", now() + 600);
        OpSDK.cancelPush(7);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        OpSDK.startPush(7, "t", "m", now() + 600);
        OpSDK.startPush(8, "t", "m", now() + 900);
        OpSDK.clearAllPush();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmFollowsEarliestPendingPush() {
        int time = now();
        OpSDK.startPush(1, "a", "m", time + 600);
        OpSDK.startPush(2, "b", "m", time + 300);
        assertEquals(time + 300, onlyAlarmSeconds());
        // The same id replaces its earlier push.
        OpSDK.startPush(2, "b", "m", time + 900);
        // Moving push 2 to +900 leaves push 1, at +600, as the earliest.
        assertEquals(time + 600, onlyAlarmSeconds());
        OpSDK.cancelPush(1);
        assertEquals(time + 900, onlyAlarmSeconds());
        // An unknown id changes nothing.
        OpSDK.cancelPush(5);
        assertEquals(time + 900, onlyAlarmSeconds());
    }

    @Test
    public void serviceShowsDuePushesRearmsAndStops() {
        int later = now() + 600;
        // Time 0 is already due, so startPush is expected to start OpService at once while keeping
        // an alarm for the later push.
        OpSDK.startPush(1, "Now", "first", 0);
        OpSDK.startPush(2, "Later", "second", later);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OpService.class.getName(), started.getComponent().getClassName());

        ServiceController<OpService> service = Robolectric.buildService(OpService.class, started).create()
                .startCommand(0, 1);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Only the due push is shown. The later one stays pending and re-arms the alarm at its
        // time, after which the service stops itself.
        assertEquals(1, shown.size());
        assertEquals("Now", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("first", shadowOf(shown.get(0)).getContentText().toString());
        assertEquals(GameActivity.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent()
                .getComponent().getClassName());
        assertEquals(later, onlyAlarmSeconds());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // A sticky restart after the process was killed passes no intent.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 2));

        // A new init drops shown notifications and pending pushes.
        Robolectric.buildActivity(GameActivity.class).setup();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse(new File(app.getCacheDir(), "push.json").exists());
    }

    private Notification showAt(int hour) {
        // A time zone in which it is now hour:30.
        long offset = hour * 3600000L + 1800000L - System.currentTimeMillis() % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
        // The hour doubles as the push id, so each notification is fetched by that id below. Time
        // 0 makes the push due at once.
        OpSDK.startPush(hour, "t", "m", 0);
        Robolectric.buildService(OpService.class, shadowOf(app).getNextStartedService()).create()
                .startCommand(0, 1);
        return shadowOf(notifications).getNotification(hour);
    }

    @Test
    public void pushIsSilentFrom22To10() {
        TimeZone zone = TimeZone.getDefault();
        // Sound is expected off at 9:30 and 22:30 and on at 10:30 and 21:30, so the quiet window
        // starts at 22 and ends at 10.
        assertEquals(0, showAt(9).defaults & Notification.DEFAULT_SOUND);
        assertEquals(Notification.DEFAULT_SOUND, showAt(10).defaults & Notification.DEFAULT_SOUND);
        assertEquals(Notification.DEFAULT_SOUND, showAt(21).defaults & Notification.DEFAULT_SOUND);
        assertEquals(0, showAt(22).defaults & Notification.DEFAULT_SOUND);
        // The default time zone is JVM-wide and would carry over into later tests.
        TimeZone.setDefault(zone);
    }
}
