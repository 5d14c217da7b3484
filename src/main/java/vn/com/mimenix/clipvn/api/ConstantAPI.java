package vn.com.mimenix.clipvn.api;

/**
 * Marks the API classes of the SDK.
 */
public interface ConstantAPI {
}
