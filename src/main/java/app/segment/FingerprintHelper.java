/*
 * Wraps Android fingerprint authentication for the script runtime through a single shared instance
 * that holds the keyguard and fingerprint system services. getAuthenticationStatus reports, in a
 * one-element array, whether the device can authenticate. authenticate stores a script callback
 * and starts a scan that cancelAuthentication can stop. Scan outcomes reach FingerprintCallback,
 * which posts each one to the main handler as a message carrying the stored callback and a bundle
 * with a status code and text. getInstance must run first, since every other method is reached
 * through the instance it creates.
 */
package app.segment;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;

public final class FingerprintHelper {

    private Context mContext;
    private KeyguardManager keyguardManager = null;
    private FingerprintManager fingerprintManager = null;

    /**
     * Created anew by each authenticate call and read by cancelAuthentication, so only the latest
     * scan can be cancelled.
     */
    private CancellationSignal cancellationSignal = null;
    private FingerprintHelper.FingerprintCallback authCallback = null;

    /**
     * Opaque script callback set by authenticate. Every message FingerprintCallback posts carries
     * it as obj, and nothing is posted while it is null.
     */
    private Object callback = null;
    private static FingerprintHelper instance = null;

    /**
     * Returns the shared instance of this helper, creating it with the given context on first use.
     */
    public static FingerprintHelper getInstance(Context context){
        // Later calls ignore their context and return the instance built from the first one.
        if (instance == null)
            instance = new FingerprintHelper(context);
        return instance;
    }

    private FingerprintHelper(Context context){

        mContext = context;

        //step 1 initialize keyguardManager
        keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        //step 2 initialize fingerprintManager
        fingerprintManager = (FingerprintManager) mContext.getSystemService(Context.FINGERPRINT_SERVICE);


        // step 3 initialize authenticationCallBack to get callbacks
        authCallback = new FingerprintCallback();
    }

    /**
     * FingerPrintCallback class which implements AuthenticationCallback
     */
    public final class FingerprintCallback extends FingerprintManager.AuthenticationCallback  {

        public FingerprintCallback(){
            super();
        }

        @Override
        public final void onAuthenticationError(int errorCode, CharSequence errString) {

            KonyApplication.getLogger().log(0,"KonyFingerPrintManager", " onAuthenticationError() "+errorCode+" -- "+errString);

            // Only cancellation (code 5002) and lockout (code 5004) reach the script; every other
            // error code is only logged.
            if(FingerprintManager.FINGERPRINT_ERROR_CANCELED == errorCode) {

                if(callback!=null) {
                    // sent msg on handler
                    Message callBackMsg = Message.obtain();
                    // Every message this class posts uses a what value of 1, with the stored
                    // callback as obj. The bundle's key0 holds the status code and key1 holds the
                    // text.
                    callBackMsg.what = 1;
                    callBackMsg.obj = callback;

                    Bundle data_bundle = new Bundle(2);
                    data_bundle.putSerializable("key0", 5002);
                    data_bundle.putSerializable("key1",  errString.toString());
                    callBackMsg.setData(data_bundle);
                    KonyMain.getMainHandler().sendMessage(callBackMsg);
                }
            } else if(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT == errorCode) {
                if(callback!=null) {
                    // sent msg on handler
                    Message callBackMsg = Message.obtain();
                    callBackMsg.what = 1;
                    callBackMsg.obj = callback;

                    Bundle data_bundle = new Bundle(2);
                    data_bundle.putSerializable("key0", 5004);
                    data_bundle.putSerializable("key1",  errString.toString());
                    callBackMsg.setData(data_bundle);
                    KonyMain.getMainHandler().sendMessage(callBackMsg);
                }
            }
        }

        @Override
        public final void onAuthenticationFailed() {
            // A rejected fingerprint is posted as code 5001 with an empty message, the same code
            // the help path uses.
            super.onAuthenticationFailed();

            if(callback!=null) {
                // sent msg on handler
                Message callBackMsg = Message.obtain();
                callBackMsg.what = 1;
                callBackMsg.obj = callback;

                Bundle data_bundle = new Bundle(2);
                data_bundle.putSerializable("key0", 5001);
                data_bundle.putSerializable("key1",  "");
                callBackMsg.setData(data_bundle);
                KonyMain.getMainHandler().sendMessage(callBackMsg);
            }

        }

        @Override
        public final void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

            KonyApplication.getLogger().log(0,"KonyFingerPrintManager", " onAuthenticationHelp() "+helpMsgId+" -- "+helpString);
            // Only these five acquisition hints are forwarded, as code 5001 with the help text;
            // other help ids are only logged.
            if(FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST == helpMsgId || FingerprintManager.FINGERPRINT_ACQUIRED_TOO_SLOW == helpMsgId || FingerprintManager.FINGERPRINT_ACQUIRED_IMAGER_DIRTY == helpMsgId || FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL == helpMsgId || FingerprintManager.FINGERPRINT_ACQUIRED_INSUFFICIENT == helpMsgId) {
                if(callback!=null) {
                    // sent msg on handler
                    Message callBackMsg = Message.obtain();
                    callBackMsg.what = 1;
                    callBackMsg.obj = callback;

                    Bundle data_bundle = new Bundle(2);
                    data_bundle.putSerializable("key0", 5001);
                    data_bundle.putSerializable("key1",  helpString.toString());
                    callBackMsg.setData(data_bundle);
                    KonyMain.getMainHandler().sendMessage(callBackMsg);
                }
            }
        }

