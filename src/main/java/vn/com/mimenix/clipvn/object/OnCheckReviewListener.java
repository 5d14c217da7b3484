package vn.com.mimenix.clipvn.object;

/**
 * Receives the review state of the app.
 */
public interface OnCheckReviewListener
{
	public void onResultReview(int code, String message, int state);
}
