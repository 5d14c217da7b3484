// Stand-in for AppsFlyer's com.appsflyer.AppsFlyerConversionListener (attribution callbacks; the app passes null).
package com.appsflyer;

public interface AppsFlyerConversionListener {
}
