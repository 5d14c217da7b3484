package vn.com.mimenix.clipvn.object;

/**
 * OTT service of the app, from R.integer.service_ott (0, 1, 2).
 */
public enum ServiceOTT
{
	WAKA,
	CLIP,
	NHAC
}
