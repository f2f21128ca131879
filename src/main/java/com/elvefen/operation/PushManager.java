/*
 * Holds the scheduled push messages in the cache file through PushMessage and keeps one alarm
 * aimed at the earliest pushTime in that list. Each change loads the whole list, edits it, saves
 * it back and then re-arms the alarm through scheduleNextPush. OpService drains due messages with
 * popShownPush. startPush replaces any existing entry with the same id, so an id added through it
 * appears once.
 */
package com.elvefen.operation;

import android.content.Context;

import java.util.ArrayList;

public class PushManager {

    /**
     * Called from OpSDK.init. It removes visible notifications and empties the saved list, but it
     * leaves any already-set alarm in place; when that alarm fires, the service finds nothing due,
     * cancels the alarm and stops.
     */
    public static void initPush(Context context) {
        // 把通知干掉
        OpService.cancelAllNotifications(context);
        // 清空push列表
        savePushList(context, null);
    }


    // 只取消已经预约的消息，并不会影响已经启动的notify
    public static void cancelPush(Context context, int pushId) {
        // An unknown id changes nothing, because the list is saved and the alarm re-armed only
        // when a match is found.
        ArrayList<PushMessage> pushList = new ArrayList<PushMessage>();
        loadPushList(context, pushList);
        for (PushMessage message : pushList) {
            if (message.pushId == pushId) {
                // Removing inside the for-each works here only because the loop breaks right after
                // the removal.
                pushList.remove(message);
                savePushList(context, pushList);

                // 影响到定时时间，删除id的pushTime可能是下一个message的pushTime
                scheduleNextPush(context, pushList);
                break;
            }
        }
    }

    // pushTime为秒级时间戳
    public static void startPush(Context context, int pushId, String title,
                                 String message, int pushTime) {
        OpLog.logDebug("PushApi", String.format("startPush,pushId=%d,tilte=%s,pushTime=%d",
                pushId, title, pushTime));

        // 加载push列表
        ArrayList<PushMessage> pushList = new ArrayList<PushMessage>();
        loadPushList(context, pushList);

        // 移除老的id信息
        for (PushMessage pushMessage : pushList) {
            if (pushMessage.pushId == pushId) {
                pushList.remove(pushMessage);
                break;
            }
        }

        // 添加消息
        PushMessage pushMessage = new PushMessage(pushId, title, message, pushTime);
        pushList.add(pushMessage);

        // push的数据都要持久化到本地磁盘的文件
        savePushList(context, pushList);
        // 设置定时器
        scheduleNextPush(context, pushList);
    }

    /**
     * Returns the smallest pushTime, or -1 for an empty list. For example, times 500, 0 and 300
     * give 0: the first value is taken, then any smaller one replaces it.
     */
    public static int getEarliestPushTime(ArrayList<PushMessage> list) {
        int timestamp = -1;
        for (PushMessage message : list) {
            timestamp = (timestamp == -1 || message.pushTime < timestamp) ? message.pushTime
                    : timestamp;
        }

        return timestamp;
    }

    // 返回值为是否需要设置定时器
    public static boolean scheduleNextPush(Context context, ArrayList<PushMessage> list) {
        // The alarm is cancelled first, so an empty list ends with no alarm set.
        cancelAlarm(context);

        if (list == null) {
            list = new ArrayList<PushMessage>();
            loadPushList(context, list);
        }

        int timestamp = PushManager.getEarliestPushTime(list);
        if (timestamp == -1) {
            // 期间没有需要设置的定时器
            return false;
        }

        // 启动工作定时器
        OpService.schedulePushAlarm(context, timestamp);
        return true;
    }

    public static void clearAllPushes(Context context) {
        savePushList(context, null);
        cancelAlarm(context);
    }

    // 从磁盘读取出保存的全部push
    private static void loadPushList(Context context, ArrayList<PushMessage> list) {
        PushMessage.loadFromCache(context, list);
    }

    public static void cancelAlarm(Context context) {
        OpService.cancelPushAlarm(context);
    }

    private static void savePushList(Context context, ArrayList<PushMessage> list) {
        PushMessage.saveToCache(context, list);
    }

    /**
     * Returns the first message in list order whose pushTime is 0 or no more than one second after
     * now, after removing it and saving the rest; it returns null when none is due. For example,
     * with now = 1000, a pushTime of 1001 is due and 1002 is not.
     */
    public static PushMessage popShownPush(Context context) {
        ArrayList<PushMessage> pushList = new ArrayList<PushMessage>();
        loadPushList(context, pushList);
        if (pushList.size() == 0) {
            OpLog.logDebug("PushApi", "getShownPush mPushList size=0");
            return null;
        }

        for (PushMessage pushMessage : pushList) {
            int now = (int) (System.currentTimeMillis() / 1000L);
            if (pushMessage.pushTime == 0) {
                // 这个不用比较大小了
            } else if (now + 1 >= pushMessage.pushTime) {
                // 这个需要比较了，当前超过push时间了
            } else {
                // 时间未到，不显示notify了
                continue;
            }

            pushList.remove(pushMessage);
            savePushList(context, pushList);
            return pushMessage;
        }

        return null;
    }
}
