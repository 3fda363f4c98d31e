/*
 * Plain holder for a purchase result code with its receipt, product and transaction identifiers.
 */
package com.selrotor.common;

class CallbackData
{
	int result;
	String receipt;
	String productId;
	String transactionId;
}
