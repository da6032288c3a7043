/*
 * Dispatches script calls for wearable data items, messages, node capabilities and remote store
 * listings to the native wearable classes. The case numbers in execute match positions in
 * methodNames, so the two must stay in the same order. Each case checks the argument count,
 * rejects nil or null where a value is required, converts or casts each argument, and throws
 * LuaError before any hand-off: code 100 for too few arguments, 101 for a missing or wrongly typed
 * value. Work then goes to WearableManager, WearableForeground or KonyWearableListenerService.
 * Only the connected-nodes case produces a return value.
 */
package com.solvavo.js.api;

import com.solvavo.api.wearable.KonyWearableListenerService;
import com.solvavo.api.wearable.WearableForeground;
import com.solvavo.api.wearable.WearableManager;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.segment.CommonUtil;
import app.segment.ContentHolder;

public final class WearableLibrary implements Library {

    /**
     * The position of each name is its method index in execute: index 0, putDataItem, runs case 0,
     * and index 12, openAppListingInPlayStoreOnRemoteDevice, runs case 12. Inserting or removing a
     * name shifts every later index away from its case.
     */
    private String[] methodNames = new String[]{
    		// DataAPIs
    		"putDataItem", 
    		"addForegroundDataItemListener", 
    		"setDataItemListener", 
    		"removeForegroundDataItemListener",
    		// Message APIs
    		"sendMessage",
    		"addForegroundMessageListener",
    		"setMessageListener",
    		"removeForegroundMessageListener",
    		// Node-Capability APIs
    		"getConnectedNodes",
    		"addCapabilityChangeListener",
    		"removeCapabilityChangeListener",
    		"getCapabilityAsync",
    		// Play store API
    		"openAppListingInPlayStoreOnRemoteDevice"
    };

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
	   	// resultObj is assigned only in case 8. Every other case returns null, and so does any
	   	// index outside 0 to 12, because the switch has no default.
	   	Object[] resultObj = null;
        switch (methodIndex) {
	        case 0:
	        	// putDataItem requires three slots: path, payload and status callback. A fourth
	        	// slot, options, is optional. Payload and callback slots may hold nil; they then
	        	// reach WearableManager as null.
	        	if(params == null || (params.length < 3)){
					throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.putDataItem()");
				}
				// The nil check comes before convertType so that a missing path gets its own
				// message. A value that is present but can't be converted is reported separately
				// below.
				if(params [0] == LuaNil.nil || params [0] == null){
						throw new LuaError(101, "Error", "path argument of kony.wearable.putDataItem() can't be null ");
				}
				Object path = null;
				// 2 requests conversion to a string
				if(null == (path = CommonUtil.convertType(params [0], 2))){
					throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.putDataItem()");
				}
				// The cast depends on convertType with 2 returning a String. Only the first
				// character is tested, so "/data/x" passes and "data/x" throws code 101.
				if(!((String) path).startsWith("/")){
					throw new LuaError(101, "Error", "path argument of kony.wearable.putDataItem() must start with single \"/\" (forward slash)character ");
				}
				
				// A nil payload leaves this null. A non-table value throws. A table whose map is
				// empty is also rejected, so {} fails while {k: v} passes.
				LuaTable payload = null;
				if(params [1] != LuaNil.nil && params [1] != null){
					if(params [1] instanceof com.solvavo.vm.LuaTable ){
						payload = (LuaTable) params [1];
						if(payload.map.size() == 0){
							throw new LuaError(101, "Error", "Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem()"
													+ ": Expected type is object with key:value pair's");
						}
					} else{
						throw new LuaError(101, "Error", "Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem()");
					}
				}
				
				// The status callback is optional; anything other than nil, null or a Function
				// throws.
				Function putDataItemCb = null;
				if(params [2] != LuaNil.nil && params [2] != null){
					if(params [2] instanceof com.solvavo.vm.Function ){
						putDataItemCb = (Function) params [2];
					} else{
						throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback parameter of kony.wearable.putDataItem()");
					}
				}
				LuaTable options = null;
				// The length test comes first so that a call with exactly three arguments never
				// reads params[3], which would be out of range.
				if(params.length > 3  && params [3] != LuaNil.nil && params [3] != null){
					if(params [3] instanceof com.solvavo.vm.LuaTable ){
					options = (LuaTable) params [3];
					} else{
					throw new LuaError(101, "Error", "Invalid type of argument passed to options parameter of kony.wearable.putDataItem()");
					}
				}
				// Every argument has been validated at this point; payload, callback and options
				// may each still be null.
				WearableManager.getInstance().putDataItem((String) path, payload, putDataItemCb, options);
				break;
				
	        case 1:
	        	// Two slots are needed even though the error callback may be nil; the data item
	        	// listener in slot 0 is mandatory and must be a Function.
	        	if(params == null || (params.length < 2)){
					throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addForegroundDataItemListener ()");
				}
				if(params [0] == LuaNil.nil || params [0] == null){
						throw new LuaError(101, "Error", "onDataItemReceiver parameter of kony.wearable.addForegroundDataItemListener() can't be null ");
				}
				
				Function onDataItemRecvListener = null;
				if(params [0] instanceof com.solvavo.vm.Function ){
					onDataItemRecvListener = (Function) params [0];
				} else{
					throw new LuaError(101, "Error", "Invalid type of argument passed to onDataItemReceiver of kony.wearable.addForegroundDataItemListener()");
				}
				Function errorCB = null;
				if(params [1] != LuaNil.nil && params [1] != null){
					if(params [1] instanceof com.solvavo.vm.Function ){
						errorCB = (Function) params [1];
					} else{
						throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback parameter of kony.wearable.addForegroundDataItemListener()");
					}
				}
				WearableForeground.getInstance().addForegroundDataItemListener(onDataItemRecvListener, errorCB);
				break;
				
	        case 2:
	        	// One slot is required, but it may hold nil, in which case setDataItemListener
	        	// receives null.
	        	if(params == null || (params.length <= 0)){
					throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.setDataItemListener ()");
				}
				Function dataItemRecvCb = null;
				if(params [0] != LuaNil.nil && params [0] != null){
					if(params [0] instanceof com.solvavo.vm.Function ){
						dataItemRecvCb = (Function) params [0];
					} else{
						throw new LuaError(101, "Error", "Invalid type of parameter passed to  kony.wearable.setDataItemListener()");
					}
				}
				KonyWearableListenerService.setDataItemListener(dataItemRecvCb);
				break;
				
	        case 3:
				// No arguments are read here, so this case runs even when params is null.
				WearableForeground.getInstance().removeForegroundDataItemListener();
				break;
				
	        case 4:
	        	// sendMessage follows the same argument layout as putDataItem: path, payload,
	        	// status callback, then optional options.
	        	if(params == null || (params.length < 3)){
					throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.sendMessage()");
				}
				if(params [0] == LuaNil.nil || params [0] == null){
						throw new LuaError(101, "Error", "path parameter of kony.wearable.sendMessage() can't be null ");
				}
				// Switch cases share one scope, so path is the variable declared in case 0. It is
				// reassigned before use, so nothing from another call carries over.
				path = null;
				if(null == (path = CommonUtil.convertType(params [0], 2))){
					throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.sendMessage()");
				}
				// This is the same leading-slash rule as putDataItem: only the first character is
				// checked.
				if(!((String) path).startsWith("/")){
					throw new LuaError(101, "Error", "path argument of kony.wearable.sendMessage() must start with single \"/\" (forward slash)character ");
				}
				Object payloadObj = null;
				if(params [1] != LuaNil.nil && params [1] != null){
					// Unlike putDataItem, the message payload must be a String or a ContentHolder.
					// A table throws code 101, and nil leaves payloadObj null.
					if(params [1] instanceof String || params [1] instanceof ContentHolder ){
						 payloadObj = params [1];
					} else{
						throw new LuaError(101, "Error", "Invalid type of argument passed to payload parameter of kony.wearable.sendMessage()");
					}
				}
				
				Function sendMessageCb = null;
				if(params [2] != LuaNil.nil && params [2] != null){
					if(params [2] instanceof com.solvavo.vm.Function ){
						sendMessageCb = (Function) params [2];
					} else{
						throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback parameter of kony.wearable.sendMessage()");
					}
				}
				// options is also the case 0 variable; it is reset to null so it only holds a
				// table when slot 3 supplies one.
				options = null;
				if(params.length > 3  && params [3] != LuaNil.nil && params [3] != null){
					if(params [3] instanceof com.solvavo.vm.LuaTable ){
						options = (LuaTable) params [3];
					} else{
						throw new LuaError(101, "Error", "Invalid type of argument passed to options parameter of kony.wearable.sendMessage()");
					}
				}
				WearableManager.getInstance().sendMessage((String) path, payloadObj, sendMessageCb, options);
				break;
				
			case 5:
				// The foreground message listener in slot 0 is required; the error callback in
				// slot 1 may be nil.
				if(params == null || (params.length < 2)){
					throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addForegroundMessageListener ()");
				}
				if(params [0] == LuaNil.nil || params [0] == null){
						throw new LuaError(101, "Error", "MessageListener parameter of kony.wearable.addForegroundMessageListener() can't be null ");
				}
				
				Function fgMessageListener = null;
				if(params [0] instanceof com.solvavo.vm.Function ){
					fgMessageListener = (Function) params [0];
				} else{
					throw new LuaError(101, "Error", "Invalid type of argument passed to MessageListener of kony.wearable.addForegroundMessageListener()");
				}
				// errorCB is declared in case 1 and reset here, so this case keeps no earlier
				// callback.
				errorCB = null;
				if(params [1] != LuaNil.nil && params [1] != null){
					if(params [1] instanceof com.solvavo.vm.Function ){
						errorCB = (Function) params [1];
					} else{
						throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback parameter of kony.wearable.addForegroundMessageListener()");
					}
				}
				WearableForeground.getInstance().addForegroundMessageListener(fgMessageListener, errorCB);
				break;
				
			case 6:
				// As with setDataItemListener, a nil slot 0 is allowed and is passed on as null.
				if(params == null || (params.length <= 0)){
					throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.setMessageListener()");
				}
				Function messageRecvCb = null;
				if(params [0] != LuaNil.nil && params [0] != null){
					if(params [0] instanceof com.solvavo.vm.Function ){
						messageRecvCb = (Function) params [0];
					} else{
						throw new LuaError(101, "Error", "Invalid type of parameter passed to  kony.wearable.setMessageListener()");
					}
				}
				KonyWearableListenerService.setMessageListener(messageRecvCb);
				break;
				
			case 7:
				// Like case 3, this reads no arguments and does not check params.
				WearableForeground.getInstance().removeForegroundMessageListener();
				break;
				
			case 8:
				WearableManager.getInstance();
				// getConnectedNodes is static. Its array becomes the only non-null value execute
				// returns.
				resultObj = com.solvavo.api.wearable.WearableManager.getConnectedNodes();
				break;
				
			case 9:
				// Three slots are required: capability name, change callback, error callback. Only
				// the error callback may be nil.
				if(params == null || (params.length < 3)){
					throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addCapabilityChangeListener()");
				}
				if(params [0] == LuaNil.nil || params [0] == null){
						throw new LuaError(101, "Error", "capability argument of kony.wearable.addCapabilityChangeListener() can't be null ");
				}
				Object capability = null;
				// The capability goes through the same string conversion as a path, but with no
				// leading-slash rule, so any convertible value is accepted.
				if(null == (capability = CommonUtil.convertType(params [0], 2))){
					throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.addCapabilityChangeListener()");
				}
				// The change callback is mandatory: nil throws the "can't be null" error, and a
				// non-Function value throws the type error.
				if(params [1] == LuaNil.nil || params [1] == null){
						throw new LuaError(101, "Error", "onCapabilityChanged parameter of kony.wearable.addCapabilityChangeListener() can't be null ");
				}
				
				Function capabilityCb = null;
				if(params [1] instanceof com.solvavo.vm.Function ){
					capabilityCb = (Function) params [1];
				} else{
					throw new LuaError(101, "Error", "Invalid type of argument passed to onCapabilityChanged parameter of kony.wearable.addCapabilityChangeListener()");
				}
				errorCB = null;
				if(params [2] != LuaNil.nil && params [2] != null){
					if(params [2] instanceof com.solvavo.vm.Function ){
						errorCB = (Function) params [2];
					} else{
						throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback parameter of kony.wearable.addCapabilityChangeListener()");
					}
				}
				
				WearableManager.getInstance().addCapabilityChangeListener((String) capability, capabilityCb, errorCB);
				break;
				
			case 10:
				// Removal needs only the capability string in slot 0; any later slots are ignored.
				if(params == null || (params.length <= 0)){
					throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.removeCapabilityChangeListener()");
				}
				if(params [0] == LuaNil.nil || params [0] == null){
						throw new LuaError(101, "Error", "capability argument of kony.wearable.removeCapabilityChangeListener() can't be null ");
				}
				capability = null;
				if(null == (capability = CommonUtil.convertType(params [0], 2))){
					throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.removeCapabilityChangeListener()");
				}
				WearableManager.getInstance().removeCapabilityChangeListener((String) capability);
				break;
				
			case 11:
				// Both slots are mandatory: capability string and callback. This case has no error
				// callback slot.
				if(params == null || (params.length < 2)){
					throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.wearable.getCapabilityAsync()");
				}
				if(params [0] == LuaNil.nil || params [0] == null){
						throw new LuaError(101, "Error", "capability argument of kony.wearable.getCapabilityAsync() can't be null ");
				}
				capability = null;
				if(null == (capability = CommonUtil.convertType(params [0], 2))){
					throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.getCapabilityAsync()");
				}
				if(params [1] == LuaNil.nil || params [1] == null){
						throw new LuaError(101, "Error", "capabilityCallback parameter of getCapabilityAsync can't be null ");
				}
				// capabilityCb is declared in case 9 and reset here before the type test assigns
				// it.
				capabilityCb = null;
				if(params [1] instanceof com.solvavo.vm.Function ){
					capabilityCb = (Function) params [1];
				} else{
					throw new LuaError(101, "Error", "Invalid type of argument passed to capabilityCallback parameter of getCapabilityAsync()");
				}
				WearableManager.getInstance().getCapabilityAsync((String) capability, capabilityCb);
				break;
				
			case 12:
				// Three slots are required. The package name and node id must both convert to
				// strings; the status callback may be nil.
				if(params == null || (params.length < 3)){
					throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
				}
				if(params [0] == LuaNil.nil || params [0] == null){
						throw new LuaError(101, "Error", "appPackageName argument of kony.wearable.openAppListingInPlayStoreOnRemoteDevice() can't be null ");
				}
				Object appPackageName = null;
				if(null == (appPackageName = CommonUtil.convertType(params [0], 2))){
					throw new LuaError(101, "Error", "Invalid type of argument passed to appPackageName parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
				}
				if(params [1] == LuaNil.nil || params [1] == null){
						throw new LuaError(101, "Error", "nodeId argument of kony.wearable.openAppInPlayStoreOnRemoteDevice() can't be null ");
				}
				Object nodeId = null;
				// nodeId is converted with the same type code as the package name, so a numeric
				// node id passes whenever convertType can turn it into a String.
				if(null == (nodeId = CommonUtil.convertType(params [1], 2))){
					throw new LuaError(101, "Error", "Invalid type of argument passed to nodeId parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
				}
				
				Function openInPlayStoreCb =  null;
				if(params [2] != LuaNil.nil && params [2] != null){
					if(params [2] instanceof com.solvavo.vm.Function ){
						openInPlayStoreCb = (Function) params [2];
					} else{
						throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
					}
				}
				// Both casts rely on the earlier non-null conversion results.
				WearableManager.getInstance().openAppListingInPlayStoreOnRemoteDevice((String) appPackageName, (String) nodeId, openInPlayStoreCb);
				break;
        }
        return resultObj;
    }

    /**
     *
     * @see Library#getMethods()
     */
    @Override
    public String[] getMethods() {
        // The same array instance is returned on every call, so a caller that alters it changes
        // the name-to-index mapping that execute relies on.
        return methodNames;
    }

    /**
     *
     * @see Library#getNameSpace()
     */
    @Override
    public String getNameSpace() {
        // No namespace is supplied; this always returns null.
        return null;
    }


}
