package com.nornetor.android.purchase.androidmarket;

import android.os.Bundle;
import android.os.RemoteException;

import com.nornetor.log.Log2;

/**
 * One request to the market's billing service. It is sent at once when the service is bound, or
 * queued until it is; the market's response code for it comes back through onResponse.
 */
abstract class BillingRequest
{
	final BillingService owner;
	/** The start of the service this request belongs to, -1 for none. */
	final int startId;

	BillingRequest(BillingService owner, int startId)
	{
		this.owner = owner;
		this.startId = startId;
	}

	/**
	 * Sends the request.
	 *
	 * @return the market's id for the request, or BillingConstants.noRequestId
	 */
	protected abstract long execute() throws RemoteException;

	/** The market's response code for this request. */
	protected void onResponse(ResponseCode response)
	{
	}

	/** The market's service is gone; the request is dropped and the next one binds again. */
	protected void onRemoteException(RemoteException e)
	{
		Log2.logMessage("BillingRequest", "onRemoteException", String.valueOf(e));
		BillingService.remoteService = null;
	}

	/** Sends the request now when the service is bound; otherwise queues it and binds. */
	boolean run()
	{
		if (BillingService.remoteService != null)
		{
			send();
			return true;
		}
		return owner.enqueue(this);
	}

	final void send()
	{
		try
		{
			long requestId = execute();
			if (requestId != BillingConstants.noRequestId)
				owner.awaitResponse(requestId, this);
		}
		catch (RemoteException e)
		{
			onRemoteException(e);
		}
	}

	protected Bundle makeBundle(String method)
	{
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", owner.getPackageName());
		return request;
	}

	protected void logResponse(String method, Bundle response)
	{
		ResponseCode code = ResponseCode.fromCode(response.getInt("RESPONSE_CODE"));
		Log2.logMessage("BillingRequest", method, code.toString());
	}
}
