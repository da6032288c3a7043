package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;

import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentLibraryTest {

	@Test
	public void paymentIsReachableAndAnswersUnpaid() throws Exception {
		TestRuntime.launch();
		TestRuntime.eval("var canPay = 'unanswered'; payment.canWeMakePayment(function (ok) { canPay = ok; });");
		TestRuntime.idle();
		assertEquals(false, TestRuntime.eval("canPay"));
		assertEquals(100.0, TestRuntime.eval("try { payment.getPaymentData({}) } catch (e) { e.code }"));
	}
}
