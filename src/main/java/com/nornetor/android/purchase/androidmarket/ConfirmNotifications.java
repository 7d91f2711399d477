/*
 * Billing request that sends CONFIRM_NOTIFICATIONS with the given notification ids and returns the
 * request id from the reply.
 */
package com.nornetor.android.purchase.androidmarket;

import android.os.Bundle;

class ConfirmNotifications extends BillingRequest
{
	final BillingService service;
	final String[] notifyIds;

	public ConfirmNotifications(BillingService service, int startId, String[] notifyIds)
	{
		super(service, startId);
		this.service = service;
		this.notifyIds = notifyIds;
	}

	@Override
	protected long execute()
	{
		Bundle request = makeBundle("CONFIRM_NOTIFICATIONS");
		request.putStringArray("NOTIFY_IDS", this.notifyIds);
		Bundle response = BillingService.marketService.sendRequest(BillingService.remoteService, request);
		logResponse("confirmNotifications", response);
		// Bundle.getLong returns noRequestId (-1) when the reply has no REQUEST_ID.
		return response.getLong("REQUEST_ID", BillingConstants.noRequestId);
	}
}
