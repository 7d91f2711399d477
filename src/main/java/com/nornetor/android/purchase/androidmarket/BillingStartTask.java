/*
 * Runnable that calls start on the given manager's billingService. MarketPurchaseManager.setMask
 * posts it to its handler.
 */
package com.nornetor.android.purchase.androidmarket;

 class BillingStartTask implements Runnable
    {
    	final MarketPurchaseManager manager;
      BillingStartTask(MarketPurchaseManager manager)
      {
      	this.manager = manager;
      }
      
      @Override
      public void run()
      {
        manager.billingService.start();
      }
    }
