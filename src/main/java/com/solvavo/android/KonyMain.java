package com.solvavo.android;

import android.content.Context;
import android.content.Intent;
import android.app.DatePickerDialog;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.solvavo.api.ui.ExitHandler;
import com.solvavo.api.ui.FormContainer;
import com.solvavo.api.ui.KonyCordovaWeb;
import com.solvavo.api.ui.KonyScripts;
import com.solvavo.api.ui.KonyWeb;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.MenuEntry;
import com.solvavo.api.ui.TemplateManager;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.VmCallbackHandler;
import com.solvavo.vmintf.KonyJavaScriptVM;
import com.solvavo.vmintf.VmFactory;
import com.solvavo.vmintf.VmHost;

import app.segment.RuntimePermissions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import app.segment.ConnectionListener;
import app.segment.EventLogger;

import org.json.JSONObject;

/**
 * The runtime's activity. It hosts what the app's script shows, and holds the runtime's shared
 * state: contexts, the VM, its handlers and the app flags that startup reads from
 * application.properties.
 */
public class KonyMain extends AppCompatActivity {
	public static String TAG = "KonyMain";

	public static int mSDKVersion = Build.VERSION.SDK_INT;
	public static int targetSdkVersion = Build.VERSION.SDK_INT;
	public static int platformVersion = Build.VERSION.SDK_INT;

	public static boolean skipDebugDialog;
	/** Text widgets keep small inner margins beside their text (10 px before it, 3 px after). */
	public static boolean textMarginsEnabled;
	/** Height in px of the status bar above the activity, read when the activity is made. */
	public static int statusBarHeight;
	private static final TemplateManager templateManager = new TemplateManager();
	public static boolean enableJSBindings;
	public static boolean enableIdForAutomation;
	public static boolean debuggerDisabled = true;

	/** 1 while the activity is in the foreground, 2 once it has paused, 0 before. */
	public static int appState;
	public static int activityState;
	/** When the activity last came to the foreground (ms). */
	private static long foregroundTime;
	/** 1 once the startup handler got message 99990. */
	public static int startupStatus;

	public static ImageView splashView;
	public static Object entryFunction;
	public static Object launchParams;
	public static LaunchState launchState;

	private static KonyMain activityContext;
	private static Context appContext;
	private static Properties appProperties;
	private static int appMode = 1;
	private static int devLangType;
	/** 0 for an app packaged with the runtime; 3 when a wrapper supplies its files (RuntimeState). */
	private static int appType;
	private static VmHost vm;
	private static Handler startupHandler;
	private static Thread runtimeThread;
	private static MainHandler mainHandler;
	private static VmCallbackHandler vmCallbackHandler;
	private static final RuntimeManager runtimeManager = new RuntimeManager();
	private static Function uncaughtExceptionHandler;

	/** Form transitions still running. */
	public static final TransitionTracker transitionTracker = new TransitionTracker();
	private static final HashMap<String, Integer> viewIds = new HashMap<String, Integer>();
	private static Vector menuEntries;
	/** What the back key calls instead, while set (a web page's full-screen video: hide it). */
	private Function backKeyCallback;
	/** Gets the result of the activity launchActivity started. */
	private static KonyWeb.ActivityLauncher activityLauncher;
	private static final int LAUNCHER_REQUEST_CODE = 0x5EB;

