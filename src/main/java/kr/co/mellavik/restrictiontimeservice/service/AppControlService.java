/*
 * Runs as a foreground service that, every 1500 ms, looks up the package of the topmost running
 * task and sends the user to the home screen when that package is not allowed. The allowed
 * packages are read from the database once, in onCreate, so later database changes reach the check
 * only after the service is created again. Listed apps pass only while the stored limit time is
 * nonzero. ServiceTimeService counts that value down under the same preference key. A failed check
 * also stops the service, and onDestroy then cancels the timer and the task.
 */
package kr.co.mellavik.restrictiontimeservice.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.mellavik.restrictiontimeservice.CLog;
import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.db.DBManager;
import kr.co.mellavik.restrictiontimeservice.dto.AppInfo;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;

public class AppControlService extends Service {
    Timer timer;
    /**
     * Allowed apps, filled once in onCreate and then only read by the timer thread.
     */
    ArrayList<AppInfo> list;
    TimerTask task;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Notification notification = new NotificationCompat.Builder(getApplicationContext()).build();
        // Promotes the service to the foreground under id 1000, with a notification built from the
        // default builder and no content set.
        startForeground(1000, notification);
        // The manager instance has to exist before getInstance is called on the next line.
        DBManager.createInstance(getApplicationContext());
        list = (ArrayList) DBManager.getInstance().selectAppInfo();
        super.onCreate();
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CLog.e("APP_SERVICE_CREATE");


        if (timer == null) timer = new Timer();
        // A TimerTask can be scheduled only once. On a repeated start command, the running timer
        // is kept and the reused task makes schedule throw IllegalStateException, which is caught
        // below, while the first schedule goes on.
        if (task == null) task = new TimerTask() {
            // Fetched once when the task object is built, then reused by every run.
            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            @Override
            public void run() {
                // Runs on the Timer's background thread and takes the package of the top activity
                // of the most recent task.
                String activatedPackageName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
                CLog.d(activatedPackageName);
                boolean flagVaild = false;
                for (AppInfo info : list) {
                    if (info.getAppPackName().equals(activatedPackageName)) {
                        flagVaild = true;
                    }
                }
                // A stored limit of 0, which is also the default when nothing is stored, blocks
                // even listed apps.
                long time = PreferUtil.getPreferenceslong(AppControlService.this, Constants.PREF_LIMIT_TIME, 0);
                if (0 == time) flagVaild = false;
                // Packages whose names contain "phone" or "mellavik" always pass, overriding both
                // the list and the limit check.
                if (activatedPackageName.contains("phone") || activatedPackageName.contains("mellavik")) flagVaild = true;

                if (!flagVaild) {
                    // A disallowed app sends the user home and ends the service, so checking stops
                    // until the service is started again.
                    moveToHome();
                    stopSelf();
                }

            }
        };

        try {
            timer.schedule(task, 0, 1500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null)
            task.cancel();
        CLog.e("APP_SERVICE_DESTROY");
        super.onDestroy();
    }

    /**
     * Builds a home-screen intent. NEW_TASK is needed because it is started from the application
     * context, not from an activity.
     */
    private void moveToHome() {

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        getApplicationContext().startActivity(i);
    }
}
