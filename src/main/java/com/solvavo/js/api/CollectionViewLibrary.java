/*
 * Bridges script calls on a collection view to CollectionViewWidget methods. execute receives a
 * method index and an argument array. On the main thread it calls dispatch directly. From any
 * other thread it wraps a CollectionViewTask in a BlockingTask, posts it to a main-looper Handler,
 * waits, and then reads the array the task left in the shared result field. dispatch checks the
 * arguments for that index and calls the widget, returning an array only for the two visible-item
 * queries. getMethods and getNameSpace describe the exposed names, whose positions match
 * dispatch's case numbers.
 */
package com.solvavo.js.api;

import android.os.Handler;
import android.os.Looper;

import com.solvavo.api.ui.BlockingTask;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import app.segment.CollectionViewWidget;

/**
 * Exposes the collection view widget calls to JavaScript under the kony.ui.CollectionView
 * namespace. Each call's first argument must be the CollectionView widget to act on.
 */
public final class CollectionViewLibrary implements Library {

    /**
     * Each name's position equals the dispatch case that handles it: "setData" is at 2 and
     * "scrollToItemAtIndex" is at 12. Names and cases must therefore be reordered together.
     */
    private static String methodNames[] = new String[] { "addAll", "addDataAt", "setData", "setDataAt", "removeAll", "removeDataAt",
        "addSectionAt", "removeSectionAt", "setSectionAt", "getVisibleItems", "getIndicesForVisibleItems", "appendLayoutDataAt",
        "scrollToItemAtIndex"};

    /**
     * Written by CollectionViewTask on the main thread and read by execute once the wait ends. It
     * is shared by every call on this instance.
     */
    Object[] result = null;

