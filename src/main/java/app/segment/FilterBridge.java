/*
 * Exposes the image filter operations to the script runtime under the namespace that getNameSpace
 * returns, with one ImageFilter per script object. createInstance builds the ImageFilter, and
 * execute receives that same object as params[0] and dispatches on a method index into
 * methodNames. The integer constants are the filter ids that ImageFilter.applyFilter switches on.
 */
package app.segment;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

/*
 * Bridges the kony.filter.Filter methods to the ImageFilter implementation.
 */
public final class FilterBridge extends JSLibrary {
	/**
	 * Order matters: execute maps index 0 to applyFilter, 1 to getOutputImage and 2 to clear, so
	 * reordering this array changes which operation each name runs.
	 */
	private static final String[] methodNames = new String[] { "applyFilter",
														"getOutputImage",
														"clearFilterData"
														};

	/**
	 * Ids run consecutively from 1000 to 1021. A script passes one of them as filterName, and any
	 * other value makes applyFilter throw.
	 */
	public static final int BRIGHTNESS       = 1000; 
	public static final int BLUR            = 1001;
	public static final int CI_BOX_BLUR     = 1002;
	public static final int CI_DISC_BLUR    = 1003;
	public static final int CI_GAUSSIAN    = 1004;
	public static final int CI_MEDIAN       = 1005;
	public static final int CI_COLOR_MATRIX = 1006;
	public static final int CI_COLOR_CLAMP  = 1007;
	public static final int CI_COLOR_INVERT = 1008;
	
	public static final int ADD       = 1009;
	public static final int CLEAR     = 1010; 
	public static final int DARKEN    = 1011;
	public static final int LIGHTEN   = 1012;
	public static final int MULTIPLY  = 1013;
	public static final int OVERLAY   = 1014;
	public static final int SCREEN    = 1015;
	public static final int SRC_ATOP  = 1016;
	public static final int SRC_IN    = 1017;
	public static final int SRC_OUT   = 1018;
	public static final int SRC_OVER  = 1019;
	public static final int XOR       = 1020;
	
	public static final int CI_COLOR_MONOCHROME = 1021;
	
	@Override
	public final Object createInstance(Object[] params, long refId) {
		// refId becomes the ImageFilter's jsHandle.
		return new ImageFilter(refId);
	}

	@Override
	public final Object[] execute(int methodId, Object[] params) {
		ImageFilter filter = null;
		KonyImage result = null;
		
		if(params != null && params.length != 0){
			filter = (ImageFilter)params[0];
		}
		
		if(filter != null){
			switch(methodId){
			case 0:
				// params[1] must be a LuaTable, and its map holds the filter name and the filter's
				// inputs.
				filter.applyFilter(((LuaTable)params[1]).map);
				break;
			case 1:
				result = filter.getOutputImage();
				break;
			case 2:
				filter.clear();
				break;
			}
		}
		else {
			return null;
		}
		
		
		// Only getOutputImage with a stored image gives a non-null return. applyFilter and clear
		// always yield null unless they throw.
		if(result != null){
			return new Object[]{result};
		}
		
		
		
		return null;
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.filter.Filter";
	}

}
