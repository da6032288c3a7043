/*
 * Builds the fixed table of native libraries for the JavaScript VM, at most once while the class
 * stays loaded, and returns the same array on every later call. The first getLibraries call
 * constructs every library, records the table length on KonyJavaScriptVM, copies the entries
 * through an ArrayList into the returned array, and caches both arrays in static fields. No method
 * here resets these fields, so each runtime restart passes the same instances to
 * KonyJSVM.disposeContext.
 */
package com.solvavo.android;

import com.solvavo.api.BatteryLibrary;
import com.solvavo.api.DownloadLibrary;
import com.solvavo.api.KeyboardLibrary;
import com.solvavo.api.NetworkType;
import com.solvavo.api.ShareLibrary;
import com.solvavo.api.SpeechLibrary;
import com.solvavo.api.StatusBarLibrary;
import com.solvavo.js.api.AccelerometerLibrary;
import com.solvavo.js.api.AnalyticsLibrary;
import com.solvavo.js.api.AnimationLibrary;
import com.solvavo.js.api.ApmLibrary;
import com.solvavo.js.api.ApplicationLibrary;
import com.solvavo.js.api.AudioLibrary;
import com.solvavo.js.api.AutomationLibrary;
import com.solvavo.js.api.BarcodeLibrary;
import com.solvavo.js.api.BluetoothLibrary;
import com.solvavo.js.api.BottomSheetLibrary;
import com.solvavo.js.api.BrowserSettingsLibrary;
import com.solvavo.js.api.CalendarLibrary;
import com.solvavo.js.api.CameraLibrary;
import com.solvavo.js.api.ChartLibrary;
import com.solvavo.js.api.ClipboardLibrary;
import com.solvavo.js.api.CollectionViewLibrary;
import com.solvavo.js.api.ContactLibrary;
import com.solvavo.js.api.CordovaWebWidgetLibrary;
import com.solvavo.js.api.CryptoLibrary;
import com.solvavo.js.api.DataStoreLibrary;
import com.solvavo.js.api.DatabaseLibrary;
import com.solvavo.js.api.DeviceInfoLibrary;
import com.solvavo.js.api.FileLibrary;
import com.solvavo.js.api.FingerprintLibrary;
import com.solvavo.js.api.FlexContainerLibrary;
import com.solvavo.js.api.GalleryLibrary;
import com.solvavo.js.api.GestureLibrary;
import com.solvavo.js.api.GlobalLib;
import com.solvavo.js.api.I18nLibrary;
import com.solvavo.js.api.Image2Lib;
import com.solvavo.js.api.KeyValueStoreLibrary;
import com.solvavo.js.api.KeychainLib;
import com.solvavo.js.api.LocalNotificationLib;
import com.solvavo.js.api.LocationLibrary;
import com.solvavo.js.api.LoggerLibrary;
import com.solvavo.js.api.MapLib;
import com.solvavo.js.api.MapUtilsLib;
import com.solvavo.js.api.MathLibrary;
import com.solvavo.js.api.MediaLibrary;
import com.solvavo.js.api.MvcLib;
import com.solvavo.js.api.NativeContainerLib;
import com.solvavo.js.api.NetLibrary;
import com.solvavo.js.api.NfcLibrary;
import com.solvavo.js.api.NotificationSettingsLib;
import com.solvavo.js.api.OsLibrary;
import com.solvavo.js.api.PaymentLibrary;
import com.solvavo.js.api.PermissionsLibrary;
import com.solvavo.js.api.PhoneLibrary;
import com.solvavo.js.api.PrintLibrary;
import com.solvavo.js.api.PushLibrary;
import com.solvavo.js.api.ReactNativeLibrary;
import com.solvavo.js.api.RuntimeLibrary;
import com.solvavo.js.api.SensorLibrary;
import com.solvavo.js.api.SkinLibrary;
import com.solvavo.js.api.StoreLibrary;
import com.solvavo.js.api.StreamLibrary;
import com.solvavo.js.api.StringLibrary;
import com.solvavo.js.api.SyncLibrary;
import com.solvavo.js.api.TableLibrary;
import com.solvavo.js.api.ThemeLibrary;
import com.solvavo.js.api.TimerLibrary;
import com.solvavo.js.api.UncaughtHandlerLib;
import com.solvavo.js.api.VibrationLibrary;
import com.solvavo.js.api.VideoLibrary;
import com.solvavo.js.api.WearableLibrary;
import com.solvavo.js.api.WebSocketLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.Arrays;

