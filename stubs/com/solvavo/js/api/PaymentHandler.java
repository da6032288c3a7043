package com.solvavo.js.api;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Stand-in for the pay provider's client: a billing service that this runtime does not reach. It
 * answers, through the script's callback, that no payment can be made and no payment data was
 * given.
 */
public final class PaymentHandler {
	private static PaymentHandler instance;

	public static PaymentHandler getInstance() {
		if (instance == null) {
			instance = new PaymentHandler();
		}
		return instance;
	}

	public void canWeMakePayment(Function callback, LuaTable params) {
		answer(callback, Boolean.FALSE);
	}

	/** The first function among the arguments is told that there is no payment data. */
	public void getPaymentData(Object request, Object callback, Object options) {
		answer(callback instanceof Function ? (Function) callback : options instanceof Function ? (Function) options : null,
				LuaNil.nil);
	}

	private static void answer(Function callback, Object value) {
		if (callback == null) {
			return;
		}
		Message msg = Message.obtain(KonyMain.getMainHandler(), 1, callback);
		Bundle data = new Bundle();
		data.putSerializable("key0", (java.io.Serializable) value);
		msg.setData(data);
		msg.sendToTarget();
	}
}
