/*
 * Tests the script image and filter API under Robolectric. Each test boots the script runtime,
 * defines a script function with TestRuntime.eval, then calls it through the VM with Java-built
 * inputs. Most inputs are PNG bytes wrapped as script RawBytes objects. Results come back as
 * LuaTable lists and are checked as KonyImage bitmaps, decoded JPEG bytes, or strings joined in
 * script. Java numbers cross into script as doubles, so counts read back from script are compared
 * as Double.
 */
package app.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestRuntime;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {

	/** A w by h PNG whose pixels are the given colours, row by row. */
	private static byte[] png(int w, int h, int... colors) {
		// Encodes through a real Bitmap so that createImage gets genuine PNG bytes; colors must
		// hold w*h entries, filled row by row.
		Bitmap bmp = Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A 40x20 image: red top left, green bottom left, blue top right, white bottom right. */
	private static Object quadrants() {
		// 800 = 40 columns times 20 rows. i % 40 is the column and i < 400 covers the first 10
		// rows, so each quadrant is a 20x10 block of one colour.
		int[] px = new int[800];
		for (int i = 0; i < px.length; i++) {
			px[i] = (i % 40 < 20) ? (i < 400 ? Color.RED : Color.GREEN) : (i < 400 ? Color.BLUE : Color.WHITE);
		}
		return rawBytes(png(40, 20, px));
	}

	private static Object rawBytes(Object data) {
		// Script functions expect RawBytes, not a Java byte array, so the data is wrapped as a
		// script object first.
		return KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{data});
	}

	private static Object call(String function, Object... args) throws Exception {
		// Runs a function the test defined earlier by eval; only its first return value is kept.
		return KonyMain.getVM().getFunction(function).execute(args)[0];
	}

	private static int pixel(Object image, int x, int y) {
		// Callers must pass an object that is really a KonyImage, or the cast fails.
		return ((KonyImage) image).getBitmap().getPixel(x, y);
	}

	@Test
	public void imageFromBytesAndFileIsMeasuredCroppedScaledRotatedAndCompressed() throws Exception {
		TestRuntime.boot();
		// Writes a 3x7 PNG of zero pixels into the app's files directory, so the test can check
		// that createImage also reads a file wrapped in RawBytes.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(png(3, 7, new int[21]));
		out.close();
		TestRuntime.eval("function imgJob(raw, file) { var a = kony.image.createImage(raw), b = kony.image.createImage(file);"
				+ " var out = [a.getImageWidth(), a.getImageHeight(), b.getImageWidth(), b.getImageHeight()];"
				+ " a.cropToRect([10, 5, 20, 10]); out.push(a.getImageWidth(), a.getImageHeight());"
				+ " a.scale(0.5); out.push(a.getImageWidth(), a.getImageHeight());"
				+ " a.rotate(90); out.push(a.getImageWidth(), a.getImageHeight());"
				+ " a.compress(0.8); return [out.join(), a.getImageAsRawBytes()]; }");
		// Trace of the sizes: 40x20 after creation, and the file gives 3x7. cropToRect [10, 5, 20,
		// 10] gives 20x10, so its last two numbers act as width and height. scale(0.5) gives 10x5,
		// and rotate(90) swaps the sides to 5x10.
		LuaTable result = (LuaTable) call("imgJob", quadrants(), rawBytes(file));
		assertEquals("40,20,3,7,20,10,10,5,5,10", result.list.get(0));
		byte[] jpeg = (byte[]) ((ContentHolder) result.list.get(1)).getData();
		// JPEG data begins with the bytes FF D8, so compress has produced JPEG. The & 0xff is
		// needed because Java bytes are signed.
		assertEquals(0xd8, jpeg[1] & 0xff);
		Bitmap back = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(5, back.getWidth());
		assertEquals(10, back.getHeight());
	}

	@Test
	public void imageWrittenToTheGalleryIsFoundAgain() throws Exception {
		TestRuntime.boot();
		// The gallery write uses external storage, so both storage permissions are granted and the
		// storage is reported as mounted. Without this setup the first write would not succeed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestRuntime.eval("var saved = []; function save(raw, overwrite) { kony.image.createImage(raw).writeToMediaGallery({albumName: 'Trips',"
				+ " imageName: 'beach', extensionType: 1, overwrite: overwrite, onSuccess: function (p) { saved.push(p); },"
				+ " onFailure: function (code, msg) { saved.push(code + ' ' + msg); } }); }");
		// The same bytes are used for both writes, so the second write aims at the same album and
		// name.
		Object raw = quadrants();
		// the second write finds the first one's file and is not told to overwrite it
		for (int n = 1; n <= 2; n++) {
			call("save", raw, false);
			// The result arrives only through onSuccess or onFailure, so the test polls for up to
			// 10 s until the script list holds n entries. The script length comes back as a
			// double, hence Double.valueOf.
			for (long end = System.currentTimeMillis() + 10000; !Double.valueOf(n).equals(TestRuntime.eval("saved.length"))
					&& System.currentTimeMillis() < end; ) {
				Thread.sleep(10);
			}
		}
		String saved = (String) TestRuntime.eval("saved.join('|')");
		// The first entry is the saved path, ending in beach.jpg for extensionType 1. The second
		// is failure code 3 with its message.
		assertTrue(saved, saved.matches(".*/Pictures/Trips/beach\\.jpg\\|3 Failed to insert/update the image"));
		// findImageInGallery returns something createImage accepts, and the asserted size shows it
		// is the 40x20 quadrant image just written.
		assertEquals("40x20", TestRuntime.eval("var found = kony.image.createImage(kony.image.findImageInGallery({imageName: 'beach', albumName: 'Trips'}));"
				+ " found.getImageWidth() + 'x' + found.getImageHeight()"));
		// An album that holds no such image gives nil rather than an error.
		assertEquals(LuaNil.nil, TestRuntime.eval("kony.image.findImageInGallery({imageName: 'beach', albumName: 'Other'})"));
	}

	@Test
	public void tilesAreCroppedFromAnImage() throws Exception {
		TestRuntime.boot();
		TestRuntime.eval("function tiles(raw) { var img = kony.image.createImage(raw);"
				+ " return kony.image.cropImageInTiles(img, 2, 2).concat(kony.image.cropImageInTilesForRects(img, [[10, 5, 30, 15]])); }");
		// The result holds four tiles from the 2x2 grid and then one tile from the single rect.
		List<?> tiles = ((LuaTable) call("tiles", quadrants())).list;
		assertEquals(5, tiles.size());
		// column by column: (0,0), (0,1), (1,0), (1,1)
		int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
		for (int i = 0; i < 4; i++) {
			assertEquals(20, ((KonyImage) tiles.get(i)).getWidth());
			assertEquals(10, ((KonyImage) tiles.get(i)).getHeight());
			// Pixel (19, 9) is the bottom right corner of a 20x10 tile, so it falls inside exactly
			// one quadrant.
			assertEquals(colors[i], pixel(tiles.get(i), 19, 9));
		}
		// the rect is given by its edges: 20x10 around the centre
		assertEquals(20, ((KonyImage) tiles.get(4)).getWidth());
		assertEquals(10, ((KonyImage) tiles.get(4)).getHeight());
		// Pixel (19, 9) of the rect tile is image pixel (29, 14), which lies in the bottom right
		// quadrant.
		assertEquals(Color.WHITE, pixel(tiles.get(4), 19, 9));
	}

	@Test
	public void filtersGiveTheExpectedPixels() throws Exception {
		TestRuntime.boot();
		TestRuntime.eval("function filters(raw) { var img = kony.image.createImage(raw), f = kony.filter.createFilter();"
				+ " function run(p) { p.inputImage = img; f.applyFilter(p); return f.getOutputImage(); }"
				+ " return [run({filterName: 1000, inputBrightness: 0.2}), run({filterName: 1001, inputRadius: 1}),"
				+ " run({filterName: 1002, inputRadius: 1}),"
				+ " run({filterName: 1007, inputMinComponents: [0.2, 0.2, 0.2, 0], inputMaxComponents: [0.6, 0.6, 0.6, 1]}),"
				+ " run({filterName: 1008})]; }");
		// The input is a 2x1 image, so each filter's result at (0, 0) depends only on the coloured
		// pixel and its white neighbour.
		List<?> out = ((LuaTable) call("filters", rawBytes(png(2, 1, Color.rgb(0, 100, 255), Color.WHITE)))).list;
		// brightness: + 0.2 * 255
		assertEquals(Color.rgb(51, 151, 255), pixel(out.get(0), 0, 0));
		// blur: the neighbour weighs exp(-2)
		assertEquals(Color.rgb(30, 118, 255), pixel(out.get(1), 0, 0));
		// box blur (Gaussian, sigma 1): the neighbour weighs exp(-0.5), the clamped edge once more
		assertEquals(Color.rgb(70, 142, 255), pixel(out.get(2), 0, 0));
		// The asserted pixels equal each channel clamped to the range 0.2 * 255 = 51 to 0.6 * 255
		// = 153. So 0 becomes 51, 100 stays, 255 becomes 153, and white becomes 153 in every
		// channel.
		assertEquals(Color.rgb(51, 100, 153), pixel(out.get(3), 0, 0));
		assertEquals(Color.rgb(153, 153, 153), pixel(out.get(3), 1, 0));
		// Each channel is 255 minus its input: 0 becomes 255, 100 becomes 155, 255 becomes 0.
		assertEquals(Color.rgb(255, 155, 0), pixel(out.get(4), 0, 0));
	}

	/** A widget over a plain view, as the widget library makes them. */
	static final class ViewWidget extends LuaWidget {
		final View view;

		ViewWidget(View view) {
			this.view = view;
			// A widget built here starts in the RESTORE state. The error test switches one to
			// BACKUP to make its snapshot fail.
			widgetState = KONY_WIDGET_RESTORE;
		}

		@Override
		public View getWidget() {
			return view;
		}
	}

	/** Sizes only: drawing a view gives no real pixels in Robolectric's default graphics mode. */
	@Test
	public void snapshotOfAWidgetTakesItsSize() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("var snapBox = new kony.ui.FlexContainer({id: 'snapBox', left: '0px', top: '0px', width: '30px', height: '20px'});"
				+ " var snapHolder = new kony.ui.FlexContainer({id: 'snapHolder', width: '100%', height: '100px'}); snapHolder.add(snapBox);"
				+ " var frmSnap = new kony.ui.Form({id: 'frmSnap'}); frmSnap.add(snapHolder); frmSnap.show()");
		TestRuntime.idle();
		// With and without the second argument, the snapshot takes the box's 30x20 size.
		List<?> shots = ((LuaTable) TestRuntime.eval("[kony.image.createImageFromSnapShot(snapBox), kony.image.createImageFromSnapShot(snapBox, true)]")).list;
		for (Object shot : shots) {
			assertEquals(30, ((KonyImage) shot).getWidth());
			assertEquals(20, ((KonyImage) shot).getHeight());
		}
	}

	@Test
	public void errorsReachTheScriptWithTheirCodes() throws Exception {
		TestRuntime.boot();
		ViewWidget hidden = new ViewWidget(new View(RuntimeEnvironment.getApplication()));
		// In BACKUP state the snapshot call below fails with code 1001.
		hidden.widgetState = LuaWidget.KONY_WIDGET_BACKUP;
		TestRuntime.eval("function codes(raw, hidden) { var out = [];"
				+ " [function () { kony.image.createImage(5); }, function () { kony.image.createImage('missing.png'); },"
				+ " function () { kony.image.createImageFromSnapShot(hidden); },"
				+ " function () { kony.filter.createFilter().applyFilter({filterName: 999, inputImage: kony.image.createImage(raw)}); },"
				+ " function () { kony.filter.createFilter().applyFilter({filterName: 1002, inputRadius: 30, inputImage: kony.image.createImage(raw)}); },"
				+ " function () { kony.filter.createFilter().applyFilter({filterName: 1000}); }]"
				+ ".forEach(function (f) { try { f(); out.push('none'); } catch (e) { out.push(e.code); } });"
				+ " return out.join(); }");
		// The codes come in the order of the calls. createImage(5) gives 101 and a missing file
		// gives 1000. The hidden widget's snapshot gives 1001 and filterName 999 gives 102.
		// inputRadius 30 gives 101, and a filter without inputImage gives 100.
		assertEquals("101,1000,1001,102,101,100", call("codes", quadrants(), hidden));
	}
}
