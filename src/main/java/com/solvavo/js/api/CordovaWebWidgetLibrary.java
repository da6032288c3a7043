/*
 * Exposes web widget calls under the kony.ui.CordovaWebWidget namespace. The static dispatch does
 * nothing when the argument array is missing, empty or starts with nil; otherwise it casts the
 * first argument to WebWidget and branches on the method index. execute runs indices 3 to 8 on the
 * calling thread, storing and returning dispatch's array. Every other index goes to
 * KonyMain.runOnMainThread as a CordovaWebWidgetTask, which writes dispatch's answer into the
 * shared result field.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.WebWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.segment.CommonUtil;
import app.segment.ContentHolder;

public final class CordovaWebWidgetLibrary implements Library {
    /**
     * Positions match dispatch's indices. Slot 9 holds null and dispatch has no branch for 9, so
     * that index does nothing and returns null.
     */
    private static String methodNames[] = new String[]{"reload", "goForward", "goBack", "canGoBack", "canGoForward", "clearHistory", "loadData", "evaluateJavaScript", "evaluateJavaScriptAsync", null, "setSafeBrowsingResponse"};
    Object[] result = null;

    static Object[] dispatch(int methodIndex, Object[] inputArray) {
        KonyApplication.getLogger().log(0, "JSCordovaWebWidgetLib", "Executing the method index : " + methodIndex);
        Object[] retArray = null;
        // A first argument that is not a WebWidget fails the cast with ClassCastException rather
        // than raising a LuaError.
        if (inputArray != null && inputArray.length != 0 && inputArray[0] != LuaNil.nil) {
            if (methodIndex == 0) {
                ((WebWidget) inputArray[0]).reload();
            } else if (methodIndex == 1) {
                ((WebWidget) inputArray[0]).handleGoForward();
            } else if (methodIndex == 2) {
                ((WebWidget) inputArray[0]).goBack();
            } else if (methodIndex == 3) {
                // The query answer is wrapped in a one-element array, while methods without an
                // answer leave retArray null.
                retArray = new Object[1];
                retArray[0] = ((WebWidget) inputArray[0]).canGoBack();
            } else if (methodIndex == 4) {
                retArray = new Object[1];
                retArray[0] = ((WebWidget) inputArray[0]).canGoForward();
            } else if (methodIndex == 5) {
                ((WebWidget) inputArray[0]).clearHistory();
            } else {
                if (methodIndex == 6) {
                    // loadData needs the widget and content that is a String or ContentHolder.
                    // Here count errors use code 101 and type errors use code 100, unlike the
                    // 11001 used by setSafeBrowsingResponse.
                    if(inputArray == null || inputArray.length <= 1) {
                        throw new LuaError(101, "Error", "Invalid number of arguments");
                    }

                    LuaTable options;
                    if (!(inputArray[1] instanceof String) && !(inputArray[1] instanceof ContentHolder)) {
                        throw new LuaError(100, "Error", "Invalid type of parameters");
                    }

                    // A third argument, when present, must be a LuaTable of options, and anything
                    // past it is ignored.
                    if (inputArray.length > 2) {
                        if (!(inputArray[2] instanceof LuaTable)) {
                            throw new LuaError(100, "Error", "Invalid type of parameters");
                        }

                        options = (LuaTable) inputArray[2];
                    } else {
                        options = null;
                    }

                    ((WebWidget) inputArray[0]).loadData(inputArray[1], options);
                } else {
                    // This variable holds the script answer for index 7 and the converted flag for
                    // index 10.
                    Object synchronous;
                    if (methodIndex == 7) {
                        retArray = new Object[1];
                        // Indices 7 and 8 read the second element without a count check, so
                        // calling either with only the widget throws
                        // ArrayIndexOutOfBoundsException; index 8 also reads a third element.
                        synchronous = ((WebWidget) inputArray[0]).evaluateJavaScript(inputArray[1].toString());
                        retArray[0] = synchronous;
                    } else if (methodIndex == 8) {
                        ((WebWidget) inputArray[0]).evaluateJavaScriptAsync(inputArray[1].toString(), inputArray[2]);
                    } else if (methodIndex == 10) {
                        // Needs exactly four arguments: the widget, a String, a Double truncated
                        // to int, and a value that CommonUtil.toBoolean turns into non-null. For
                        // example, 2.9 in the third slot passes 2.
                        synchronous = inputArray.length == 4 ? CommonUtil.toBoolean(inputArray[3]) : null;
                        if (inputArray == null || inputArray.length != 4 || !(inputArray[1] instanceof String) || !(inputArray[2] instanceof Double) || synchronous == null) {
                            throw new LuaError("Invalid number of arguments or invalid type of arguments to browser widget setSafeBrowsingResponse() method", 11001);
                        }

                        ((WebWidget) inputArray[0]).setSafeBrowsingResponse((String) inputArray[1], ((Double) inputArray[2]).intValue(), (Boolean) synchronous);
                    }
                }
            }
        }

        return retArray;
    }

    @Override
    public final Object[] execute(int methodIndex, Object[] inputArray) {
        // Query and data methods run on the calling thread; the others are posted to the main thread
        if (methodIndex == 3 || methodIndex == 4 || methodIndex == 5 || methodIndex == 6 || methodIndex == 7 || methodIndex == 8) {
            Object[] queryResult = dispatch(methodIndex, inputArray);
            this.result = queryResult;
            return queryResult;
        } else {
            // Methods 0 to 2 give no return value from dispatch. The call is queued, and execute
            // does not wait for it, nor return an earlier call's result.
            this.result = null;
            KonyMain.runOnMainThread(new CordovaWebWidgetTask(this, methodIndex, inputArray));
        }

        return this.result;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.ui.CordovaWebWidget";
    }
}
