// Stand-in for Google Cast's com.google.android.gms.cast.CastRemoteDisplayLocalService, with the
// internal members the two Cast files in src/main/java reach (no Cast device exists here).
package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class CastRemoteDisplayLocalService extends Service {
    static final Logger sLogger = new Logger("CastRemoteDisplayLocalService");

    private static CastRemoteDisplayLocalService sInstance;
    private NotificationSettings mNotificationSettings;

    public static class NotificationSettings {
    }

    static final class Logger {
        private final String mTag;

        Logger(String tag) {
            mTag = tag;
        }

        void d(String message) {
            Log.d(mTag, message);
        }
    }

    // Replaces the notification settings of a running service.
    static void setNotificationSettings(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.mNotificationSettings = settings;
    }

    // Stops the running service, if any.
    static void stopRunningService(boolean userInitiated) {
        synchronized (CastRemoteDisplayLocalService.class) {
            if (sInstance != null) {
                sInstance.stopSelf();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (CastRemoteDisplayLocalService.class) {
            sInstance = this;
        }
    }

    @Override
    public void onDestroy() {
        synchronized (CastRemoteDisplayLocalService.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