        @Override
        public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

            // Success posts code 5000 with the text No Error. The crypto object logged here is the
            // one passed to authenticate, which is null.
            KonyApplication.getLogger().log(0,"KonyFingerPrintManager", " onAuthenticationSucceeded() "+result.getCryptoObject());

            if(callback!=null) {
                // sent msg on handler
                Message callBackMsg = Message.obtain();
                callBackMsg.what = 1;
                callBackMsg.obj = callback;

                Bundle data_bundle = new Bundle(2);
                data_bundle.putSerializable("key0", 5000);
                data_bundle.putSerializable("key1",  "No Error");
                callBackMsg.setData(data_bundle);
                KonyMain.getMainHandler().sendMessage(callBackMsg);
            }
        }
    }

    // Status codes returned by getAuthenticationStatus()
    private static final int FP_SUCCESS = 5000;
    /**
     * Values 5005 to 5007 come only from getAuthenticationStatus, while the callback posts 5000,
     * 5001, 5002 and 5004. The value 5000 means success in both.
     */
    private static final int FP_NO_KEY = 5005;
    private static final int FP_NO_HW = 5006;
    private static final int FP_NOT_ENROLLED = 5007;

    /**
     * Returns the fingerprint authentication status for the given mode: whether hardware is present,
     * a secure lock screen is set and fingerprints are enrolled.
     * @param params authentication mode
     * @return status code
     */
    public final Object[] getAuthenticationStatus(Object[] params){

        // status starts as FP_NO_HW and keeps that value when the fingerprint service is null or
        // reports no hardware.
        Object[] retParams = null; Object status = FP_NO_HW;
        if ((params == null) || (params.length != 1))
            throw new LuaError("Invalid arguments for getStatusForAuthenticationMode()",0);
        Object authModeObject = params[0];
        // The mode must arrive as a Double; any other type fails this cast with a
        // ClassCastException. A fraction such as 0.9 truncates to mode 0.
        Double authModeDouble = (Double)authModeObject;
        int authModeInteger = authModeDouble.intValue();
        switch (authModeInteger) {
            case 0:
            // Mode 0 is the only accepted mode, and it still requires the shared instance. A
            // missing permission throws instead of returning a status.
            if(instance== null)
                throw new LuaError("Invalid param for getStatusForAuthenticationMode()",0);
            else {
                retParams = new Object[1];

                // 0 check the USE_FINGERPRINT permission
                if(ActivityCompat.checkSelfPermission(mContext,
                        android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted

                    throw new LuaError("android.permission.USE_FINGERPRINT is not set for this application",0);
                }

                // 1 step check FingerPrint hardware is available or not
                if(instance.fingerprintManager != null && instance.fingerprintManager.isHardwareDetected()){

                    // 2 step check key mechanism is set or not
                    if(instance.keyguardManager == null || !instance.keyguardManager.isKeyguardSecure()){

                        // A missing secure lock screen takes precedence over enrollment: with
                        // hardware present but no secure keyguard, the result is 5005 even if
                        // fingerprints are enrolled.
                        status = FP_NO_KEY;
                    }else{
                        // 3 step check fingerprints are enrolled or not
                        if(instance.fingerprintManager != null && instance.fingerprintManager.hasEnrolledFingerprints())
                            status = FP_SUCCESS;
                        else
                            status = FP_NOT_ENROLLED;
                    }
                }

                // Worked case: hardware detected, a secure keyguard and no enrolled fingerprints
                // give 5007 here, while all three present give 5000.
                retParams[0] = status;
            }
            break;
            default:
                throw new LuaError("Invalid param for getStatusForAuthenticationMode()",0);
        }

        return retParams;
    }


    public final void authenticate(Object[] params){

        // Checks run in order: exactly three non-null arguments, then an existing shared instance,
        // then mode 0. Each failure throws a LuaError.
        if ((params == null) || (params.length != 3)) {
            throw new LuaError("Invalid arguments for authenticate()",0);
        } else if(params[0] == null || params[1] == null || params[2]==null) {
            throw new LuaError("Invalid arguments for authenticate()",0);
        } else if(instance== null) {
            throw new LuaError("Invalid arguments for authenticate()",0);
        } else if(((Double)params[0]).intValue()!=0 || params[1] == null) {
            throw new LuaError("Invalid param for authenticate()",0);
        }

        // The callback is stored before the permission and service checks, so it replaces the
        // previous one even when the method returns without starting a scan.
        callback = params[1];

        // 0 check the USE_FINGERPRINT permission
        if(ActivityCompat.checkSelfPermission(mContext,
                android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            return ;
        }

        // Both early returns end silently, so the script receives neither a message nor an error.
        if (instance.fingerprintManager == null)
            return ;


        // call authenticate to start the process
        cancellationSignal = new CancellationSignal();
        // With no crypto object, flags of 0 and a null handler, Android delivers the results to
        // authCallback on the main thread's looper.
        instance.fingerprintManager.authenticate(null, cancellationSignal, 0, authCallback, null);
    }

    /**
     * Cancels a running fingerprint authentication.
     */
    public final void cancelAuthentication(){
        // Does nothing before a scan has started or after its signal was already cancelled. A
        // cancelled scan reports FINGERPRINT_ERROR_CANCELED, which the callback posts as 5002.
        if(instance == null)
            return;
        else {
            if (cancellationSignal != null && !cancellationSignal.isCanceled())
                cancellationSignal.cancel();
        }
    }
}
