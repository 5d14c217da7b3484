// Stand-in for Fabric's io.fabric.sdk.android.Kit (base of Fabric kits such as Crashlytics).
package io.fabric.sdk.android;

public abstract class Kit {
}
