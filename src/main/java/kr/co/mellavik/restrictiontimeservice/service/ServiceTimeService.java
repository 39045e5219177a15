/*
 * Counts down the remaining allowed time while a client is bound, storing the remaining
 * milliseconds under the same preference key that AppControlService reads. Binding starts a
 * CountDownTimer from the stored value. Each tick saves the value and reports it to the single
 * registered callback, and unbinding cancels the timer and stores what is left. When the countdown
 * ends, the key is set to 0, SecurityActivity is launched and the callback gets sendfinish(0). A
 * stored value of 0 means no timer starts on bind.
 */
package kr.co.mellavik.restrictiontimeservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;

import kr.co.mellavik.restrictiontimeservice.CLog;
import kr.co.mellavik.restrictiontimeservice.Constants;
import kr.co.mellavik.restrictiontimeservice.activity.SecurityActivity;
import kr.co.mellavik.restrictiontimeservice.utils.PreferUtil;

public class ServiceTimeService extends Service {
    private final IBinder mBinder = new ServiceTimeServiceBinder();
    /**
     * Only one callback is held. registerCallback replaces it, and passing null stops the updates.
     */
    private ICallback mCallback;
    private CountDownTimer mCountDownTimer;
    private long mRemainingTime;
    /**
     * Elapsed-realtime instant at which the countdown reaches zero, used by onUnbind to work out
     * the time left.
     */
    private long mEndTime;
    /**
     * True from onBind until onUnbind.
     */
    private boolean isBinding;

    @Override
    public IBinder onBind(Intent intent) {
        CLog.e("TIME_SERVICE_ONBIND");
        isBinding = true;
        mRemainingTime = PreferUtil.getPreferenceslong(this, Constants.PREF_LIMIT_TIME, 0);
        if (mRemainingTime != 0) {
            // Each 60000 ms tick persists the remaining time, and unbinding stores the time left at
            // that moment, so a later bind resumes from there. For example, unbinding at 250000 ms
            // after the tick at 300000 stores 250000.
            mEndTime = SystemClock.elapsedRealtime() + mRemainingTime;
            mCountDownTimer = new CountDownTimer(mRemainingTime, 60000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    PreferUtil.setPreferenceslong(ServiceTimeService.this, Constants.PREF_LIMIT_TIME, millisUntilFinished);
                    if (null != mCallback)
                        mCallback.sendTime(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // Storing 0 makes AppControlService reject every app that is not exempted by
                    // name.
                    PreferUtil.setPreferenceslong(ServiceTimeService.this, Constants.PREF_LIMIT_TIME, 0);

                    Intent nintent = new Intent(getApplicationContext(), SecurityActivity.class);
                    // NEW_TASK is needed to start an activity from a service context.
                    nintent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                    nintent.putExtra("from", SecurityActivity.FROM_LAUNCHER);
                    startActivity(nintent);
                    if (null != mCallback)
                        mCallback.sendfinish(0);
                }
            }.start();
        }
        // The binder is returned even when no countdown was started.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isBinding = false;
        // Unbinding stops the countdown and stores the time left, down to the millisecond.
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
            PreferUtil.setPreferenceslong(this, Constants.PREF_LIMIT_TIME, Math.max(0, mEndTime - SystemClock.elapsedRealtime()));
        }

        CLog.e("TIME_SERVICE_UNBIND");
        return super.onUnbind(intent);
    }

    public boolean isBinding() {
        return isBinding;
    }

    /**
     * Lets a bound client in the same process reach the service instance to register its callback.
     */
    public class ServiceTimeServiceBinder extends Binder {
        public ServiceTimeService getService() {
            return ServiceTimeService.this;
        }
    }


    public void registerCallback(ICallback cb) {
        mCallback = cb;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Stops the ticks so that no further preference writes or callbacks happen after
        // destruction.
        if (null != mCountDownTimer)
            mCountDownTimer.cancel();
        super.onDestroy();
    }

    public interface ICallback {
        public void sendTime(long time);
        public void sendfinish(int ret);
    }
}
