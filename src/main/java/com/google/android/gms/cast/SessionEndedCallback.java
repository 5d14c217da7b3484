package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;

final class SessionEndedCallback implements
		CastRemoteDisplay.CastRemoteDisplaySessionCallbacks {
	/**
	 * The service argument is not stored; this callback only uses static members of the service.
	 */
	SessionEndedCallback(CastRemoteDisplayLocalService service) {
	}

	@Override
	public final void onRemoteDisplayEnded(Status status) {
		CastRemoteDisplayLocalService.zzapq.zzb(String.format(
				"Cast screen has ended: %d", Integer
						.valueOf(status.getStatusCode())));
		CastRemoteDisplayLocalService.access$11900(false);
	}
}
