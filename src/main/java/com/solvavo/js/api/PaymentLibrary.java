/*
 * Exposes the payment namespace with two script calls, chosen by funcID in the same order as
 * methodNames. canWeMakePayment checks for a required callback and an optional parameter table,
 * then hands them to a new PaymentHandler. getPaymentData forwards up to three raw arguments to
 * the shared PaymentHandler instance, but only when an activity context exists. Both calls return
 * null to the script.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class PaymentLibrary implements Library {

    private final static int FUNC_ID_CANWEMAKEPAYMENT = 0;
    private final static int FUNC_ID_GETPAYMENTDATA   = 1;

    private static String methodNames[] = {"canWeMakePayment", "getPaymentData"};

    @Override
    public final Object[] execute(int funcID, Object[] args) {
        switch (funcID) {
        case FUNC_ID_CANWEMAKEPAYMENT:
            Function callback = null;
            LuaTable   params = null;
            // A missing first argument raises error 100, and a first argument that is not a
            // Function raises error 101.
            if (args == null || args.length <= 0) {
                throw new LuaError(100, "Error", "Invalid number of arguments to canWeMakePayment()");
            }
            if (args.length > 0 && args[0] instanceof Function) {
                callback = (Function)args[0];
            } else {
                throw new LuaError(101, "Error", "Invalid type of arguments to canWeMakePayment()");
            }
            // A missing or non-table second argument leaves params null instead of raising an
            // error.
            if (args.length > 1 && args[1] instanceof LuaTable) {
                params = (LuaTable)args[1];
            }
            
            PaymentHandler ph = new PaymentHandler();
            ph.canWeMakePayment(callback, params);
            break;
        case FUNC_ID_GETPAYMENTDATA:
            // Payments can only be launched from an activity
            if (KonyMain.getActivityContext() == null) {
                // Without an activity the call returns null silently, before the argument count is
                // even checked.
                break;
            }
            if (args == null || args.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments to getPaymentData()");
            }
            // Only the first two arguments are required; obj3 is null when just two are given, and
            // no types are checked here.
            Object obj1 = args.length > 0 ? args[0] : null;
            Object obj2 = args.length > 1 ? args[1] : null;
            Object obj3 = args.length > 2 ? args[2] : null;
            PaymentHandler.getInstance().getPaymentData(obj1, obj2, obj3);
            break;
        }
        return null;
    }

    @Override
    public final String getNameSpace() {
        return "payment";
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

}