    /**
     * Validates the arguments and calls the matching CollectionView widget method. A bad count or type
     * raises LuaError code 11001. Numeric indices must arrive as Double, and intValue truncates
     * them, so 2.7 selects 2.
     */
    final Object[] dispatch(int index, Object[] inputArray) {
        // Only cases 9 and 10 return a value. Every other case ends with break and reaches the
        // final return null, and an index outside 0 to 12 matches no case and also returns null.
        switch (index) {
            // addAll takes the widget, a data table and an optional animation config.
            case 0:
                if (inputArray == null || inputArray.length < 2) {
                    throw new LuaError("Invalid number of arguments to Segment addAll() method", 11001);
                } else if (!(inputArray[0] instanceof CollectionViewWidget) || !(inputArray[1] instanceof  LuaTable)) {
                    throw new LuaError("Invalid type of arguments to CollectionView addAll() method", 11001);
                } else {
                    // The animation config is read only when exactly three arguments arrive; with
                    // two, or with four or more, null is passed.
                    Object animConfig = inputArray.length == 3 ? inputArray[2] : null;
                    ((CollectionViewWidget)inputArray[0]).addAll((LuaTable)inputArray[1], animConfig);
                }
                break;
            // addDataAt has two forms chosen by argument count: exactly three arguments add at one
            // index, and four or more add with two indices.
            case 1:
                if (inputArray == null || inputArray.length < 3) {
                    throw new LuaError("Invalid number of arguments to CollectionView addDataAt method", 11001);
                } else if (!(inputArray[0] instanceof  CollectionViewWidget)) {
                    throw new LuaError("Invalid type of arguments to CollectionView addDataAt method", 11001);
                } else if (inputArray.length == 3){
                    if (!(inputArray[1] instanceof LuaTable) || !(inputArray[2] instanceof Double)) {
                        throw new LuaError("Invalid type of arguments to CollectionView addDataAt method", 11001);
                    }
                    ((CollectionViewWidget) inputArray[0]).addDataAt((LuaTable) inputArray[1], ((Double) inputArray[2]).intValue());
                } else {
                    // In the four-or-more form both indices must be Double; for example (widget,
                    // data, 3.0, 1.0) calls addDataAtInSection(data, 3, 1, null).
                    if (!(inputArray[1] instanceof LuaTable) || !(inputArray[2] instanceof Double) || !(inputArray[3] instanceof Double)) {
                        throw new LuaError("Invalid type of arguments to CollectionView addDataAt method", 11001);
                    }
                    // The animation config is taken only when exactly five arguments arrive; six
                    // or more pass null.
                    Object animConfig = inputArray.length == 5 ? inputArray[4] : null;
                    ((CollectionViewWidget) inputArray[0]).addDataAtInSection((LuaTable) inputArray[1], ((Double) inputArray[2]).intValue(), ((Double) inputArray[3]).intValue(), animConfig);
                }
                break;
            case 2:
                if (inputArray == null || inputArray.length < 2) {
                    throw new LuaError("Invalid number of arguments to CollectionView setData() method", 11001);
                } else if (!(inputArray[0] instanceof CollectionViewWidget) || !(inputArray[1] instanceof  LuaTable)) {
                    throw new LuaError("Invalid type of arguments to CollectionView setData() method", 11001);
                } else {
                    Object animConfig = inputArray.length == 3 ? inputArray[2] : null;
                    ((CollectionViewWidget)inputArray[0]).setData((LuaTable)inputArray[1], animConfig);
                }
                break;
            // setDataAt uses the same three versus four-or-more split as addDataAt, ending in
            // setDataAt or setDataAtInSection.
            case 3:
                if (inputArray == null || inputArray.length < 3) {
                    throw new LuaError("Invalid number of arguments to CollectionView setDataAt() method", 11001);
                } else if (!(inputArray[0] instanceof  CollectionViewWidget)) {
                    throw new LuaError("Invalid type of arguments to CollectionView setDataAt  method", 11001);
                } else if (inputArray.length == 3) {
                    if (!(inputArray[1] instanceof LuaTable) || !(inputArray[2] instanceof Double)) {
                        throw new LuaError("Invalid type of arguments to CollectionView setDataAt method", 11001);
                    }
                    ((CollectionViewWidget) inputArray[0]).setDataAt((LuaTable) inputArray[1], ((Double) inputArray[2]).intValue());
                } else {
                    if (!(inputArray[1] instanceof LuaTable) || !(inputArray[2] instanceof Double) || !(inputArray[3] instanceof Double)) {
                        throw new LuaError("Invalid type of arguments to CollectionView setDataAt  method", 11001);
                    }
                    Object animConfig = inputArray.length == 5 ? inputArray[4] : null;
                    ((CollectionViewWidget) inputArray[0]).setDataAtInSection((LuaTable) inputArray[1], ((Double) inputArray[2]).intValue(), ((Double) inputArray[3]).intValue(), animConfig);
                }
                break;
            // removeAll needs only the widget, and an empty array raises the count error.
            case 4:
                if (inputArray == null || inputArray.length <= 0) {
                    throw new LuaError("Invalid number of arguments to CollectionView removeAll() method", 11001);
                } else if (!(inputArray[0] instanceof CollectionViewWidget)) {
                    throw new LuaError("Invalid type of arguments to CollectionView removeAll() method", 11001);
                } else {
                    // A second argument becomes the animation config only when the array has
                    // exactly two elements.
                    Object animConfig = inputArray.length == 2 ? inputArray[1] : null;
                    ((CollectionViewWidget)inputArray[0]).removeAll(animConfig);
                }
                break;
            // removeDataAt has two forms: exactly two arguments remove at a single index, and
            // three or more go to removeDataAtInSection with two indices and a count.
            case 5:
                if (inputArray == null || inputArray.length < 2) {
                    throw new LuaError("Invalid number of arguments to CollectionView removeDataAt() method", 11001);
                } else if (!(inputArray[0] instanceof  CollectionViewWidget)) {
                    throw new LuaError("Invalid type of arguments to CollectionView removeAt() method", 11001);
                } else if (inputArray.length == 2){
                    if (!(inputArray[1] instanceof Double)) {
                        throw new LuaError("Invalid type of arguments to CollectionView removeAt() method", 11001);
                    }
                    ((CollectionViewWidget) inputArray[0]).removeAt(((Double) inputArray[1]).intValue());
                } else {
                    if (!(inputArray[1] instanceof Double) || !(inputArray[2] instanceof Double)) {
                        throw new LuaError("Invalid type of arguments to CollectionView removeAt() method", 11001);
                    }
                    // With three arguments the count stays 1, so (widget, 4.0, 0.0) passes 4, 0
                    // and a count of 1.
                    int numOfDataCount = 1;
                    // The count is read only when there are at least four arguments.
                    if (inputArray.length >= 4) {
                        if (!(inputArray[3] instanceof Double)) {
                            throw new LuaError("Invalid number of arguments to CollectionView removeAt method", 11001);
                        }
                        numOfDataCount = ((Double) inputArray[3]).intValue();
                    }
                    // The animation config needs exactly five arguments, so a count must be given
                    // in order to supply one.
                    Object animConfig = inputArray.length == 5 ? inputArray[4] : null;
                    ((CollectionViewWidget) inputArray[0]).removeDataAtInSection(((Double) inputArray[1]).intValue(), ((Double) inputArray[2]).intValue(), numOfDataCount, animConfig);
                }
                break;
            // addSectionAt needs the widget, a section table and a Double index. A fourth argument
            // is the animation config, but only when exactly four arguments arrive.
            case 6:
                if (inputArray == null || inputArray.length < 3) {
                    throw new LuaError("Invalid number of arguments to CollectionView addSectionAt method", 11001);
                } else if (!(inputArray[0] instanceof  CollectionViewWidget) || !(inputArray[1] instanceof  LuaTable) || !(inputArray[2] instanceof Double)) {
                    throw new LuaError("Invalid type of arguments to CollectionView addSectionAt method", 11001);
                } else {
                    Object animConfig = inputArray.length == 4 ? inputArray[3] : null;
                    ((CollectionViewWidget)inputArray[0]).addSectionAt((LuaTable)inputArray[1], ((Double)inputArray[2]).intValue(), animConfig);
                }
                break;
            // removeSectionAt needs the widget and a Double start index, with an optional count
            // and animation config after them.
            case 7:
                if (inputArray == null || inputArray.length < 2) {
                    throw new LuaError("Invalid number of arguments to CollectionView removeSectionAt method", 11001);
                } else if (!(inputArray[0] instanceof  CollectionViewWidget) || !(inputArray[1] instanceof Double)) {
                    throw new LuaError("Invalid type of arguments to CollectionView removeSectionAt method", 11001);
                } else {
                    // Defaults to removing one section. The count is read only when there are
                    // at least three arguments.
                    int numOfSections = 1;
                    if (inputArray.length >= 3) {
                        if (!(inputArray[2] instanceof Double)) {
                            throw new LuaError("Invalid number of arguments to CollectionView removeSectionAt method", 11001);
                        }
                        numOfSections = ((Double) inputArray[2]).intValue();
                    }
                    // With exactly four arguments the third is the count, so an animation config
                    // can only come with an explicit count; (widget, 2.0, 3.0, cfg) passes 2, 3
                    // and cfg.
                    Object animConfig = inputArray.length == 4 ? inputArray[3] : null;
                    ((CollectionViewWidget)inputArray[0]).removeSectionAt(((Double) inputArray[1]).intValue(), numOfSections, animConfig);
                }
                break;
            // setSectionAt takes the same arguments as addSectionAt.
            case 8:
                if (inputArray == null || inputArray.length < 3) {
                    throw new LuaError("Invalid number of arguments to CollectionView setSectionAt method", 11001);
                } else if (!(inputArray[0] instanceof  CollectionViewWidget) || !(inputArray[1] instanceof  LuaTable) || !(inputArray[2] instanceof Double)) {
                    throw new LuaError("Invalid type of arguments to CollectionView.setSectionAt method", 11001);
                } else {
                    Object animConfig = inputArray.length == 4 ? inputArray[3] : null;
                    ((CollectionViewWidget)inputArray[0]).setSectionAt((LuaTable)inputArray[1], ((Double) inputArray[2]).intValue(), animConfig);
                }
                break;
            case 9:
                // When the first argument is not a CollectionView, nothing is returned.
                if (inputArray == null || inputArray.length < 1) {
                    throw new LuaError("Invalid number of arguments to CollectionView getVisibleItems method", 11001);
                }
                if (inputArray[0] instanceof CollectionViewWidget){
                    // The widget's answer is wrapped in a one-element array, the shape execute
                    // hands back to the caller.
                    return new Object[]{((CollectionViewWidget)inputArray[0]).getVisibleItems()};
                }
                break;
            // As in case 9, a first argument that is not a CollectionView falls through to break
            // and returns null rather than raising an error.
            case 10:
                if (inputArray == null || inputArray.length < 1) {
                    throw new LuaError("Invalid number of arguments to CollectionView getIndicesForVisibleItems method", 11001);
                }
                if (inputArray[0] instanceof CollectionViewWidget){
                    return new Object[]{((CollectionViewWidget)inputArray[0]).getIndicesForVisibleItems()};
                }
                break;
            // appendLayoutDataAt needs the widget, a table and two Double indices. It takes no
            // animation config, and arguments past the fourth are ignored.
            case 11:
                if (inputArray == null || inputArray.length < 4) {
                    throw new LuaError("Invalid number of arguments to CollectionView appendLayoutDataAt method", 11001);
                } else if (!(inputArray[0] instanceof CollectionViewWidget)) {
                    throw new LuaError("Invalid type of arguments to CollectionView appendLayoutDataAt method", 11001);
                }  else {
                    if (!(inputArray[1] instanceof LuaTable) || !(inputArray[2] instanceof Double) || !(inputArray[3] instanceof Double)) {
                        throw new LuaError("Invalid type of arguments to CollectionView appendLayoutDataAt method", 11001);
                    }
                    ((CollectionViewWidget) inputArray[0]).appendLayoutDataAt((LuaTable) inputArray[1], ((Double) inputArray[2]).intValue(), ((Double) inputArray[3]).intValue());
                }
                break;
            // scrollToItemAtIndex takes its position as a table, not a Double, and arguments past
            // the second are ignored.
            case 12:
                if (inputArray == null || inputArray.length < 2) {
                    throw new LuaError("Invalid number of arguments to CollectionView scrollToItemAtIndex method", 11001);
                } else if (!(inputArray[0] instanceof CollectionViewWidget) || !(inputArray[1] instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to CollectionView scrollToItemAtIndex method", 11001);
                } else {
                    ((CollectionViewWidget) inputArray[0]).scrollToItemAtIndex((LuaTable) inputArray[1]);
                }
                break;

        }
        return null;
    }

    /**
     * Returns null for every mutating method and the wrapped visible-item answers for indices 9
     * and 10. The dispatch work runs on the main thread in both paths, either directly or through
     * the posted task.
     */
    @Override
    public final Object[] execute(int methodIndex, Object[] inputArray) {
        Object[] retArray = null;
        // Off the UI thread, post the call to it and block until it has run
        if(Thread.currentThread() == Looper.getMainLooper().getThread()){
            return dispatch(methodIndex, inputArray);
        } else{
            // The task receives this instance so that it can call dispatch and store the returned
            // array in result.
            BlockingTask ui = new BlockingTask(new CollectionViewTask(this, methodIndex, inputArray));
            new Handler(Looper.getMainLooper()).post(ui);
            // result must not be read before this wait returns, because the task writes the field
            // on the main thread.
            ui.waitForCompletion();
            // A null result leaves retArray null, so void methods return null on both paths.
            if (result != null) {
                retArray = result;
            }
        }
        return retArray;
    }


    /**
     * Returns the static array itself, so every instance shares the same names.
     */
    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.ui.CollectionView";
    }

}
