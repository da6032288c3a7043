package com.solvavo.android;

import com.solvavo.api.BatteryLibrary;
import com.solvavo.api.DownloadLibrary;
import com.solvavo.api.KeyboardLibrary;
import com.solvavo.api.ShareLibrary;
import com.solvavo.api.SpeechLibrary;
import com.solvavo.js.api.AccelerometerLibrary;
import com.solvavo.js.api.AnalyticsLibrary;
import com.solvavo.js.api.AudioLibrary;
import com.solvavo.js.api.AutomationLibrary;
import com.solvavo.js.api.BarcodeLibrary;
import com.solvavo.js.api.BluetoothLibrary;
import com.solvavo.js.api.CalendarLibrary;
import com.solvavo.js.api.CameraLibrary;
import com.solvavo.js.api.ClipboardLibrary;
import com.solvavo.js.api.ContactLibrary;
import com.solvavo.js.api.CryptoLibrary;
import com.solvavo.js.api.DataStoreLibrary;
import com.solvavo.js.api.DatabaseLibrary;
import com.solvavo.js.api.DeviceInfoLibrary;
import com.solvavo.js.api.GalleryLibrary;
import com.solvavo.js.api.GlobalLib;
import com.solvavo.js.api.I18nLibrary;
import com.solvavo.js.api.Image2Lib;
import com.solvavo.js.api.LoggerLibrary;
import com.solvavo.js.api.MathLibrary;
import com.solvavo.js.api.MediaLibrary;
import com.solvavo.js.api.MvcLib;
import com.solvavo.js.api.NfcLibrary;
import com.solvavo.js.api.OsLibrary;
import com.solvavo.js.api.PhoneLibrary;
import com.solvavo.js.api.PrintLibrary;
import com.solvavo.js.api.PushLibrary;
import com.solvavo.js.api.RuntimeLibrary;
import com.solvavo.js.api.SensorLibrary;
import com.solvavo.js.api.SkinLibrary;
import com.solvavo.js.api.StoreLibrary;
import com.solvavo.js.api.StreamLibrary;
import com.solvavo.js.api.StringLibrary;
import com.solvavo.js.api.SyncLibrary;
import com.solvavo.js.api.TableLibrary;
import com.solvavo.js.api.ThemeLibrary;
import com.solvavo.js.api.UncaughtHandlerLib;
import com.solvavo.js.api.VibrationLibrary;
import com.solvavo.js.api.VideoLibrary;
import com.solvavo.js.api.WebSocketLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.util.ArrayList;
import java.util.Arrays;

import segment.AppReviewLibrary;
import segment.InAppBrowserLibrary;
import segment.PdfViewerLibrary;
import segment.PlainPageView;
import segment.ScreenshotLibrary;

/**
 * Builds the fixed list of native libraries handed to the JS VM.
 */
public final class LibraryRegistry {
	private static Library[] libraries;
	private static ArrayList<Library> libraryList = new ArrayList<>();
	private static Library[] libraryArray = null;

	/**
	 * Builds the array lazily on the first call, and later calls return that same array. The first
	 * call needs KonyMain.getAppContext() to be available, because several constructors take it.
	 */
	public static Library[] getLibraries() {
		// libraries is assigned only after every constructor has returned. If one throws, the next
		// call tries the whole build again.
		if (libraryArray == null && libraries == null) {
			// Order is positional: there are 84 slots and index 17 is deliberately null. Callers
			// must skip null entries, and inserting an entry shifts every later index.
			libraries = new Library[]{null /* ApplicationLibrary: not in the build yet */, new OsLibrary(), null /* NetLibrary: not in the build yet */, null /* TimerLibrary: not in the build yet */, new StoreLibrary(), new DataStoreLibrary(), new CryptoLibrary(), null /* NetworkType: not in the build yet */, new I18nLibrary(), null /* LocationLibrary: not in the build yet */, new GlobalLib(), new ContactLibrary(), new PhoneLibrary(), new CameraLibrary(), new MediaLibrary(), new DatabaseLibrary(), new MathLibrary(), null, new StringLibrary(), new TableLibrary(), null /* MapLib: not in the build yet */, new ThemeLibrary(), new PrintLibrary(), new StreamLibrary(), new GalleryLibrary(), new AccelerometerLibrary(), new PushLibrary(), new SensorLibrary(), new BluetoothLibrary(), new NfcLibrary(), new AudioLibrary(), new VideoLibrary(), new VibrationLibrary(), new BarcodeLibrary(), new CalendarLibrary(), new ClipboardLibrary(), new BatteryLibrary(), new ShareLibrary(KonyMain.getAppContext()), new SpeechLibrary(KonyMain.getAppContext()), null /* ChartLibrary: not in the build yet */, null /* PermissionsLibrary: not in the build yet */, null /* KeyValueStoreLibrary: not in the build yet */, new KeyboardLibrary(), new LoggerLibrary(), null /* FileLibrary: not in the build yet */, new AnalyticsLibrary(), new SyncLibrary(), new WebSocketLibrary(), null /* StatusBarLibrary: not in the build yet */, null /* FlexContainerLibrary: not in the build yet */, new RuntimeLibrary(), new UncaughtHandlerLib(), null /* ApmLibrary: not in the build yet */, null /* AnimationLibrary: not in the build yet */, null /* NotificationSettingsLib: not in the build yet */, null /* LocalNotificationLib: not in the build yet */, null /* GestureLibrary: not in the build yet */, null /* ImagingApiLibrary: not in the build yet */, null /* ImageLibrary: not in the build yet */, null /* FilterLibrary: not in the build yet */, null /* FilterBridge: not in the build yet */, null /* MapUtilsLib: not in the build yet */, null /* NativeContainerLib: not in the build yet */, null /* FingerprintLibrary: not in the build yet */, new DownloadLibrary(), null /* CordovaWebWidgetLibrary: not in the build yet */, new PlainPageView(), new ScreenshotLibrary(), null /* UploadLibrary: not in the build yet */, new MvcLib(), new SkinLibrary(), new AppReviewLibrary(), new InAppBrowserLibrary(), new PdfViewerLibrary(), null /* CollectionViewLibrary: not in the build yet */, null /* AppShortcutLib: not in the build yet */, null /* WearableLibrary: not in the build yet */, null /* BottomSheetLibrary: not in the build yet */, new DeviceInfoLibrary(), null /* KeychainLib: not in the build yet */, new AutomationLibrary(), null /* BrowserSettingsLibrary: not in the build yet */, new Image2Lib(), null /* ReactNativeLibrary: not in the build yet */};
			// The length includes the null slot, so it is 84, not 83.
			KonyJavaScriptVM.librariesLength = libraries.length;
			// libraryList gets entries only on this first build, so they are never duplicated.
			libraryList.addAll(Arrays.asList(libraries));
			// The result is a separate array from libraries, with the same order and the same null
			// at index 17.
			libraryArray = libraryList.toArray(new Library[libraryList.size()]);
		}

		return libraryArray;
	}
}
