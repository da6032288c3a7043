/*
 * Drives application startup: init loads the application properties into static state, starts a
 * background StartupTask, and then either starts the runtime directly or, for a "protected" build,
 * leaves that to PostStartupTask after the background root check. startRuntime creates the startup
 * handler once and, on a non-rooted device, creates the script VM and a looper thread whose
 * uncaught exceptions flow through CrashHandler and CrashReportTask to showError. Every field is
 * static and read by the task classes, so init must run before anything reads properties or
 * handler. getInstance keeps one shared instance, which also serves as the VM's error reporter.
 */
package com.solvavo.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.wellato.library.KonyLibrary;
import com.solvavo.api.CryptoConfig;
import com.solvavo.api.location.BaseLocationManager;
import com.solvavo.api.ui.KonyAlertDialog;
import com.solvavo.libintf.ErrorReporter;
import com.solvavo.vm.LuaError;
import com.solvavo.vmintf.VmFactory;
import com.solvavo.vmintf.VmHost;

import app.segment.CommonUtil;
import app.segment.Logger;
import app.segment.PublicKeyPinner;
import app.segment.RuntimeHelper;
import app.segment.SslConfigurator;
import app.segment.TlsSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

final public class StartupInitializer implements ErrorReporter {
	static String TAG="KonyStartupInitializer";

	/**
	 * Startup message handler, created once by startRuntime and also used to post the delayed
	 * ExitTask.
	 */
	static Handler handler;
	/**
	 * Runtime looper thread; CrashDialogListener forwards a confirmed crash to its
	 * previousHandler.
	 */
	static LooperThread crashThread;
	/**
	 * Stays null if VmFactory.createVm returns null, in which case no VM or error reporter is
	 * registered.
	 */
	static VmHost vmFactory;
	public static Long startTime = 0L;
	static Properties properties;
	public static boolean initialized;
	private static StartupInitializer instance;

	static boolean startupDone = false;
	public static int errorCode = -1;
	public static int STATE_NONE = 0;
	public static int STATE_STARTED = 1;
	public static int STATE_READY = 2;

	/**
	 * Starts at STATE_STARTED; init sets STATE_READY after properties are loaded and background
	 * tasks are started.
	 */
	private static int initState = STATE_STARTED;

	public static int getInitState() {
		return initState;
	}

	/**
	 * Creates the shared instance on the first call and returns the same one afterwards.
	 */
	public static StartupInitializer getInstance() {
		if(instance == null) {
			instance = new StartupInitializer();
		}
		return instance;
	}

	/**
	 * Thread hosting the runtime's message loop.
	 */
	static final class LooperThread extends Thread {
		public volatile Handler mHandler;
		Thread.UncaughtExceptionHandler previousHandler = null;

		public LooperThread() {
			// Read in the constructor, before startRuntime installs CrashHandler, so
			// previousHandler is the handler in place before that, by default the thread's group,
			// which passes exceptions on to the default handler.
			previousHandler = getUncaughtExceptionHandler();
		}

		@Override
		public final void run() {
			// Looper.prepare must come before creating the handler, which binds to this thread's
			// looper; loop then blocks, processing messages on this thread.
			Looper.prepare();
			mHandler = new RuntimeThreadHandler(this);
				KonyMain.getRuntimeManager().setRuntimeHandler(mHandler);
				// The empty message 0 is queued before the loop starts, so it is the first message
				// the new handler processes.
				mHandler.sendEmptyMessage(0);
			Looper.loop();
		}
	}

	public static RuntimeHelper runtimeHelper;

	/**
	 * StartupTask runs on a new thread and ends by posting PostStartupTask to the main looper.
	 */
	private void startBackgroundTasks() {
		new Thread(new StartupTask(this)).start();
	}

	// This is a default implementation for startup error/crash messages
	@Override
	public final void showError(int errorCode, Throwable exception) {
		// Without an activity the error is only logged; otherwise a dialog titled with the code is
		// shown, and confirming it passes the exception to the crash thread's previous handler.
		KonyMain actContext = KonyMain.getActivityContext();

		if (actContext == null) {
			KonyApplication.getLogger().log(0, TAG, "Error code=" + errorCode + "Error message = " + "Unexpected error");
			return;
		}

		final KonyAlertDialog dialog = new KonyAlertDialog(actContext);
		dialog.setTitle("Error code " + errorCode);
		dialog.setMessage("Unexpected error");

		dialog.setDialogType(1);

		dialog.setDialogListener(new CrashDialogListener(this, exception));
		dialog.show();
	}

	@Override
	public final void onError(LuaError exception) {
		// Null errors are ignored; otherwise the LuaError's own code and the error itself go to
		// showError.
		if (exception != null) {
			int errorCode = exception.getErrorCode();
			String errorMsg  = exception.getErrorMessage();
			showError(errorCode, exception);
		}
	}