import segment.AppReviewLibrary;
import app.segment.AppShortcutLib;
import app.segment.FilterBridge;
import app.segment.FilterLibrary;
import app.segment.ImageLibrary;
import app.segment.ImagingApiLibrary;
import segment.InAppBrowserLibrary;
import segment.PdfViewerLibrary;
import segment.PlainPageView;
import segment.ScreenshotLibrary;
import app.segment.UploadLibrary;

public final class LibraryRegistry {
	/**
	 * Source table in slot order, including the null at index 17. Its length is what goes into
	 * KonyJavaScriptVM.librariesLength.
	 */
	private static Library[] libraries;
	/**
	 * Staging list that is filled only during the first build. ArrayList keeps null entries, so it
	 * holds all 85 slots in order.
	 */
	private static ArrayList<Library> libraryList = new ArrayList<>();
	/**
	 * Array returned to callers. It is a separate array from libraries with the same entries, and
	 * the null stays at index 17 after the copy.
	 */
	private static Library[] libraryArray = null;

	/**
	 * KonyMain.getAppContext() must be ready before the first call, because four constructors take
	 * it.
	 */
	public static Library[] getLibraries() {
		// Both fields are set in the same block, so they stay null together until the first
		// successful build. If any constructor throws, the array expression never completes:
		// nothing is assigned, librariesLength is not set, and the next call builds the whole
		// table again.
		if (libraryArray == null && libraries == null) {
			// Order is positional: there are 85 slots and index 17 is deliberately null. Callers
			// must skip null entries, and inserting an entry shifts every later index. PaymentLibrary,
			// which no slot held, is the last.
			libraries = new Library[]{new ApplicationLibrary(), new OsLibrary(), new NetLibrary(), new TimerLibrary(), new StoreLibrary(), new DataStoreLibrary(), new CryptoLibrary(), new NetworkType(KonyMain.getAppContext()), new I18nLibrary(), new LocationLibrary(), new GlobalLib(), new ContactLibrary(), new PhoneLibrary(), new CameraLibrary(), new MediaLibrary(), new DatabaseLibrary(), new MathLibrary(), null, new StringLibrary(), new TableLibrary(), new MapLib(), new ThemeLibrary(), new PrintLibrary(), new StreamLibrary(), new GalleryLibrary(), new AccelerometerLibrary(), new PushLibrary(), new SensorLibrary(), new BluetoothLibrary(), new NfcLibrary(), new AudioLibrary(), new VideoLibrary(), new VibrationLibrary(), new BarcodeLibrary(), new CalendarLibrary(), new ClipboardLibrary(), new BatteryLibrary(), new ShareLibrary(KonyMain.getAppContext()), new SpeechLibrary(KonyMain.getAppContext()), new ChartLibrary(), new PermissionsLibrary(), new KeyValueStoreLibrary(), new KeyboardLibrary(), new LoggerLibrary(), new FileLibrary(), new AnalyticsLibrary(), new SyncLibrary(), new WebSocketLibrary(), new StatusBarLibrary(), new FlexContainerLibrary(), new RuntimeLibrary(), new UncaughtHandlerLib(), new ApmLibrary(), new AnimationLibrary(), new NotificationSettingsLib(), new LocalNotificationLib(), new GestureLibrary(), new ImagingApiLibrary(), new ImageLibrary(), new FilterLibrary(), new FilterBridge(), new MapUtilsLib(), new NativeContainerLib(), new FingerprintLibrary(KonyMain.getAppContext()), new DownloadLibrary(), new CordovaWebWidgetLibrary(), new PlainPageView(), new ScreenshotLibrary(), new UploadLibrary(), new MvcLib(), new SkinLibrary(), new AppReviewLibrary(), new InAppBrowserLibrary(), new PdfViewerLibrary(), new CollectionViewLibrary(), new AppShortcutLib(), new WearableLibrary(), new BottomSheetLibrary(), new DeviceInfoLibrary(), new KeychainLib(), new AutomationLibrary(), new BrowserSettingsLibrary(), new Image2Lib(), new ReactNativeLibrary(), new PaymentLibrary()};
			// The length includes the null slot, so it is 85, not 84.
			KonyJavaScriptVM.librariesLength = libraries.length;
			libraryList.addAll(Arrays.asList(libraries));
			// toArray with an array of exactly the right size fills and returns that array, so
			// libraryArray.length equals libraries.length, which is 85.
			libraryArray = libraryList.toArray(new Library[libraryList.size()]);
		}

		// Every call after the first returns this same cached array.
		return libraryArray;
	}
}
