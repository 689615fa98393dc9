/*
 * Estimates server time by storing the difference between a fetched server timestamp and
 * SystemClock.elapsedRealtime, which keeps counting through sleep and ignores wall-clock changes.
 * getServerTime starts a fetch when needed and falls back to the local wall clock until one
 * succeeds.
 */
package com.evdanix.notice.utils;

import android.os.SystemClock;

import com.evdanix.notice.api.TimestampFetcher;
import com.evdanix.notice.model.TimestampEntity;
import com.evdanix.notice.utils.net.BaseModel;
import com.evdanix.notice.utils.net.MVPModelCallbacks;

public class ServerTimeSync {

    private static volatile boolean synced = false;
    private static volatile boolean syncing = false;
    private static volatile long offset = 0;

    public static void syncServerTime() {
        syncing = true;
        TimestampFetcher.fetchTimestamp(new MVPModelCallbacks() {
            @Override
            public void onSuccess(Object o) {
                updateOffset((TimestampEntity) o);
            }

            public void updateOffset(TimestampEntity entity) {
                synced = true;
                // For example, server time 1000000 with elapsed 4000 gives an offset of 996000,
                // and a later read at elapsed 5000 returns 1001000.
                offset = entity.getTimestamp() - SystemClock.elapsedRealtime();
            }

            @Override
            public void onException(BaseModel baseModel) {
                syncing = false;
            }

            @Override
            public void onError(Throwable throwable) {
                syncing = false;
            }
        });
    }

    public static long getServerTime() {
        // A new fetch starts only when none has succeeded and none is marked in progress. A
        // failure clears syncing, so the next call retries.
        if (synced || syncing) {

        } else {
            syncServerTime();
        }
        // An offset of 0 is treated as "not synced", so the device wall clock is returned instead.
        return offset == 0 ? System.currentTimeMillis() : offset + SystemClock.elapsedRealtime();
    }
}