	protected final void startRuntime() {
		// startRuntime can run more than once, from init and from each PostStartupTask, so these
		// null checks make the handler and crash thread get created only on the first call.
		if(handler  == null) {
			KonyMain.launchState = new KonyMain.LaunchState();
			handler = new StartupHandler(this);
			KonyMain.setStartupHandler(handler);
		}

		if(!KonyApplication.isDeviceRooted()) {
			if(crashThread == null) {
				// devLangType must already have been set by loadProperties, since it selects the
				// VM type.
				vmFactory = VmFactory.createVm(devLangType);

				if(vmFactory != null) {
					KonyMain.setVm(vmFactory);
					vmFactory.setErrorReporter(this);
				}

				crashThread = new LooperThread();
				// Installed before start so any uncaught exception on the runtime thread is routed
				// to CrashHandler.
				crashThread.setUncaughtExceptionHandler(new CrashHandler(this));

				KonyMain.setRuntimeThread(crashThread);
				crashThread.start();
			}
		} else {
			// Report the failure only if the app is a library
			if(isLibrary) {
				Exception ex = new Exception("This device does not meet the minimum security requirements for this library." +
						"Please contact the library publisher for more details");
				// Reports with the static errorCode field, which starts at -1.
				KonyLibrary.reportError(errorCode, ex);
			}
		}
	}

	public final void init() {
		// Order matters: loadProperties must fill properties before they are read below and before
		// StartupTask reads BUILD on its own thread.
		startTime = System.currentTimeMillis();

		initialized = true;

		Context appContext = KonyApplication.getAppContext();

		KonyApplication.isWearDevice = appContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_WATCH);

		KonyMain.setAppContext(appContext);
		
		KonyMain.prepareEnvironment();
		
		loadProperties();
		
		// Properties initialization
		KonyApplication.setAppProperties(properties);

		// Get the BUILD from properties file
		String build = properties.getProperty("BUILD");
		// The build type is recorded only when isLibrary is false; loadProperties may just have
		// set it from the isLibrary property.
		if(!isLibrary)
			KonyApplication.setBuildType(build);

		startBackgroundTasks();

		KonyApplication.getLogger().log(0, TAG, "KonyStartupInitializer:init() is called ");
		KonyApplication.getLogger().log(0, TAG, "CPU_ABI :"+Build.CPU_ABI);
		//In android versions >= 21 (Lollipop) - SUPPORTED_ABIS is the list of supported ABIs
		if (Build.VERSION.SDK_INT >= 21) {
			if (Build.SUPPORTED_ABIS != null) {
				for (String abi : Build.SUPPORTED_ABIS) {
					KonyApplication.getLogger().log(0, TAG, "SUPPORTED_ABIS :"+abi);
				}
			}
		}

		initState = STATE_READY;
		Logger.init();
		runtimeHelper = new RuntimeHelper(KonyApplication.getAppContext());

