/*
 * Billing request that asks the market to restore past transactions. It tags the call with a fresh
 * nonce from NonceGenerator and hands the response code to the purchase manager's
 * handleRestoreResponse.
 */
package com.nornetor.android.purchase.androidmarket;

import android.os.Bundle;
import android.os.RemoteException;

public class RestoreTransactions extends BillingRequest
{
	final BillingService service;
	long nonce;

	public RestoreTransactions(BillingService service)
	{
		super(service, -1);
		this.service = service;
	}

	@Override
	protected void onRemoteException(RemoteException e)
	{
		super.onRemoteException(e);
		// Removes the nonce registered in execute, because a failed remote call will not answer
		// it.
		NonceGenerator.removeNonce(nonce);
	}

	@Override
	protected void onResponse(ResponseCode response)
	{
		BillingService.purchaseManager.handleRestoreResponse(this.service, this, response);
	}

	@Override
	protected long execute()
	{
		// The nonce is stored in the field before the request is sent, so onRemoteException can
		// remove it if the send fails.
		this.nonce = NonceGenerator.nextNonce();
		Bundle request = makeBundle("RESTORE_TRANSACTIONS");
		request.putLong("NONCE", this.nonce);
		Bundle response = BillingService.marketService.sendRequest(BillingService.remoteService, request);
		logResponse("restoreTransactions", response);
		return response.getLong("REQUEST_ID", BillingConstants.noRequestId);
	}
}
