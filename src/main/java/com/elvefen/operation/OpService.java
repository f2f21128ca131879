/*
 * Background service that posts due push notifications, plus the static helpers that schedule it
 * through AlarmManager. An alarm or a direct start reaches onStartCommand, which pops every due
 * message from PushManager and posts each one as a notification that reopens the class saved at
 * init. It then re-arms the alarm for the earliest remaining message and stops itself. Setting,
 * cancelling and starting all use the same component, action and request code 0, so they address
 * one shared PendingIntent and at most one pending alarm.
 */
package com.elvefen.operation;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class OpService extends Service {
    /**
     * Binding returns a plain binder that only keeps a reference to this service.
     */
    private final IBinder binder = new ServiceBinder(this);

    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        OpLog.logDebug("OpService", "OpService onCreate");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OpLog.logDebug("OpService", "OpService onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        OpLog.logDebug("OpService", "OpService onStartCommand,action="
                + (intent == null ? null : intent.getAction()));
        // START_STICKY lets the system recreate the service after it is killed; a restart can
        // deliver a null intent, which the log line above allows for.
        showAllPushes();
        return START_STICKY;
    }

    private void showAllPushes() {
        OpLog.logInfo("OpService", "showPush,action=com.elvefen.op.oem.action");
        // popShownPush removes and saves each message it returns, so the loop ends once no
        // remaining message is due.
        for (; ; ) {
            PushMessage pushMessage = PushManager.popShownPush(this);
            if (pushMessage == null) {
                OpLog.logInfo("OpService", "showPush, push is null");
                // Passing null makes scheduleNextPush reload the saved list and arm the alarm for
                // the earliest message left, or leave no alarm if the list is empty.
                PushManager.scheduleNextPush(this, null);
                stopSelf();
                return;
            }

            showPushNotification(pushMessage.pushId, pushMessage.title, pushMessage.message);
        }
    }

    /**
     * The notification icon is the app's own icon, and a tap opens the class whose name OpSDK.init
     * saved.
     */
    private void showPushNotification(int id, String title, String text) {
        OpLog.logDebug("OpService", String.format("show push,pushId=%d,title=%s,message=%s",
                id, title, text));

        int iconId = getApplicationInfo().icon;
        Notification notify = new Notification();
        notify.icon = iconId;
        notify.tickerText = title;

        // 静默时间(晚10点到早10点)不播放提示音
        if (!isQuietHours()) {
            notify.defaults |= Notification.DEFAULT_SOUND;
        }

        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent intent = null;
        // If the saved class cannot be loaded, the method returns and no notification is posted
        // for this message.
        try {
            String name = loadMainActivityClassName(getApplicationContext());
            intent = new Intent(this, Class.forName(name));
        } catch (ClassNotFoundException e) {
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_ONE_SHOT makes the tap intent usable only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        notify.setLatestEventInfo(this, title, text, contentIntent);

        // The push id doubles as the notification id, so a later push with the same id replaces
        // the visible notification.
        notificationManager.notify(id, notify);
    }

    /**
     * Builds an intent identical to the one in schedulePushAlarm, so the PendingIntent matches and
     * AlarmManager cancels that alarm.
     */
    public static void cancelPushAlarm(Context context) {
        Intent intent = new Intent(context, OpService.class);
        intent.setAction("com.elvefen.op.oem.action");
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    // pushTime为秒级的时间戳
    public static void schedulePushAlarm(Context context, int pushTime) {
        OpLog.logInfo("OpService", "OpService schedulePushAlarm 1 action:com.elvefen.op.oem.action," +
                "pushTime=" + pushTime);
        int now = (int) (System.currentTimeMillis() / 1000L);
        if (pushTime == 0 || pushTime < now) {
            // 立即启动服务处理
            startPushService(context);
        } else {
            long delta = pushTime - now;
            OpLog.logInfo("OpService","OpService schedulePushAlarm 2 action:com.elvefen.op.oem.action," +
                    "pushTime=" + (System.currentTimeMillis() + (delta*1000)));
            Intent intent = new Intent(context, OpService.class);
            intent.setAction("com.elvefen.op.oem.action");
            PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // set replaces any earlier alarm that has an equal PendingIntent, so only the newest
            // schedule stays pending.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (delta * 1000), pendingIntent);
        }
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * True from 22:00 through 09:59 local time; for example, hour 9 is quiet and hour 10 is not.
     */
    private boolean isQuietHours() {
        long timestamp = System.currentTimeMillis();
        GregorianCalendar date = new GregorianCalendar();
        date.setTimeInMillis(timestamp);
        int hour = date.get(Calendar.HOUR_OF_DAY);
        if (hour <= 9 || hour >= 22) {
            return true;
        }

        return false;
    }

    public static void startPushService(Context context) {
        OpLog.logDebug("OpService", "startPushService="+getMainActivityClassName(context));
        Intent intent = new Intent(context, OpService.class);
        intent.setAction("com.elvefen.op.oem.action");
        context.startService(intent);
    }

    /**
     * Preference key for the saved class name, written and read by the save and load methods below
     * in the same private preferences file.
     */
    final static String pref_main_activity_class_name = "pref_main_activity_class_name";

    public static void saveMainActivityClassName(Context context) {
        String name = getMainActivityClassName(context);
        SharedPreferences sp = context.getSharedPreferences("OperationDb", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(pref_main_activity_class_name, name);
        // commit writes synchronously, so the name is stored before this returns.
        editor.commit();
    }

    /**
     * Class.toString gives "class " followed by the name, and the prefix is cut off; for example,
     * a context of class a.b.Main yields a.b.Main.
     */
    public static String getMainActivityClassName(Context context) {
        String cls = context.getClass().toString();
        String prefix = "class ";
        return cls.substring(prefix.length());
    }

    private static String loadMainActivityClassName(Context context) {
        SharedPreferences sp = context.getSharedPreferences("OperationDb", Context.MODE_PRIVATE);
        return sp.getString(pref_main_activity_class_name, "");
    }

}