		// For "protected" the runtime is not started here; root detection is marked pending and
		// another StartupTask runs, whose PostStartupTask starts the runtime only on a non-rooted
		// device.
		if(build.equals("protected")) {
			// Start root detection
			KonyApplication.isRootDetectionPending = true;
			startBackgroundTasks();
		} else {
			KonyApplication.isRootDetectionPending = false;
			// Starting KonyAndroid crashThread and handler message loop
			startRuntime();
		}
	}

	public static void prepareLibraries() {

	}

	public static void prepareSecurity() {

	}

	public static void prepareNative() {

	}

	/**
	 * Set from the isLibrary property by loadProperties; once true, it is not read again.
	 */
	public static boolean isLibrary = false;

	/**
	 * 1 - Native Mode
	 * 2 - Mixed Mode
	 * 3 - Wrapper Mode
	 */
	private static int appMode = 1;
	/**
	 * VM type chosen from DevLang; it stays at the int default 0 if DevLang is missing or
	 * unrecognised, and becomes VM_TYPE_JS if loading fails before DevLang is read.
	 */
	private static int devLangType;

	/**
	 * Reads application.properties, or a stream from RuntimeState for app type 3, replaces it with
	 * tab/application.properties on tablets of universal apps, and copies each recognised key into
	 * static flags. An IOException is logged, and the stream is closed in finally whether or not
	 * loading succeeded.
	 */
	final void loadProperties() {
		// prepareNative runs concurrently on its own thread; nothing here waits for it.
		new Thread(new NativeInitTask(this)).start();

		InputStream is  = null;
		String lang = null;

		try {
			// 3 - Wrapper Mode
			if(KonyMain.getAppType() == 3) {
				is = RuntimeState.openPropertiesStream();
			}

			// Falls back to the bundled asset when the app type is not 3 or when the wrapper
			// stream is null.
			if(is == null)
				is = KonyApplication.getAppContext().getAssets().open("application.properties");

			properties = new Properties();
			properties.load(is);

			String isUniversalApp = properties.getProperty("isUniversalApp");

			if(isUniversalApp != null && isUniversalApp.trim().equals("true")) {
				KonyApplication.isUniversalApp = true;

				// If the screen diagonal is at or above tabDefaultDiagonalInches, the tablet file
				// replaces the phone properties entirely; keys are not merged.
				if(CommonUtil.getScreenDiagonalInches() >= KonyApplication.tabDefaultDiagonalInches) {
					KonyApplication.isTabletDevice = true;

					// The phone stream is closed before is is reassigned, since only the last
					// stream reaches the finally block.
					CommonUtil.closeQuietly(is);
					is = KonyApplication.getAppContext().getAssets().open("tab/application.properties");

					properties = new Properties();
					properties.load(is);
				}
			}

			KonyMain.setAppProperties(properties);

			// Get BUILD from properties file
			String build = properties.getProperty("BUILD");

			if(build != null && build.equals("debug")) {
				// Set skip debug dialog flag
				String skipDebugDialog = properties.getProperty("SkipDebugDialog");

				if(skipDebugDialog != null && skipDebugDialog.trim().equals("true"))
					KonyMain.skipDebugDialog = true;
			}


			String mode = properties.getProperty("AppMode");
			// native gives 1, mixed 2 and wrapper 3; a missing or other value keeps the current
			// appMode, initially 1.
			if(mode != null && mode.trim().equals("native")) {
				appMode  = 1;
			} else if(mode != null && mode.trim().equals("wrapper")) {
				appMode = 3;
			} else if(mode != null && mode.trim().equals("mixed")) {
				appMode = 2;
			}
			KonyMain.setAppMode(appMode);

			lang = properties.getProperty("DevLang");
			// Matching is case-insensitive, for example "JS" selects VM_TYPE_JS.
			if(lang != null) {
				if(lang.equalsIgnoreCase("js"))
					devLangType = VmFactory.VM_TYPE_JS;
				else if(lang.equalsIgnoreCase("lua"))
					devLangType = VmFactory.VM_TYPE_LUA;
			}
			
			KonyMain.setDevLangType(devLangType);

			String enableActionBar = properties.getProperty("EnableActionBar");
			if(enableActionBar != null && enableActionBar.equalsIgnoreCase("true")){
				// The action bar is enabled only when both the device SDK and targetSdkVersion are
				// at least 11; if the property is absent or not true, setEnabled is not called.
				KonyActionBar.setEnabled(KonyMain.mSDKVersion >= 11 && KonyMain.targetSdkVersion >= 11);
			}

			String customCerts = properties.getProperty("NetworkTrustConfig");

			// Any non-null NetworkTrustConfig value, even an empty one, loads the trust config in
			// all three networking classes.
			if(customCerts != null) {
				TlsSocketFactory.loadTrustConfig();
				SslConfigurator.loadTrustConfig();
				PublicKeyPinner.loadTrustConfig();
			}

			String userGPS = properties.getProperty("UseGooglePlayLocationServices");

			if(userGPS != null && userGPS.trim().equals("true")) {				
				BaseLocationManager.setUseGooglePlayServices(true);
			}

			String enableCrypto = properties.getProperty("UseCryptoLibrary");

			if(enableCrypto != null && enableCrypto.trim().equals("true")) {				
				CryptoConfig.useCryptoLibrary = true;
			}


			String enableJSBindings = properties.getProperty("EnableJSBindings");

			if(enableJSBindings != null && enableJSBindings.trim().equals("true"))
				KonyMain.enableJSBindings = true;

			String enableIdForAutomation = properties.getProperty("EnableIdForAutomation");
			
			if(enableIdForAutomation != null && enableIdForAutomation.trim().equals("true")){
				KonyMain.enableIdForAutomation = true;
			}
			
			String pushNotificationType = properties.getProperty("PushNotificationType");

			// Empty values are skipped; a non-numeric value makes Integer.parseInt throw
			// NumberFormatException, which is not an IOException and so leaves loadProperties.
			if(pushNotificationType != null && !pushNotificationType.equals("")) {
				KonyApplication.pushNotificationType = Integer.parseInt(pushNotificationType);
			}

			// This is checked only while isLibrary is false, so a flag that is already true is
			// never cleared.
			if(!isLibrary) {
				String library = properties.getProperty("isLibrary");

				if(library != null && library.trim().equals("true")) {
					isLibrary = true;
				}
			}

			is.close();
		}  catch (IOException e) {
			KonyApplication.getLogger().log(0, TAG, e.getMessage() + e);

			// JS becomes the fallback VM only when loading failed before DevLang was read.
			if(lang == null)
				devLangType = VmFactory.VM_TYPE_JS;
		} finally {
			// Also covers the paths where an exception skipped the close above.
			CommonUtil.closeQuietly(is);
		}
	}

}
