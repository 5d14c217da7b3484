package vn.com.mimenix.projectbase.network.api;

/**
 * A screen that owns requests; its tags mark the requests it sends.
 */
public interface AddRequestTag {
    AddRequestUtil getAddRequestTag();
}
