/*
 * Moves APM work off the calling threads onto one background thread that owns an Android Looper
 * and Handler. Callers use sendMessage with a numeric type and an argument array whose first
 * element is a KonyAPMEventTarget, or postEvent with a ready KonyAPMEvent. The handler's switch
 * routes each type to a method on that target. Messages sent before run has created the handler
 * are held in a shared list guarded by the class lock and replayed once the thread starts, so
 * initialize must be called before anything is processed. Crash handling calls sendMessage again
 * from the handler thread to chain follow-up work.
 */
package com.solvavo.apm;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONObject;

public class KonyAPMEventThread extends Thread {

	/**
	 * The single thread created by initialize; later calls see it non-null and do nothing.
	 */
	private static KonyAPMEventThread instance = null;
	/**
	 * Assigned only on the background thread inside run; while it is null, senders put their
	 * messages into pendingMessages instead.
	 */
	private static Handler handler = null;
	/**
	 * Created by the first early sender and reset to null after run drains it, so it is non-null
	 * only before the handler exists.
	 */
	private static ArrayList<Message> pendingMessages = null;

	/**
	 * Types 5 and 10 are synchronous reads that return the target's primaryValue or secondaryValue
	 * at once, without queuing; every other type queues a message and returns null. Types 4, 9 and
	 * 6 also update the target's fields on the caller's thread before queuing, so a later type 5
	 * or 10 read sees the new value even if the handler has not run yet. When KonyAPM is inactive
	 * nothing is stored or queued.
	 */
	public static Object sendMessage(int type, Object[] data) {
		// if there are no active listeners, return early
		if (KonyAPM.isActive() == false)
			return null;

		if (type == 5) {
			KonyAPMEventTarget evtTarget = (KonyAPMEventTarget) data[0];
			return evtTarget.primaryValue;
		}

		if (type == 10) {
			KonyAPMEventTarget evtTarget = (KonyAPMEventTarget) data[0];
			return evtTarget.secondaryValue;
		}

		if (type == 9) {
			if (data.length > 1) {
				KonyAPMEventTarget evtTarget = (KonyAPMEventTarget) data[0];
				evtTarget.secondaryValue = data[1];
			}
		} else if (type == 4) {
			if (data.length > 1) {
				KonyAPMEventTarget evtTarget = (KonyAPMEventTarget) data[0];
				evtTarget.primaryValue = data[1];
			}
		} else if (type == 6) {
			// Clearing happens only for a one-element array such as {target}; with {target, x}
			// primaryValue is kept, but the flush is still queued.
			if (data.length == 1) {
				KonyAPMEventTarget evtTarget = (KonyAPMEventTarget) data[0];
				evtTarget.primaryValue = null;
			}
		}

		Message m = Message.obtain();
		m.obj = data;
		m.what = type;

		// queue the message until the handler thread is ready
		if (handler != null) {
			handler.sendMessage(m);
		} else {
			synchronized (KonyAPMEventThread.class) {
				if (handler != null) {
					handler.sendMessage(m);
				} else {
					if (pendingMessages == null) {
						pendingMessages = new ArrayList<Message>();
					}
					pendingMessages.add(m);
				}
			}
		}

		return null;
	}

	/**
	 * Uses the same queuing path as sendMessage, but the payload is the event itself and the type
	 * is always 13, which the handler passes to the event's own target.
	 */
	public static void postEvent(KonyAPMEvent evt) {
		// if there are no active listeners, return early
		if (KonyAPM.isActive() == false)
			return;

		Message m = Message.obtain();
		m.obj = evt;
		m.what = 13;

		// queue the message until the handler thread is ready
		if (handler != null) {
			handler.sendMessage(m);
		} else {
			synchronized (KonyAPMEventThread.class) {
				if (handler != null) {
					handler.sendMessage(m);
				} else {
					if (pendingMessages == null) {
						pendingMessages = new ArrayList<Message>();
					}
					pendingMessages.add(m);
				}
			}
		}

		return;
	}

	/**
	 * Not locked, so it relies on being called from one thread; only the first call starts the
	 * thread.
	 */
	public static void initialize() {
		// create and start the thread if its not already running
		if (instance == null) {
			instance = new KonyAPMEventThread();
			instance.start();
		}
	}

