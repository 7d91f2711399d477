/*
 * Billing request that asks the market whether billing is supported and passes the answer to the
 * purchase manager.
 */
package com.nornetor.android.purchase.androidmarket;

import android.os.Bundle;

class CheckBillingSupported extends BillingRequest
{
  final BillingService service;
  public CheckBillingSupported(BillingService service)
  {
    super(service, -1);
    this.service = service;
  }

  @Override
  protected long execute()
  {
    Bundle request = makeBundle("CHECK_BILLING_SUPPORTED");
    Bundle response = BillingService.marketService.sendRequest(BillingService.remoteService, request);
    int responseCode = response.getInt("RESPONSE_CODE");
    // Only a code equal to RESULT_OK's ordinal, 0, counts as supported; every other value reports
    // false.
    boolean billingSupported = responseCode == ResponseCode.RESULT_OK.ordinal();
    BillingService.purchaseManager.onBillingSupportChecked(billingSupported);
    // The answer is handled here, inside execute, so no request id is returned.
    return BillingConstants.noRequestId;
  }
}
