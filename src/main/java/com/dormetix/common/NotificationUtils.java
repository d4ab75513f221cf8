/*
 * Posts and cancels notifications through the system NotificationManager, which is looked up from
 * the given Context on every call. Both public methods do nothing when that lookup yields null.
 * They catch any exception the manager throws and pass it to Logger.d, so callers never see a
 * failure.
 */
package com.dormetix.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {
	private static final String TAG = Constant.TAG_PREFIX + "NotificationUtils";
	
	public static void sendNotification(Context context, int notificationId, Notification notification) {
    	// A null notification is ignored before any service lookup.
    	if (notification != null) {
    		NotificationManager nm = getNotificationManager(context);
    		if (nm != null) {
    			try {
    				nm.notify(notificationId, notification);
    			} catch (Exception e) {
    				Logger.d(TAG, "Failed to send notification.", e);
    			}
    		}
    	}
    }
	
	/**
	 * Cancelling an id that has no shown notification still goes through to the manager.
	 */
	public static void cancelNotification(Context context, int notificationId) {
		NotificationManager nm = getNotificationManager(context);
		if (nm != null) {
			try {
				nm.cancel(notificationId);
			} catch (Exception e) {
				Logger.d(TAG, "Failed to cancel notification.", e);
			}
		}
	}
	
	private static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
