package com.nornetor.android.purchase.androidmarket;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks the market to buy a product; the market's checkout page is started from the intent it
 * returns, and its response code goes to the purchase manager for the product's job.
 */
class NotifyResponse extends BillingRequest
{
	/** The product id, which is also the name of its job. */
	final String notifyId;
	final String developerPayload;

	NotifyResponse(BillingService service, String productId, String developerPayload)
	{
		super(service, -1);
		this.notifyId = productId;
		this.developerPayload = developerPayload;
	}

	@Override
	protected long execute()
	{
		Bundle request = makeBundle("REQUEST_PURCHASE");
		request.putString("ITEM_ID", notifyId);
		if (developerPayload != null)
			request.putString("DEVELOPER_PAYLOAD", developerPayload);
		Bundle response = BillingService.marketService.sendRequest(BillingService.remoteService, request);
		PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
		// Without a checkout intent there is nothing to show; the response code still arrives.
		if (pendingIntent != null)
			BillingService.purchaseManager.startPurchaseIntent(pendingIntent, new Intent());
		return response.getLong("REQUEST_ID", BillingConstants.noRequestId);
	}

	@Override
	protected void onResponse(ResponseCode response)
	{
		BillingService.purchaseManager.handleNotificationResponse(owner, this, response);
	}
}
