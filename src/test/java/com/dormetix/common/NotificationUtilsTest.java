/*
 * Checks NotificationUtils against Robolectric's shadow NotificationManager: a notification sent
 * under an id is posted as that same object, cancelling the id removes it, and sending null posts
 * nothing.
 */
package com.dormetix.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilsTest {
	@Test
	public void sendPostsUnderIdCancelRemovesNullIsIgnored() {
		Context context = RuntimeEnvironment.getApplication();
		ShadowNotificationManager manager = shadowOf(
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		Notification notification = new Notification();

		NotificationUtils.sendNotification(context, 7, notification);
		// assertSame requires the very object passed in to be posted.
		assertSame(notification, manager.getNotification(7));

		NotificationUtils.cancelNotification(context, 7);
		assertNull(manager.getNotification(7));

		NotificationUtils.sendNotification(context, 8, null);
		// A size of 0 shows the null send posted nothing and id 7 stays cancelled.
		assertEquals(0, manager.size());
	}
}
