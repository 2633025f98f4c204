/*
 * Keeps the app's process at foreground priority. It is a started service that is never bound: on
 * creation it puts itself in the foreground with a notification, and on destroy it leaves the
 * foreground. trigger and finish start and stop it from any Context.
 */
package com.taldavex.xiaozhi_outdoor_v0_1_0.Tool;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.taldavex.xiaozhi_outdoor_v0_1_0.R;

public class GuardService extends Service {

    /**
     * Passed to startForeground, which requires a nonzero id.
     */
    private final static int NOTIFICATION_ID = 1017;

    @Override
    public void onCreate() {
        super.onCreate();
        // 提升自身进程优先级
        startForeground(NOTIFICATION_ID, foregroundNotification(this));
    }

    @Override
    public void onDestroy() {
        // 清理现场，停前台
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds the notification through the older public fields, with a custom layout as its whole
     * content view.
     */
    private static Notification foregroundNotification(Context context) {
        Notification notification = new Notification();
        notification.icon = R.drawable.abc_ab_share_pack_mtrl_alpha;
        notification.contentView = new RemoteViews(context.getPackageName(), R.layout.a_null_layout);
        return notification;
    }

    public static void trigger(Context context) {
        // Switches to the application context so any caller, such as an Activity, can start or
        // stop the service the same way.
        context = context.getApplicationContext();
        context.startService(new Intent(context, GuardService.class));
    }

    public static void finish(Context context) {
        context = context.getApplicationContext();
        context.stopService(new Intent(context, GuardService.class));
    }

}
