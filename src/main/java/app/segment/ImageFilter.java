/*
 * Runs one image filter at a time for a script object and keeps the last output bitmap until it is
 * read or cleared. applyFilter reads filterName and inputImage from the script's parameter map,
 * then dispatches on the ids FilterBridge defines. Brightness, blur, box blur and color clamp use
 * RenderScript kernels; disc, gaussian, median and the color-matrix filters use
 * RuntimeState.BitmapFilters helpers; the Porter-Duff blend ids use Canvas drawing. getOutputImage
 * wraps the stored bitmap in a new image object on every call. Every bad or missing parameter
 * throws a LuaError: code 100 for a missing or short value, 101 for an invalid one and 102 for an
 * unknown filter.
 */
package app.segment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.Float4;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.support.v8.renderscript.Type;

import com.solvavo.android.KonyMain;
import com.solvavo.android.RuntimeState;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.rs.ScriptC_Brightness;
import com.solvavo.rs.ScriptC_ColorClamp;
import com.solvavo.rs.ScriptC_Convolve;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Map;
import java.util.Vector;

public final class ImageFilter extends KonyJSObject {

	/**
	 * Null until a filter succeeds. applyFilter resets it first, so a call that throws leaves
	 * nothing to read.
	 */
	private Bitmap result;
	
	/**
	 * handle is the script-side reference id that FilterBridge.createInstance passes in.
	 */
	public ImageFilter(long handle){
		this.jsHandle = handle;
	}
	
