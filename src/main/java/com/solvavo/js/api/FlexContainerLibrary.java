/*
 * Forwards script calls on flex containers to a library obtained from LibraryRegistry, translating
 * this class's method index into the delegate's index. The translation looks up a method name in a
 * map built by CommonUtil.indexMethods from the delegate. Delegate and map are static, so they are
 * set by the first constructor call and reused by every later instance. execute depends on a
 * constructor having run first.
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import app.segment.CommonUtil;

public final class FlexContainerLibrary implements Library {
	private static Library delegate;
	private static HashMap<String, Integer> methodIndexes;
	/**
	 * The array position of each name is the modIndex handled by the matching case in execute,
	 * from 0 for add to 14 for executeOnParent.
	 */
	private static String[] methodNames = { "add", "addAt", "remove",
			"removeAt","widgets", "replaceAt","addAll","removeAll","setDefaultUnit","forceLayout",
			"scrollToBeginning","scrollToEnd","scrollToWidget","setContentOffset","executeOnParent"};

	public FlexContainerLibrary() {

		// After the first construction the shared delegate is already set, so later constructors
		// return without rebuilding the index map.
		if (delegate != null) {
			return;
		}
		delegate = LibraryRegistry.getFlexContainerLibrary();
		methodIndexes = CommonUtil.indexMethods(delegate);
	}

	// Forwards each call to the delegate library, looked up by method name.
	@Override
	public Object[] execute(int modIndex, Object[] paramMap) {
		switch (modIndex) {
		
		
		case 0:
			// If the delegate's map lacks the looked-up name, get returns null and the intValue
			// call throws NullPointerException.
			return delegate.execute(methodIndexes.get("add").intValue(),
					paramMap);
		case 1:
			return delegate.execute(methodIndexes.get("addat").intValue(),
					paramMap);
		case 2:
			return delegate.execute(methodIndexes.get("remove").intValue(),
					paramMap);
		case 3:
			return delegate.execute(methodIndexes.get("removeat").intValue(),
					paramMap);
		case 4:
			return delegate.execute(methodIndexes.get("widgets").intValue(),
					paramMap);
		case 5:
			return delegate.execute(methodIndexes.get("replaceat").intValue(),
					paramMap);
		case 6:
			return delegate.execute(methodIndexes.get("addAll").intValue(),
					paramMap);
		case 7:
			return delegate.execute(methodIndexes.get("removeAll").intValue(),
					paramMap);
		case 8:
			return delegate.execute(methodIndexes.get("setDefaultUnit").intValue(),
					paramMap);
		case 9:
			return delegate.execute(methodIndexes.get("forceLayout").intValue(),
					paramMap);
		case 10:
			return delegate.execute(methodIndexes.get("scrollToBeginning").intValue(),
					paramMap);
		case 11:
			return delegate.execute(methodIndexes.get("scrollToEnd").intValue(),
					paramMap);
		case 12:
			return delegate.execute(methodIndexes.get("scrollToWidget").intValue(),
					paramMap);
		case 13:
			return delegate.execute(methodIndexes.get("setContentOffset").intValue(),
					paramMap);
		
		
		
		
		
		
		
			

		case 14:
			return delegate.execute(methodIndexes.get("executeOnParent").intValue(),
					paramMap);
		// Indices outside 0 to 14 return null without calling the delegate.
		default:
			return null;
		}
	}

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return "kony.ui.FlexContainer";
	}
}
