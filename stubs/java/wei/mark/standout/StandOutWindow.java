// Stand-in for StandOut (wei.mark.standout.StandOutWindow), a library whose Service shows the views its
// subclass makes as floating overlay windows: each window is added with WindowManager and removed on close.
package wei.mark.standout;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class StandOutWindow extends Service {
    public static final int DEFAULT_ID = 0;
    public static final String ACTION_SHOW = "SHOW";
    public static final String ACTION_CLOSE_ALL = "CLOSE_ALL";
    private static final String EXTRA_ID = "id";

    private final SparseArray<View> mWindows = new SparseArray<View>();
    private WindowManager mWindowManager;

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
        context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id));
    }

    public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
        context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
    }

    /**
     * Puts the content of window id into frame.
     */
    public abstract void createAndAttachView(int id, FrameLayout frame);

    /**
     * Size and position of window id.
     */
    public abstract StandOutLayoutParams getParams(int id);

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_SHOW.equals(intent.getAction())) {
                show(intent.getIntExtra(EXTRA_ID, DEFAULT_ID));
            } else if (ACTION_CLOSE_ALL.equals(intent.getAction())) {
                closeAll();
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        closeAll();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void show(int id) {
        if (mWindows.get(id) != null) {
            return;
        }
        // Without the overlay permission the window manager refuses the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            if (mWindows.size() == 0) {
                stopSelf();
            }
            return;
        }
        FrameLayout frame = new FrameLayout(this);
        createAndAttachView(id, frame);
        // No notification is posted and the service is not moved to the foreground here, unlike
        // StandOut, which starts the service in the foreground with a persistent notification when
        // it shows a window.
        mWindowManager.addView(frame, getParams(id));
        mWindows.put(id, frame);
    }

    private void closeAll() {
        for (int i = 0; i < mWindows.size(); i++) {
            mWindowManager.removeView(mWindows.valueAt(i));
        }
        mWindows.clear();
    }

    public static class StandOutLayoutParams extends WindowManager.LayoutParams {
        @SuppressWarnings("deprecation")
        public StandOutLayoutParams(int w, int h, int xpos, int ypos) {
            super(w, h, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
                    FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            gravity = Gravity.TOP | Gravity.LEFT;
            x = xpos;
            y = ypos;
        }
    }
}