	/**
	 * The output takes the background's size and starts as a copy of it. Then source is drawn at
	 * the origin through the given Porter-Duff mode, and any part of source beyond the background
	 * is clipped. For example, a 200x100 source over a 100x100 background yields a 100x100 bitmap.
	 */
	private Bitmap composite(Bitmap source, Map params, Mode mode){
		Bitmap background = getBitmapParam(params, "inputBackgroundImage");

		Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888); 
		Canvas c = new Canvas(result); 
		c.drawBitmap(background, 0f, 0f, null); 
		Paint p = new Paint(); 
		p.setXfermode(new PorterDuffXfermode(mode));
		c.drawBitmap(source, 0f, 0f, p);
		return result;
	}
	
	private static Bitmap getBitmapParam(Map params, String name){
		Object obj = params.get(name);
		// A key that is absent and a key holding the script nil both count as missing (code 100).
		// A value that is not an image, or an image without a bitmap, is code 101.
		if(obj == null || obj == LuaNil.nil){
			throw new LuaError(100, "Error", "Parameter "+name+" required");
		}

		if(!(obj instanceof KonyImage)){
			throw new LuaError(101, "Error", "Invalid type of value for parameter "+name);
		}

		Bitmap bm = ((KonyImage)obj).getBitmap();
		if(bm == null){
			throw new LuaError(101, "Error", "Invalid parameter "+name);
		}

		return bm;
	}

	private static float[] getFloatArrayParam(Map params, String name){
		int numVals = 4;
		Object obj = params.get(name);
		if(obj == null || obj == LuaNil.nil){
			throw new LuaError(100, "Error", "Parameter "+name+" required");
		}

		if(!(obj instanceof LuaTable)){
			throw new LuaError(101, "Error", "Invalid value for paramter "+name);
		}

		// Only the table's list part is read. Fewer than four entries throws, and entries after
		// the fourth are ignored, so a list of five numbers yields its first four as floats.
		Vector vals = ((LuaTable)obj).list;
		if(vals.size() < numVals){
			throw new LuaError(100, "Error", "Insufficient values for parameter "+name);
		}

		float[] retVal = new float[numVals];
		for(int i=0; i < numVals; i++){
			// Each entry passes through CommonUtil.convertType with the argument 1, and a null
			// result rejects the whole parameter.
			Double v = (Double)CommonUtil.convertType(vals.get(i), 1);
			if(v == null){
				throw new LuaError(101, "Error", "Invalid value for paramter "+name);
			}
			retVal[i] = v.floatValue();
		}
		return retVal;
	}
	
	public final void applyFilter(Map filterParams){
		result = null;

		Object o = CommonUtil.convertType(filterParams.get("filterName"), 1);
		if(o == null){
			throw new LuaError(102, "Error", "Invalid filter name");
		}

		// The converted filterName must be a Double. Its fraction is dropped, so 1000.7 selects
		// BRIGHTNESS.
		int filterId = ((Double)o).intValue();

		// inputImage is checked before the filter id is matched. An unknown id with a missing
		// image therefore reports the missing image (code 100) rather than code 102.
		Bitmap image = getBitmapParam(filterParams, "inputImage");

		Bitmap output = null;

		switch(filterId){

		case FilterBridge.BRIGHTNESS:
		{
			Object obj = filterParams.get("inputBrightness");
			if(obj == null || obj == LuaNil.nil){
				throw new LuaError(100, "Error", "Parameter inputBrightness required");
			}


			Double val = ((Double)CommonUtil.convertType(obj, 1));
			if(val == null){
				throw new LuaError(101, "Error", "Invalid value for parameter inputBrightness");
			}

			float brightness = val.floatValue();

			// Each RenderScript filter creates and destroys its own context, so no RenderScript
			// state survives between calls.
			RenderScript rs = RenderScript.create(KonyMain.getAppContext());
			Allocation input = Allocation.createFromBitmap(rs, image);
			input.copyFrom(image);
			Allocation output2 = Allocation.createTyped(rs, input.getType());
			ScriptC_Brightness script = new ScriptC_Brightness(rs);
			// The brightness value goes to the script unchanged, with no range check here.
			script.set_fraction(brightness);
			script.forEach_root(input,output2);
			output = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
			// The copy back into the bitmap must finish before the context is destroyed below,
			// since the allocations belong to that context.
			output2.copyTo(output);

			// Destroy RS Objects
			script.destroy();
			rs.destroy();
		}
		break;

		case FilterBridge.BLUR:
		{

			Object obj = filterParams.get("inputRadius");
			if(obj == null || obj == LuaNil.nil){
				throw new LuaError(100, "Error", "Parameter inputRadius required");
			}

			Double val = ((Double)CommonUtil.convertType(obj, 1));
			if(val == null){
				throw new LuaError(101, "Error", "Invalid value for parameter inputRadius");
			}

			// Unlike the box blur, this radius has no range check, and any fraction is truncated.
			int radius = val.intValue();

			int sizeX = image.getWidth();
			int sizeY = image.getHeight();
			RenderScript mRS = RenderScript.create(KonyMain.getAppContext());
			Allocation pin = Allocation.createFromBitmap(mRS, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SHARED);
			pin.copyFrom(image);

			// Send in the variables used to calculate filter weights and give the script
			// a copy of the source image so it can do its sampling.
			ScriptC_Convolve mScriptConvolve = new ScriptC_Convolve(mRS);
			mScriptConvolve.set_width(sizeX);
			mScriptConvolve.set_height(sizeY);
			mScriptConvolve.set_radius(radius);
			// The script samples neighbours from pin, while the kernel itself iterates over the
			// coordinate buffer rather than over the pixels.
			mScriptConvolve.set_pixelAlloc(pin);

			// The coordinate buffer holds one packed xy value per pixel that the kernel is invoked with.
			Allocation coordinateBuffer = Allocation.createTyped(mRS, new Type.Builder(mRS, Element.U32(mRS))
				.setX(image.getWidth())
				.setY(image.getHeight())
				.create(), Allocation.USAGE_SCRIPT);
			int[] coord_int = new int[image.getWidth() * image.getHeight()];
			int i=0;
			for (int y = 0; y < sizeY; y++) {
				for (int x = 0; x < sizeX; x++) {
					// x occupies the upper 16 bits and y the lower 16, so each stays separate
					// while below 65536. For example, x=3 and y=5 pack to 3*65536+5 = 196613.
					coord_int[i] = x << 16 | y; // encode both x and y values into 32-bit int
					i++;
				}
			}
			// The buffer has the image's shape, so the kernel runs once per pixel and writes each
			// result to the matching cell of imageOut.
			coordinateBuffer.copy2DRangeFrom(0, 0, image.getWidth(), image.getHeight(), coord_int);

			output = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
			Allocation imageOut = Allocation.createTyped(mRS, pin.getType(), Allocation.USAGE_SHARED);

			mScriptConvolve.forEach_root(coordinateBuffer, imageOut);

			imageOut.copyTo(output);

			// Destroy RS Objects
			mScriptConvolve.destroy();
			mRS.destroy();
		}
		break;


		case FilterBridge.CI_BOX_BLUR:
		{

			Object obj = filterParams.get("inputRadius");
			if(obj == null || obj == LuaNil.nil){
				throw new LuaError(100, "Error", "Parameter inputRadius required");
			}

			Double val = ((Double)CommonUtil.convertType(obj, 1));
			if(val == null){
				throw new LuaError(101, "Error", "Invalid parameter inputRadius");
			}

			int radius = val.intValue();
			// RenderScript's blur intrinsic accepts radii above 0 up to 25, and the check applies
			// to the truncated value: 25.9 passes as 25, while 0.5 becomes 0 and throws.
			if(radius<=0 || radius >25){
				throw new LuaError(101, "Error", "Parameter inputRadius out of range. Supported range 0 < inputRadius <= 25");
			}			

			RenderScript rs = RenderScript.create(KonyMain.getAppContext());

			Allocation tmpIn = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
			Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());                        
			// The intrinsic is built for four 8-bit channels per element, which fits the
			// allocation of an ARGB_8888 bitmap.
			ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			theIntrinsic.setInput(tmpIn);
			theIntrinsic.setRadius((float)radius);
			theIntrinsic.forEach(tmpOut);
			output = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
			tmpOut.copyTo(output);

			// Destroy RS Objects
			theIntrinsic.destroy();
			rs.destroy();
		}
		break;

		case FilterBridge.CI_DISC_BLUR:
		{
			Object obj = filterParams.get("inputRadius");
			if(obj == null || obj == LuaNil.nil){
				throw new LuaError(100, "Error", "Parameter inputRadius required");
			}

			Double val = ((Double)CommonUtil.convertType(obj, 1));
			if(val == null){
				throw new LuaError(101, "Error", "Invalid parameter inputRadius");
			}

			int radius = val.intValue();
			// This case and the gaussian and median cases accept only 1 or 2 after truncation, so
			// 2.7 runs as radius 2.
			if(radius != 1 && radius != 2){
				throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
			}

			output = RuntimeState.BitmapFilters.discBlur(image, radius);
		}
		break;

		case FilterBridge.CI_GAUSSIAN:
		{
			Object obj = filterParams.get("inputRadius");
			if(obj == null || obj == LuaNil.nil){
				throw new LuaError(100, "Error", "Parameter inputRadius required");
			}

			Double val = ((Double)CommonUtil.convertType(obj, 1));
			if(val == null){
				throw new LuaError(101, "Error", "Invalid parameter inputRadius");
			}

			int radius = val.intValue();
			if(radius != 1 && radius != 2){
				throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
			}

			output = RuntimeState.BitmapFilters.gaussianBlur(image, radius);
		}
		break;

		case FilterBridge.CI_MEDIAN:
		{
			Object obj = filterParams.get("inputRadius");
			if(obj == null || obj == LuaNil.nil){
				throw new LuaError(100, "Error", "Parameter inputRadius required");
			}

			Double val = ((Double)CommonUtil.convertType(obj, 1));
			if(val == null){
				throw new LuaError(101, "Error", "Invalid value for parameter inputRadius");
			}

			int radius = val.intValue();
			if(radius != 1 && radius != 2){
				throw new LuaError(101, "Error", "Parameter inputRadius out of range. Valid values are 1 or 2");
			}

			output = RuntimeState.BitmapFilters.medianFilter(image, radius);
		}
		break;


		case FilterBridge.ADD:
		case FilterBridge.CLEAR:
		case FilterBridge.DARKEN:
		case FilterBridge.LIGHTEN:
		case FilterBridge.MULTIPLY:
		case FilterBridge.OVERLAY:
		case FilterBridge.SCREEN:
		case FilterBridge.SRC_ATOP:
		case FilterBridge.SRC_IN:
		case FilterBridge.SRC_OUT:
		case FilterBridge.SRC_OVER:
		case FilterBridge.XOR:
		{
			Mode mode = null;
			// The outer case list already limits filterId to these twelve ids, so mode is never
			// left null here.
			switch(filterId){
			case FilterBridge.ADD:
				mode = Mode.ADD;
				break;
			case FilterBridge.CLEAR:
				mode = Mode.CLEAR;
				break;
			case FilterBridge.DARKEN:
				mode = Mode.DARKEN;
				break;
			case FilterBridge.LIGHTEN:
				mode = Mode.LIGHTEN;
				break;
			case FilterBridge.MULTIPLY:
				mode = Mode.MULTIPLY;
				break;
			case FilterBridge.OVERLAY:
				mode = Mode.OVERLAY;
				break;
			case FilterBridge.SCREEN:
				mode = Mode.SCREEN;
				break;
			case FilterBridge.SRC_ATOP:
				mode = Mode.SRC_ATOP;
				break;
			case FilterBridge.SRC_IN:
				mode = Mode.SRC_IN;
				break;
			case FilterBridge.SRC_OUT:
				mode = Mode.SRC_OUT;
				break;
			case FilterBridge.SRC_OVER:
				mode = Mode.SRC_OVER;
				break;
			case FilterBridge.XOR:
				mode = Mode.XOR;
				break;
			}

			// Every blend id also needs inputBackgroundImage, which composite reads; image is
			// drawn over it as the source.
			output = composite(image, filterParams, mode);
		}
		break;

		case FilterBridge.CI_COLOR_CLAMP:
		{
			// Each bound needs at least four numbers, which are passed to the script in the order
			// the list gives them.
			float[] minComponents = getFloatArrayParam(filterParams, "inputMinComponents");
			float[] maxComponents = getFloatArrayParam(filterParams, "inputMaxComponents");

			RenderScript rs = RenderScript.create(KonyMain.getAppContext());
			output = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
			Allocation inAlloc  = Allocation.createFromBitmap(rs, image, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SHARED);
			inAlloc.copyFrom(image);
			Allocation outAlloc = Allocation.createTyped(rs, inAlloc.getType(), Allocation.USAGE_SHARED);

			Float4 minVector = new Float4(minComponents[0],minComponents[1],minComponents[2],minComponents[3]);
			Float4 maxVector = new Float4(maxComponents[0],maxComponents[1],maxComponents[2],maxComponents[3]);

			ScriptC_ColorClamp script = new ScriptC_ColorClamp(rs);
			script.set_minVector(minVector);
			script.set_maxVector(maxVector);

			script.forEach_root(inAlloc, outAlloc);
			outAlloc.copyTo(output);

			// Destroy RS Objects
			script.destroy();
			rs.destroy();
		}
		break;

		case FilterBridge.CI_COLOR_INVERT:
		{
			float[] rVector = {-1.0f,  0.0f,  0.0f,  0.0f};
			float[] gVector = { 0.0f, -1.0f,  0.0f,  0.0f};
			float[] bVector = { 0.0f,  0.0f, -1.0f,  0.0f};
			float[] aVector = { 0.0f,  0.0f,  0.0f,  1.0f};
			// Fixed matrix: each color row is -1 on its own channel, alpha is kept through a 1 on
			// the alpha row, and the bias adds 255 to red, green and blue only.
			float[] biasVec = { 255.0f,  255.0f,  255.0f,  0.0f};

			output = RuntimeState.BitmapFilters.applyColorMatrix(image, rVector, gVector, bVector, aVector, biasVec);
		}
		break;

		case FilterBridge.CI_COLOR_MATRIX:
		{
			// All five vectors are required, and each contributes its first four numbers. The
			// first missing or short vector throws before any work starts.
			float[] rVector = getFloatArrayParam(filterParams, "inputRVector");
			float[] gVector = getFloatArrayParam(filterParams, "inputGVector");
			float[] bVector = getFloatArrayParam(filterParams, "inputBVector");
			float[] aVector = getFloatArrayParam(filterParams, "inputAVector");
			float[] biasVec = getFloatArrayParam(filterParams, "inputBiasVector");

			output = RuntimeState.BitmapFilters.applyColorMatrix(image, rVector, gVector, bVector, aVector, biasVec);
		}
		break;

		case FilterBridge.CI_COLOR_MONOCHROME:
		{
			// Fixed matrix: the red, green and blue rows each weight all three color channels by
			// 0.5 with no bias, and the alpha row passes alpha through.
			float[] rVector = { 0.5f,  0.5f,  0.5f,  0.0f};
			float[] gVector = { 0.5f,  0.5f,  0.5f,  0.0f};
			float[] bVector = { 0.5f,  0.5f,  0.5f,  0.0f};
			float[] aVector = { 0.0f,  0.0f,  0.0f,  1.0f};
			float[] biasVec = { 0.0f,  0.0f,  0.0f,  0.0f};

			output = RuntimeState.BitmapFilters.applyColorMatrix(image, rVector, gVector, bVector, aVector, biasVec);
		}
		break;



		default:
			throw new LuaError(102, "Error", "Invalid filter name");
		}

		// output is set on every branch that does not throw, so this check only keeps result null
		// if a helper returned null.
		if(output != null){
			result = output;
		}

	}
	
	public final KonyImage getOutputImage(){
		if(result != null){
			// Each call wraps the same bitmap in a fresh image object through the VM. result stays
			// stored until clear or the next applyFilter.
			return (KonyImage)KonyJSVM.createJSObject("kony.image.Image",new Object[]{result});
		}

		return null;
	}
	
	public final void clear(){
		// Drops the stored bitmap, so getOutputImage returns null until another filter succeeds.
		result = null;
	}	
}