	@Override
	public void run() {
		// The Looper must exist before the Handler is built, because the no-argument Handler
		// constructor binds to the current thread's Looper.
		Looper.prepare();

		handler = new MessageHandler();

		// process pending messages if any
		synchronized (KonyAPMEventThread.class) {
			if (pendingMessages != null) {
				for (Message msg : pendingMessages)
					handler.handleMessage(msg);

				pendingMessages = null;
			}
		}

		// Blocks for the life of the thread and dispatches queued messages one at a time, in the
		// order they were sent.
		Looper.loop();
	}

	final class MessageHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			// Types without a case are ignored, including 5 and 10, which sendMessage never
			// queues.
			switch (msg.what) {
			case 0:
				Object[] objs = (Object[]) msg.obj;
				KonyAPMEventTarget evtTarget = (KonyAPMEventTarget) objs[0];
				evtTarget.processGeneric(objs);
				break;
			case 1:
				Object[] objs1 = (Object[]) msg.obj;
				KonyAPMEventTarget evtTarget1 = (KonyAPMEventTarget) objs1[0];
				evtTarget1.handleType1(objs1);
				break;
			case 2:
				Object[] objs2 = (Object[]) msg.obj;
				KonyAPMEventTarget evtTarget2 = (KonyAPMEventTarget) objs2[0];
				evtTarget2.handleType2(objs2);
				break;
			case 3:
				Object[] objs3 = (Object[]) msg.obj;
				KonyAPMEventTarget evtTarget3 = (KonyAPMEventTarget) objs3[0];
				evtTarget3.handleType3(objs3);
				break;
			case 4:
				Object[] objs4 = (Object[]) msg.obj;
				KonyAPMEventTarget evtTarget4 = (KonyAPMEventTarget) objs4[0];
				evtTarget4.handleType4(objs4);
				break;
			case 6:
				Object[] objs6 = (Object[]) msg.obj;
				KonyAPMEventTarget evtTarget6 = (KonyAPMEventTarget) objs6[0];
				evtTarget6.flush();
				break;
			case 7:
				Object[] objs7 = (Object[]) msg.obj;
				KonyAPMEventTarget target7 = (KonyAPMEventTarget) objs7[0];
				target7.handleType7(objs7);
				break;
			case 8:
				Object[] objs8 = (Object[]) msg.obj;
				KonyAPMEventTarget evtTarget8 = (KonyAPMEventTarget) objs8[0];
				evtTarget8.handleType8(objs8);
				break;
			case 9:
				Object[] objs9 = (Object[]) msg.obj;
				KonyAPMEventTarget evtTarget9 = (KonyAPMEventTarget) objs9[0];
				evtTarget9.handleType9(objs9);
				break;
			case 11:
				Object[] objs11 = (Object[]) msg.obj;
				KonyAPMEventTarget evtTarget11 = (KonyAPMEventTarget) objs11[0];
				evtTarget11.flushCrash();
				break;
			case 12:
				Object[] objs12 = (Object[]) msg.obj;
				KonyAPMEventTarget evtTarget12 = (KonyAPMEventTarget) objs12[0];
				evtTarget12.handleType12(objs12);
				break;
			case 13:
				KonyAPMEvent ev = (KonyAPMEvent) msg.obj;
				// Events without a target are dropped.
				if (ev.target != null) {
					((KonyAPMEventTarget) ev.target).handleEvent(ev);
				}
				break;
			case 14:
				Object[] objs14 = (Object[]) msg.obj;
				KonyAPMEventTarget eTar = (KonyAPMEventTarget) objs14[0];
				KonyAPMCrashReporter.CrashReport cr = null;

				// Something is sent only when a stored crash report exists. args[6] carries its
				// details as a JSON string, or LuaNil.nil if building the JSON failed.
				cr = KonyAPMCrashReporter.loadPendingCrashReport();
				if (cr != null) {
					Object[] args = new Object[7];
					args[0] = eTar;
					args[1] = "Crash";
					args[2] = cr.exceptionClass;
					args[3] = cr.formId;
					args[4] = LuaNil.nil;
					args[5] = LuaNil.nil;

					try {
						JSONObject jo = new JSONObject();

						// A value of -1 (or -1.0 below) marks a field that was not recorded, so
						// its key is left out; for example, an errorCode of -1 produces no errcode
						// key.
						if (cr.errorCode != -1)
							jo.put("errcode", cr.errorCode);
						if (cr.exceptionMessage != null)
							jo.put("errmsg", cr.exceptionMessage);
						if (cr.processId != -1)
							jo.put("errline", cr.processId);
						if (cr.stackTrace != null)
							jo.put("errstacktrace", cr.stackTrace);

						if (cr.threadDump != null)
							jo.put("errcrashreport", cr.threadDump);

						if (cr.sessionId != null)
							jo.put("sessionid", cr.sessionId);

						KonyApplication
								.getLogger()
								.log(0,"KonyAPMMetricsService","*****************Crash MetaData******************");

						if(cr.cpuUsage != -1.0){
							KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "cpuUtilized ::" + cr.cpuUsage);
							jo.put("cpu", cr.cpuUsage);
						}
						if(cr.ramUsed != -1.0){
							KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "ramused ::" + cr.ramUsed);
							jo.put("ramused", cr.ramUsed);
						}
						if(cr.diskFree != -1.0){
							KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "diskmemfree ::" + cr.diskFree);
							jo.put("diskmemfree", cr.diskFree);
						}
						if(cr.diskTotal != -1.0){
							KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "diskmemtot ::" + cr.diskTotal);
							jo.put("diskmemtot", cr.diskTotal);
						}
						if(cr.batteryLevel != -1.0){
							KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "chargelevel ::" + cr.batteryLevel);
							jo.put("chargelevel", cr.batteryLevel);
						}
						if(cr.networkType != null){
							KonyApplication.getLogger().log(0, "KonyAPMMetricsService", "networktype ::" + cr.networkType);
							jo.put("networktype", cr.networkType);
						}
						
						KonyApplication.getLogger().log(0,"KonyAPMMetricsService","*************************************************");


						// added to get all plugin versions of the application..
						try {
							InputStream inputStream = null;
							String path = "";
							// Universal apps on tablets read the tablet copy at
							// tab/pluginversions.properties; all others read the file at the asset
							// root.
							if(KonyApplication.isUniversalApp && KonyApplication.isTabletDevice)
							{
								path = "tab/";
							}
							path += "pluginversions.properties";
							AssetManager assetManager = KonyMain.getAppContext().getAssets();
							inputStream = assetManager.open(path);
							Properties pluginProperties = new Properties();
							pluginProperties.load(inputStream);
							String targetBuild = pluginProperties.getProperty("TargetBuild");
							String platformVersion = null;
							// TargetBuild selects which key holds the platform version; without
							// TargetBuild, Android is preferred over Tablet_Android.
							if(targetBuild != null){
								if(targetBuild.equalsIgnoreCase("Mobile")){
									platformVersion = pluginProperties.getProperty("Android");
								}else if(targetBuild.equalsIgnoreCase("Tablet")){
									platformVersion = pluginProperties.getProperty("Tablet_Android");
								}							
							}else{
								if(pluginProperties.containsKey("Android"))
									platformVersion = pluginProperties.getProperty("Android");
								else if(pluginProperties.containsKey("Tablet_Android"))
									platformVersion = pluginProperties.getProperty("Tablet_Android");
							}

							jo.put("pluginverplat", platformVersion);
							JSONObject plugVerJsonObj = new JSONObject();
							String property;
							// Every key other than the three platform keys is treated as a plugin
							// name and copied with its value. The result is stored as a JSON
							// string, not as a nested object.
							for (Object data:pluginProperties.keySet()) {
								property = data.toString();

								if(!(property.equals("Android") || property.equals("Tablet_Android") || property.equals("TargetBuild")))  {
									plugVerJsonObj.put(property, pluginProperties.getProperty(property));
								}
							}
							inputStream.close();
							String allPluginVersions = plugVerJsonObj.toString();
							jo.put("pluginveride", allPluginVersions);
						} catch (IOException e1) {
							KonyApplication.getLogger().log(2,
									"KonyAPMMetricsService",
									Log.getStackTraceString(e1));
						}


						args[6] = jo.toString();
					} catch (Exception ex) {
						args[6] = LuaNil.nil;
					}
					// Both messages go to this same handler, so type 3 is processed before type 15
					// deletes the stored report. If KonyAPM has become inactive, neither is queued
					// and the report stays stored.
					KonyAPMEventThread.sendMessage(3, args);
					KonyAPMEventThread.sendMessage(15, args);
				}
				break;
			case 15:
				KonyAPMCrashReporter.deletePendingCrashReport();
				break;
			case 16:
				Object[] resobjs16 = (Object[]) msg.obj;
				KonyAPMEventTarget evtTarget16 = (KonyAPMEventTarget) resobjs16[0];
				evtTarget16.handleType16(resobjs16);
				break;
			}
		}
	}

}
