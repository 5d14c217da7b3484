/*
 * Session callback that, when the remote display ends, logs the status code and stops the running
 * service through a static call; the constructor ignores its service argument.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;

final class SessionEndedCallback implements
		CastRemoteDisplay.CastRemoteDisplaySessionCallbacks {
	SessionEndedCallback(CastRemoteDisplayLocalService service) {
	}

	@Override
	public final void onRemoteDisplayEnded(Status status) {
		CastRemoteDisplayLocalService.sLogger.d(String.format(
				"Cast screen has ended: %d", status.getStatusCode()));
		CastRemoteDisplayLocalService.stopRunningService(false);
	}
}
