package vn.com.mimenix.projectbase.adapterV1;

import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Callbacks of one request, on the main thread: onStartRequest before it is sent, then onFinish
 * for every reply (success = reply code 0) or onRequestError when no reply could be read.
 */
public abstract class LoadObjectListenerV1 {

    public void onStartRequest() {
    }

    public abstract void onFinish(boolean success, VegaObject object, VegaJsonV1 json);

    public abstract void onRequestError(String message);
}
