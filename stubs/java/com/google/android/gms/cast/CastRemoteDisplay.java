// Stand-in for Google Cast's com.google.android.gms.cast.CastRemoteDisplay (only the session callback type).
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;

public final class CastRemoteDisplay {
    private CastRemoteDisplay() {
    }

    public interface CastRemoteDisplaySessionCallbacks {
        void onRemoteDisplayEnded(Status status);
    }
}
