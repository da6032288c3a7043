package com.solvavo.android;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.Properties;

import app.segment.Logger;

/**
 * The application object: holds the app context, the logger and the device flags that startup
 * fills in, and runs the runtime's startup.
 */
public class KonyApplication extends Application {
	private static KonyApplication instance;
	private static Context appContext;
	private static Properties appProperties;
	private static String buildType;

	public static boolean isTabletDevice;
	public static boolean isUniversalApp;
	public static boolean isRootDetectionPending;
	public static boolean isWearDevice;
	/** Screen diagonal, in inches, from which a universal app uses its tablet properties. */
	public static double tabDefaultDiagonalInches = 6.5;
	public static int pushNotificationType;

	public String automationParameter;

	/** Places where a su binary or a superuser app is found on rooted devices. */
	private static final String[] ROOT_PATHS = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
			"/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
			"/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();
		StartupInitializer.getInstance().init();
	}

	public static KonyApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static Logger getLogger() {
		return Logger.getInstance();
	}

	public static void setAppProperties(Properties properties) {
		appProperties = properties;
	}

	public static void setBuildType(String type) {
		buildType = type;
	}

	public static String getBuildType() {
		return buildType;
	}

	/** True when the build is signed with test keys or a su binary is present. */
	public static boolean isDeviceRooted() {
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		for (String path : ROOT_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
