// Stand-in for the Facebook SDK's com.facebook.CallbackManager (routes activity results to SDK callbacks).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // No Facebook activity is ever started by the stand-in, so no result is its own.
                    return false;
                }
            };
        }
    }
}