	/**
	 * The idle timeout (registerIdleTimeout): idleTimeoutRunnable calls the script's callback once,
	 * when no user interaction came for idleTimeout ms; IdleTimeoutRunnable (re)schedules it.
	 * While the activity is paused the timeout doesn't run.
	 */
	static long idleTimeout;
	static long lastInteractionTime;
	static boolean idleTimeoutPaused;
	static Handler idleHandler;
	private static Function idleTimeoutCallback;
	static final Runnable idleTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			Function callback = idleTimeoutCallback;
			cancelIdleTimeout();
			KonyScripts.callFunction(callback);
		}
	};

	public boolean startupPending;
	/** The date last picked (DateSetListener), where the next date picker opens; 0 year: today. */
	private int year;
	private int month;
	private int dayOfMonth;
	private DatePickerDialog.OnDateSetListener dateSetListener;
	private final ArrayList<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();
	protected FrameLayout rootLayout;
	/** The form shown; during a transition, the form it replaces and that form's view. */
	public LuaForm activeForm;
	LuaForm outgoingForm;
	View outgoingView;
	Animation inAnimation;
	Animation outAnimation;
	/** A script function called when the running transition has ended. */
	Object transitionCallback;
	/** While set, the back key doesn't change forms. */
	public boolean ignoreBack;
	boolean navigatingBack;
	String backFormName;
	private boolean backNavigation;
	/** The form a transition is bringing in; null once it is in. */
	private Object loadingForm;
	/** Ids of the forms shown before the active one, the latest last. */
	private final ArrayList<String> formHistory = new ArrayList<String>();
	public VideoView videoView;
	public ActionBarDrawerToggle drawerToggle;
	private Toolbar toolbar;

	/** The launch of the script's entry point: asked for, and whether it was run. */
	public static class LaunchState {
		boolean launchRequested;
		boolean launched;
	}

	/** What the back key works on: the activity (PlaybackTask). */
	static final class PendingFormState {
		final KonyMain outer;

		PendingFormState(KonyMain outer) {
			this.outer = outer;
		}
	}

	/** A form transition (AnimationEndTask): type 1 brings nextFormName in, type 0 takes currentFormName out. */
	static final class TransitionState {
		final KonyMain outer;
		final int transitionType;
		final String nextFormName;
		final String currentFormName;

		TransitionState(KonyMain outer, int transitionType, String nextFormName, String currentFormName) {
			this.outer = outer;
			this.transitionType = transitionType;
			this.nextFormName = nextFormName;
			this.currentFormName = currentFormName;
		}
	}

	/** Counts the form transitions that are running. */
	public static final class TransitionTracker {
		private int running;

		void begin() {
			running++;
		}

		public void complete() {
			if (running > 0) {
				running--;
			}
		}

		public boolean isRunning() {
			return running > 0;
		}
	}

	/** Holds the handler of the runtime thread. */
	public static final class RuntimeManager {
		private Handler runtimeHandler;

		public void setRuntimeHandler(Handler handler) {
			runtimeHandler = handler;
		}

		public Handler getRuntimeHandler() {
			return runtimeHandler;
		}
	}

	/** The main Looper's handler: callbacks for the script (what 1, 6, 7) go to the VM. */
	public static final class MainHandler extends Handler {
		MainHandler() {
			super(Looper.getMainLooper());
		}

		public Thread getThread() {
			return getLooper().getThread();
		}

		@Override
		public void handleMessage(Message msg) {
			if ((msg.what == 1 || msg.what == 6 || msg.what == 7) && vm != null) {
				vm.dispatchMessage(msg);
			} else {
				super.handleMessage(msg);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
		// the window's own bar colours (its decor made from the theme now), which resetStatusBarColor
		// and resetNavigationBarColor go back to
		getWindow().getDecorView();
		SystemBarColors.setDefaultStatusBarColor(getWindow().getStatusBarColor());
		SystemBarColors.setDefaultNavigationBarColor(getWindow().getNavigationBarColor());
		int statusBar = getResources().getIdentifier("status_bar_height", "dimen", "android");
		statusBarHeight = statusBar != 0 ? getResources().getDimensionPixelSize(statusBar) : 0;
		Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
		if (extras != null) {
			launchParams = extras;
		}
		ActivityLifeCycleDispatcher.onCreate(savedInstanceState);
		if (KonyApplication.isDeviceRooted()) {
			if (!KonyApplication.isRootDetectionPending) {
				handleRootedDevice(this);
			}
		} else if (StartupInitializer.getInitState() == StartupInitializer.STATE_READY
				&& !KonyApplication.isRootDetectionPending) {
			initRuntimeViews();
			loadStartupForm();
			launchApp();
		} else {
			// PostStartupTask runs the three steps once the background checks are done.
			startupPending = true;
		}
	}

	/** Sets up the views the runtime shows its forms in. */
	public void initRuntimeViews() {
		startupPending = false;
		if (rootLayout == null) {
			rootLayout = new FrameLayout(this);
			if (KonyActionBar.isEnabled()) {
				// the forms hold the action bar (a Toolbar), so the window has none of its own
				supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
				toolbar = new Toolbar(this);
				setSupportActionBar(toolbar);
				KonyActionBar.setActionBar(getSupportActionBar());
			}
			runOnMainThread(new ContentViewRunnable(this));
		}
	}

	/** Shows the splash view until the app's script shows its first form. */
	public void loadStartupForm() {
		if (splashView == null || splashView.getContext() != this) {
			splashView = new ImageView(this);
		}
		if (splashView.getParent() == null) {
			rootLayout.addView(splashView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Runs the script's entry point through LaunchRunnable. Until the VM has loaded the script, the
	 * launch is only marked; runtimeReady() then posts it.
	 */
	public void launchApp() {
		if (launchState == null) {
			launchState = new LaunchState();
		}
		launchState.launchRequested = true;
		if (vm != null && vm.isReady() && !launchState.launched) {
			launchState.launched = true;
			getMainHandler().post(new InitRunnable(this));
			getMainHandler().post(new LaunchRunnable());
		}
	}

	/** An APM app event whose data is the time in ms since the given time, under key. */
	static void notifyAppEvent(String eventType, String key, long since) {
		EventLogger.notifyWidgetEventWithData(null, eventType, null,
				new JSONObject(Collections.singletonMap(key, System.currentTimeMillis() - since)));
	}

	/** Called by the VM once the app's script is loaded. */
	public static void runtimeReady() {
		KonyMain activity = activityContext;
		if (activity != null && launchState != null && launchState.launchRequested) {
			activity.launchApp();
		}
	}

	/** Tells the user that the app can't run on a rooted device, then ends it. */
	public void handleRootedDevice(KonyMain activity) {
		ExitHandler.show(activity, "Error", "This device does not meet the minimum security requirements for this app.",
				new ForcedExitListener(activity));
	}

	public void closeApplication() {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifeCycleDispatcher.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ActivityLifeCycleDispatcher.onRestart();
		getMainHandler().post(new ActivityRestartRunnable(this));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getMainHandler().post(new ActivityRefreshRunnable(this));
	}

	/** Lays the form shown out again, e.g. for a new screen size. */
	public void refreshUi() {
		FormContainer form = getFormContainer();
		if (form != null) {
			form.applyContentPadding();
			form.refreshPage();
		}
		rootLayout.requestLayout();
	}

	/** The view that holds the forms. */
	public View getContentLayout() {
		return rootLayout;
	}

	/**
	 * Makes a form's view the content (FormContainer.show): the form shown before gets onHide and
	 * is remembered for the back key (unless going back), the new one gets onShow. A form with an
	 * animation (FormContainer.playAnimation) plays it; its end runs AnimationEndTask.
	 */
	public void showForm(FormContainer form) {
		LuaForm next = (LuaForm) form.getTag();
		LuaForm previous = activeForm;
		if (next == previous && form.getParent() == rootLayout) {
			return;
		}
		prepareFormChange();
		if (previous != null && previous != next) {
			if (!navigatingBack && !backNavigation && previous.getID() != null) {
				formHistory.add(previous.getID());
			}
			outgoingForm = previous;
			outgoingView = previous.getFormContainer();
			previous.getFormContainer().notifyHideListener();
		}
		if (navigatingBack && !formHistory.isEmpty()) {
			formHistory.remove(formHistory.size() - 1);
		}
		navigatingBack = false;
		backNavigation = false;
		activeForm = next;
		if (form.getParent() != null) {
			((ViewGroup) form.getParent()).removeView(form);
		}
		rootLayout.addView(form, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		rootLayout.removeView(splashView);
		inAnimation = form.getAnimation();
		if (inAnimation != null) {
			transitionTracker.begin();
			if (transitionCallback != null) {
				// AnimationEndTask marks it in once the transition has ended
				loadForm(next);
			}
			final TransitionState state = new TransitionState(this, 1, next.getID(), previous != null ? previous.getID() : null);
			inAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					inAnimation = null;
					getMainHandler().post(new AnimationEndTask(state, animation));
				}
			});
		}
		// without a transition callback the outgoing form goes at once, not at the animation's end
		if (outgoingView != null && (inAnimation == null || transitionCallback == null)) {
			rootLayout.removeView(outgoingView);
			outgoingView = null;
			outgoingForm = null;
		}
		getWindow().setSoftInputMode(form.getSoftInputMode());
		invalidateOptionsMenu();
		form.notifyShowListener();
	}

	/** Marks the form a transition is bringing in; null once it is in. */
	void loadForm(Object form) {
		loadingForm = form;
	}

	public Object getCurrentForm() {
		return activeForm;
	}

	public FormContainer getFormContainer() {
		return activeForm != null ? activeForm.getFormContainer() : null;
	}

	public static String getCurrentFormId() {
		KonyMain activity = activityContext;
		return activity != null && activity.activeForm != null ? activity.activeForm.getID() : null;
	}

	/** The id of the form the back key returns to; null when there is none. */
	String getPreviousFormName() {
		return formHistory.isEmpty() ? null : formHistory.get(formHistory.size() - 1);
	}

	void setBackNavigation(boolean back) {
		backNavigation = back;
	}

	/** Before another form shows: the keyboard goes and the form's progress stops. */
	void prepareFormChange() {
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
			focus.clearFocus();
		}
		runOnMainThread(new StopLoadingRunnable(this));
	}

	/** Before a widget's dialog shows: the keyboard goes. */
	public void prepareDialog() {
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** The back key: PlaybackTask, unless a form is still coming in. */
	@Override
	public void onBackPressed() {
		if (backKeyCallback != null) {
			KonyScripts.callFunction(backKeyCallback);
		} else if (loadingForm == null) {
			getMainHandler().post(new PlaybackTask(new PendingFormState(this)));
		}
	}

	/** Hands a key event to the video playing, when there is one. */
	boolean dispatchDispatchKeyEvent(int keyCode, KeyEvent event) {
		return videoView != null && event.getKeyCode() == keyCode && videoView.dispatchKeyEvent(event);
	}

	/** The form's progress indicator while the shown form loads (web pages); not over the loading screen. */
	public void showLoadingScreen() {
		getMainHandler().post(new ControllerEnableRunnable(this));
	}

	public void dismissLoadingScreen() {
		getMainHandler().post(new DismissLoadingRunnable(this));
	}

	/** The options menu of the form shown. */
	public static void setMenuEntries(Vector entries) {
		menuEntries = entries;
		if (activityContext != null) {
			activityContext.invalidateOptionsMenu();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if (menuEntries != null && getFormContainer() != null) {
			for (Object entry : menuEntries) {
				menu.add(((MenuEntry) entry).title).setOnMenuItemClickListener(getFormContainer());
			}
		}
		return super.onPrepareOptionsMenu(menu) && menu.size() > 0;
	}

	/** A view id by name: the app's id resource, else one generated once for that name. */
	public static synchronized int resolveViewId(String name) {
		Integer id = viewIds.get(name);
		if (id == null) {
			id = appContext != null ? appContext.getResources().getIdentifier(name, "id", appContext.getPackageName()) : 0;
			id = id != 0 ? id : View.generateViewId();
			viewIds.put(name, id);
		}
		return id;
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	/** The drawable resource of a form's drawer button. */
	public static String getDrawerIconName() {
		return "ic_drawer";
	}

	@Override
	protected void onResume() {
		super.onResume();
		appState = 1;
		activityState = 1;
		foregroundTime = System.currentTimeMillis();
		ActivityLifeCycleDispatcher.onResume();
		idleTimeoutPaused = false;
		if (idleTimeoutCallback != null) {
			getMainHandler().post(new IdleTimeoutRunnable());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		appState = 2;
		activityState = 2;
		notifyAppEvent("AppTransition", "foregroundDuration", foregroundTime);
		ActivityLifeCycleDispatcher.onPause();
		idleTimeoutPaused = true;
		unregisterIdleTimeout();
	}

	/** A touch or key: the idle time starts again. */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		lastInteractionTime = SystemClock.elapsedRealtime();
		if (idleTimeoutCallback != null) {
			getMainHandler().post(new IdleTimeoutRunnable());
		}
	}

	/** Calls callback once the user has not touched the app for timeoutMillis (see idleTimeout). */
	public static void registerIdleTimeout(long timeoutMillis, Function callback) {
		idleTimeout = timeoutMillis;
		idleTimeoutCallback = callback;
		idleHandler = getMainHandler();
		lastInteractionTime = SystemClock.elapsedRealtime();
		getMainHandler().post(new IdleTimeoutRunnable());
	}

	public static void cancelIdleTimeout() {
		idleTimeoutCallback = null;
		unregisterIdleTimeout();
	}

	/** Drops the scheduled run of the idle timeout; the registration stays. */
	static void unregisterIdleTimeout() {
		if (idleHandler != null) {
			idleHandler.removeCallbacks(idleTimeoutRunnable);
		}
	}

	/** Shows a date picker at the date last picked; the date picked goes to listener. */
	public void showDatePicker(DatePickerDialog.OnDateSetListener listener) {
		dateSetListener = listener;
		Calendar today = Calendar.getInstance();
		new DatePickerDialog(this, new DateSetListener(this), year != 0 ? year : today.get(Calendar.YEAR),
				year != 0 ? month : today.get(Calendar.MONTH), year != 0 ? dayOfMonth : today.get(Calendar.DAY_OF_MONTH)).show();
	}

	static void setYear(KonyMain activity, int year) {
		activity.year = year;
	}

	static void setMonth(KonyMain activity, int month) {
		activity.month = month;
	}

	static void setDayOfMonth(KonyMain activity, int dayOfMonth) {
		activity.dayOfMonth = dayOfMonth;
	}

	static DatePickerDialog.OnDateSetListener getDateSetListener(KonyMain activity) {
		return activity.dateSetListener;
	}

	/** The video shown ended or failed (VideoCompletionListener, VideoErrorListener): it goes. */
	void onVideoFinished() {
		if (videoView != null) {
			videoView.stopPlayback();
			if (videoView.getParent() instanceof ViewGroup) {
				((ViewGroup) videoView.getParent()).removeView(videoView);
			}
			videoView = null;
		}
	}

	/** Before the runtime restarts: the idle timeout, the video, the form shown and the form history go. */
	static void releaseResources() {
		cancelIdleTimeout();
		KonyMain activity = activityContext;
		if (activity != null) {
			activity.onVideoFinished();
			if (activity.activeForm != null && activity.rootLayout != null) {
				activity.rootLayout.removeView(activity.activeForm.getFormContainer());
			}
			activity.activeForm = null;
			activity.outgoingForm = null;
			activity.formHistory.clear();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityLifeCycleDispatcher.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityLifeCycleDispatcher.onDestroy();
		if (activityContext == this) {
			activityContext = null;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (vm instanceof KonyJavaScriptVM) {
			((KonyJavaScriptVM) vm).onLowMemory();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ActivityLifeCycleDispatcher.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityLifeCycleDispatcher.onActivityResult(requestCode, resultCode, data);
		if (requestCode == LAUNCHER_REQUEST_CODE && activityLauncher != null) {
			activityLauncher.launch(data, resultCode);
			activityLauncher = null;
		} else if (KonyCordovaWeb.cordovaInterface != null) {
			runOnMainThread(new ActivityResultRunnable(this, requestCode, resultCode, data));
		}
	}

	/** The back key calls callback instead, until it is set to null. */
	public void setBackKeyCallback(Function callback) {
		backKeyCallback = callback;
	}

	/** Starts an activity for its result, which goes to launcher.launch(data, resultCode). */
	public static void launchActivity(Intent intent, KonyWeb.ActivityLauncher launcher) {
		if (activityContext != null) {
			activityLauncher = launcher;
			activityContext.startActivityForResult(intent, LAUNCHER_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		RuntimePermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static void addActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
		ActivityLifeCycleDispatcher.addActivityLifeCycleListener(listener);
	}

	public static void removeActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
		ActivityLifeCycleDispatcher.removeActivityLifeCycleListener(listener);
	}

	/** Drops a wearable listener whose connection failed (WearableCancelListener). */
	public void removeListener(KonyActivityLifeCycleListener listener) {
		removeActivityLifeCycleListener(listener);
	}

	/** Which widgets show which templates. */
	public static TemplateManager getTemplateManager() {
		return templateManager;
	}

	public static KonyMain getActivityContext() {
		return activityContext;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	/** Reads the SDK levels of the device and of the app. */
	public static void prepareEnvironment() {
		mSDKVersion = Build.VERSION.SDK_INT;
		platformVersion = mSDKVersion;
		if (appContext != null && appContext.getApplicationInfo() != null) {
			targetSdkVersion = appContext.getApplicationInfo().targetSdkVersion;
		}
	}

	public static void setAppProperties(Properties properties) {
		appProperties = properties;
	}

	/** An entry of the app's application.properties; null when absent. */
	public static String getAppProperty(String key) {
		return appProperties != null ? appProperties.getProperty(key) : null;
	}

	public static int getAppMode() {
		return appMode;
	}

	public static void setAppMode(int mode) {
		appMode = mode;
	}

	public static void setDevLangType(int type) {
		devLangType = type;
	}

	public static int getAppType() {
		return appType;
	}

	public static VmHost getVM() {
		return vm;
	}

	public static void setVm(VmHost host) {
		vm = host;
	}

	public static void setStartupHandler(Handler handler) {
		startupHandler = handler;
	}

	public static Handler getStartupHandler() {
		return startupHandler;
	}

	public static void setRuntimeThread(Thread thread) {
		runtimeThread = thread;
	}

	public static RuntimeManager getRuntimeManager() {
		return runtimeManager;
	}

	/** The runtime thread's handler. */
	public static Handler getHandler() {
		return runtimeManager.getRuntimeHandler();
	}

	public static synchronized MainHandler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new MainHandler();
		}
		return mainHandler;
	}

	/** The handler of the thread that runs scripts: the main Looper's. */
	public static synchronized VmCallbackHandler getVmCallbackHandler() {
		if (vmCallbackHandler == null) {
			vmCallbackHandler = new VmCallbackHandler(getMainHandler());
		}
		return vmCallbackHandler;
	}

	/** Runs r now on the main thread, or posts it there from any other thread. */
	public static void runOnMainThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			getMainHandler().post(r);
		}
	}

	/** Runs r on the main thread after delayMillis. */
	public static void postDelayed(Runnable r, long delayMillis) {
		getMainHandler().postDelayed(r, delayMillis);
	}

	/** Drops the pending posts of r made with token (null: all of them). */
	public static void removeCallbacks(Runnable r, Object token) {
		getMainHandler().removeCallbacks(r, token);
	}

	/** Always posts r to the main thread. */
	public static void postToUiThread(Runnable r) {
		getMainHandler().post(r);
	}

	/** Runs r on the main thread after delayMillis, until cancelScheduledRunnable. */
	public static void scheduleRunnable(Runnable r, long delayMillis) {
		getMainHandler().postDelayed(r, delayMillis);
	}

	/** Drops the pending runs of r; requestId is the caller's name for it. */
	public static void cancelScheduledRunnable(Runnable r, String requestId) {
		getMainHandler().removeCallbacks(r);
	}

	/** The id of the app's drawable resource by file name (its extension dropped), or 0. */
	public static int getDrawableId(String name) {
		int dot = name.lastIndexOf('.');
		String resName = dot > 0 ? name.substring(0, dot) : name;
		return appContext.getResources().getIdentifier(resName, "drawable", appContext.getPackageName());
	}

	/** A drawable by file name: one of the app's drawable resources, else an asset. */
	public static Drawable loadDrawable(String name) {
		int id = getDrawableId(name);
		return id != 0 ? appContext.getResources().getDrawable(id, null) : getAssetDrawable(name);
	}

	public static Drawable getAssetDrawable(String name) {
		InputStream in = null;
		try {
			in = appContext.getAssets().open(name);
			return Drawable.createFromStream(in, name);
		} catch (IOException e) {
			return null;
		} finally {
			app.segment.CommonUtil.closeQuietly(in);
		}
	}

	public static Function getUncaughtExceptionHandler() {
		return uncaughtExceptionHandler;
	}

	public static void setUncaughtExceptionHandler(Function handler) {
		uncaughtExceptionHandler = handler;
	}

	public static Properties getAppProperties() {
		return appProperties;
	}

	/** Script properties are camel case (statusText, readyState) for JS apps, lower case for Lua. */
	public static boolean usesCamelCaseProperties() {
		return devLangType == VmFactory.VM_TYPE_JS;
	}

	public void registerConnectionListener(ConnectionListener listener) {
		synchronized (connectionListeners) {
			connectionListeners.add(listener);
		}
	}

	public void unregisterConnectionListener(ConnectionListener listener) {
		synchronized (connectionListeners) {
			connectionListeners.remove(listener);
		}
	}

	/** The network came (true) or went (false): the registered requests are told. */
	public void notifyConnectionListeners(boolean connected) {
		ConnectionListener[] listeners;
		synchronized (connectionListeners) {
			listeners = connectionListeners.toArray(new ConnectionListener[0]);
		}
		for (ConnectionListener listener : listeners) {
			if (connected) {
				listener.onConnected();
			} else {
				listener.onDisconnected();
			}
		}
	}
}
