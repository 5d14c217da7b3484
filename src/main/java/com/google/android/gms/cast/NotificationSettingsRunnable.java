/*
 * Wraps a service and its notification settings in a Runnable, so that the static
 * CastRemoteDisplayLocalService.setNotificationSettings call runs on whichever thread executes it.
 */
package com.google.android.gms.cast;

final class NotificationSettingsRunnable implements Runnable {
	private CastRemoteDisplayLocalService service;
	private CastRemoteDisplayLocalService.NotificationSettings settings;

	NotificationSettingsRunnable(CastRemoteDisplayLocalService service,
			CastRemoteDisplayLocalService.NotificationSettings settings) {
		this.service = service;
		this.settings = settings;
	}

	@Override
	public final void run() {
		CastRemoteDisplayLocalService.setNotificationSettings(this.service, this.settings);
	}
}
