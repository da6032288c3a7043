package com.solvavo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.solvavo.android.TestRuntime;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationHelperTest {

	@Test
	public void notificationIsScheduledListedAndCancelled() throws Exception {
		TestRuntime.boot();
		ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
		long at = System.currentTimeMillis() + 60000;
		TestRuntime.eval("kony.localnotifications.create({id: 'n1', dateTime: " + at + ", title: 'Hi', message: 'there'})");
		assertEquals(at, alarms.getNextScheduledAlarm().triggerAtTime);
		assertEquals("1 n1 Hi", TestRuntime.eval("var ns = kony.localnotifications.getNotifications(); ns.length + ' ' + ns[0].id + ' ' + ns[0].title"));
		TestRuntime.eval("kony.localnotifications.cancel(['n1'])");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, ((LuaTable) TestRuntime.eval("kony.localnotifications.getNotifications()")).size());
	}

	@Test
	public void alarmPostsNotificationWithItsCategoryActionsAndCallsBack() throws Exception {
		TestRuntime.boot();
		Application app = RuntimeEnvironment.getApplication();
		TestRuntime.eval("var nGot = []; kony.localnotifications.setCallbacks({onlocalnotificationreceived: function(n) { nGot.push(n.id); },"
				+ " onlocalnotificationaction: function(n, action) { nGot.push(n.title + ':' + action); }});"
				+ " var ok = kony.notificationsettings.createAction({id: 'ok', label: 'OK'});"
				+ " kony.notificationsettings.registerCategory(kony.notificationsettings.createCategory({categoryId: 'c', actions: [ok]}));"
				+ " kony.notificationsettings.setShowBadge(false);"
				+ " kony.localnotifications.create({id: 'n2', dateTime: 0, title: 'T', message: 'M', categoryId: 'c'})");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		new LocalNotificationReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		Notification shown = shadowOf(manager).getNotification("n2", 0);
		assertEquals("M", shadowOf(shown).getContentText());
		assertEquals(false, manager.getNotificationChannel(shown.getChannelId()).canShowBadge());
		assertEquals("OK", shown.actions[0].title);
		new LocalNotificationReceiver().onReceive(app, shadowOf(shown.actions[0].actionIntent).getSavedIntent());
		TestRuntime.idle();
		assertEquals("n2,T:ok", TestRuntime.eval("nGot.join()"));
		assertEquals(0, shadowOf(manager).size());
		assertEquals(101.0, TestRuntime.eval("try { kony.localnotifications.setCallbacks() } catch (e) { e.code }"));
		assertEquals(102.0, TestRuntime.eval("try { kony.localnotifications.setCallbacks('f') } catch (e) { e.code }"));
	}
}
