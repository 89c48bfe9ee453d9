package com.elrador.utils;

import android.os.CountDownTimer;

/**
 * Count-down timer used for slideshows and sync time limits: onTick every interval, onFinish when
 * the time runs out unless cancelled first.
 */
public abstract class AutoSlideTimer extends CountDownTimer {

    public AutoSlideTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
