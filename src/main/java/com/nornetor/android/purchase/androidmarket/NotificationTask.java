/*
 * Runnable that asks the manager's billing service to handle one notification id, with null as the
 * second argument. MarketPurchaseManager.activate posts it with the job's name.
 */
package com.nornetor.android.purchase.androidmarket;

class NotificationTask	implements Runnable
{
	final MarketPurchaseManager manager;
    private final String notificationId;

    NotificationTask(MarketPurchaseManager manager, String notificationId)
    {
    	this.manager = manager;
        this.notificationId = notificationId;
    }

    @Override
    public void run()
    {
        manager.billingService.onNotification(this.notificationId, null);
    }
}
