/*
 * Routes kony.ui.BottomSheet script calls to a Host passed as the first argument, with the case
 * chosen by the index of the method name in methodNames. Each case casts params[0] to Host, so a
 * call without a Host as its first argument fails with a cast or index exception; setState and
 * setLayout forward params[1] unchanged.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.Host;
import com.solvavo.libintf.JSLibrary;

public final class BottomSheetLibrary extends JSLibrary {

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(int index, Object[] params) {

        switch (index) {

            case 0:
                Host h = (Host) params[0];
                h.show();
                break;

            case 1:
                Host state = (Host) params[0];
                state.setState(params[1]);
                break;

            case 2:
                ((Host) params[0]).setLayout(params[1]);
                break;

            case 3:
                Host dismiss = (Host) params[0];
                dismiss.dismiss();
                break;

            case 4:

                Host destroy = (Host) params[0];
                destroy.destroy();
                break;
        }

        // Every case returns null, so none of these calls hands a value back to the script.
        return null;
    }

    @Override
    public final String getNameSpace() {
        return "kony.ui.BottomSheet";
    }

    /**
     * Order must match the case numbers in execute: show is 0 and destroy is 4.
     */
    private static String[] methodNames = new String[]{"show", "setState", "setLayout", "dismiss","destroy"};


}
