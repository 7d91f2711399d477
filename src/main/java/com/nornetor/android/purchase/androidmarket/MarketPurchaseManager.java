/*
 * JobManager that links the Android market billing service to jobs named after catalog products.
 * start must run first: it creates the BillingService, attaches it to this manager, creates the
 * handler and connects. After that, setMask posts a BillingStartTask and a successful activate
 * posts a NotificationTask, so both run on the handler's thread. The billing requests call back
 * into onBillingSupportChecked, onPurchaseResult, handleNotificationResponse and
 * handleRestoreResponse, which turn market results into job events. Purchase pages open through
 * Activity.startIntentSender, found by reflection, or through PendingIntent.send when that lookup
 * fails.
 */
package com.nornetor.android.purchase.androidmarket;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.nornetor.b.resource.ResourceBank;
import com.nornetor.game.screens.ProductCatalog;
import com.nornetor.gfx.vertex.RenderState2;
import com.nornetor.job.Job;
import com.nornetor.job.JobManager;
import com.nornetor.log.Log2;
import com.nornetor.session.AppSession;
import com.nornetor.settings.PropertyStore;

import java.lang.reflect.Method;

public class MarketPurchaseManager extends JobManager
{
  BillingService billingService;
  private MarketService marketService;
  /**
   * These types match the signature of Activity.startIntentSender(IntentSender, Intent, flagsMask,
   * flagsValues, extraFlags).
   */
  private static final Class[] startIntentParamTypes = { IntentSender.class, Intent.class, int.class, int.class, int.class};
  private Method startIntentSenderMethod;
  private Activity activity;
  private Handler handler;
  /**
   * One argument array is reused by every launch. It is created only when the reflective lookup
   * succeeds, so it is null exactly when startIntentSenderMethod is.
   */
  private Object[] startIntentArgs;

  public MarketPurchaseManager(ResourceBank host, Activity activity, MarketService marketService)
  {
    super(host);
    this.activity = activity;
    this.marketService = marketService;
    try
    {
      // If the activity class has no such public method, both fields stay null and launchIntent
      // uses PendingIntent.send.
      startIntentSenderMethod = activity.getClass().getMethod("startIntentSender", startIntentParamTypes);
      startIntentArgs = new Object[5];
    }
    catch (NoSuchMethodException e)
    {
      // PendingIntent.send is used instead.
    }
  }

  private void launchIntent(PendingIntent pendingIntent, Intent intent)
  {
    if (startIntentSenderMethod != null)
    {
      try
      {
        startIntentArgs[0] = pendingIntent.getIntentSender();
        startIntentArgs[1] = intent;
        // flagsMask, flagsValues and extraFlags are all 0, so the intent's flags are not changed.
        startIntentArgs[2] = 0;
        startIntentArgs[3] = 0;
        startIntentArgs[4] = 0;
        // Method.invoke wraps any failure of the target in InvocationTargetException, and the
        // broad catch below logs it.
        startIntentSenderMethod.invoke(activity, startIntentArgs);
      }
      catch (Exception e)
      {
        Log2.logMessage("PurchaseManagerAndroidMarket", "startBuyPageActivity", "error starting activity" + e);
      }
    }
    else
    {
      try
      {
        // Sends the pending intent with the activity as context, request code 0 and the given
        // intent as fill-in.
        pendingIntent.send(this.activity, 0, intent);
      }
      catch (PendingIntent.CanceledException e)
      {
        Log2.logMessage("PurchaseManagerAndroidMarket", "startBuyPageActivity", "error starting activity" + e);
      }
    }
  }

  @Override
  public void setMask(int mask)
  {
  	super.setMask(mask);
  	
    // handler is assigned only in start, so start must have run before this.
    handler.post(new BillingStartTask(this));
  }
  
  void startPurchaseIntent(PendingIntent pendingIntent, Intent intent)
  {
    launchIntent(pendingIntent, intent);
  }

  void onPurchaseResult(Context context, PurchaseState purchaseState, String productId, String signedData, long orderMills, String orderId)
  {
  	// Results for products that have no registered job are dropped.
  	Job job = this.findJob(productId);
  	if (job != null)
  	{
  		// The event is the state index (0 purchased, 1 canceled, 2 refunded), posted at the order
  		// time.
  		postJobEventAt(job, purchaseState.getIndex(), orderMills);
  	}
  }

  void handleNotificationResponse(Context context, NotifyResponse response, ResponseCode responseCode)
  {
  	Job job = this.findJob(response.notifyId);
    // The event carries the integer code; for example, RESULT_SERVICE_UNAVAILABLE and
    // RESULT_BILLING_UNAVAILABLE both post 3.
    postJobEvent(job, responseCode.getCode());
  }

  void handleRestoreResponse(Context context, RestoreTransactions response, ResponseCode responseCode)
  {
		// The restore result is merged into the flags together with the current mask.
		this.accumulateFlags(responseCode.getCode(), getMask());
  }
  
  @Override
  protected void initJobs(AppSession ctx, RenderState2 rs)
  {
    super.initJobs(ctx, rs);
    // The market sells the catalog's products that the options and the ads look up.
    registerJob(ProductCatalog.getProduct("remove_adverts"));
    // Registers one job for each of the two catalog products sold here.
    registerJob(ProductCatalog.getProduct("stereoscopic_3d"));
  }
  
  @Override
  protected void setDefaults(PropertyStore settings)
  {
    super.setDefaults(settings);
    settings.put("SERVICE_NAME_TEXT_ID", Integer.valueOf(1634624621));
    settings.put("SERVICE_IMAGE_SMALL_PATH", "AndroidMarket/marketlogo.png");
    settings.putInt("SERVICE_IMAGE_SMALL_SIZE_X", 256);
    settings.put("SERVICE_IMAGE_SMALL_SIZE_Y", 60);
  }
  
  void onBillingSupportChecked(boolean supported)
  {
  	// Supported posts 0; unsupported posts 6, the same value ResponseCode.RESULT_ERROR.getCode()
  	// gives.
  	this.postStart(supported ? 0 : 6);
  }
  
  @Override
  public boolean activate(Job job)
  {
  	// The notification task is posted only when the base class accepts the job. The job's name is
  	// used as the notification id.
  	boolean ok = super.activate(job);
  	if (ok)
  	{
	    String jobName = job.getName();
	    handler.post(new NotificationTask(this, jobName));
  	}
  	return ok;
  }
  
  @Override
  public void start(AppSession ctx, RenderState2 rs)
  {
  	super.start(ctx, rs);
    // The billing service is attached with the application context, not with the activity itself.
    Context context = activity.getApplicationContext();
    billingService = new BillingService();
    billingService.attach(context, this, this.marketService);
    // new Handler() binds to the calling thread's Looper. start must therefore run on a thread
    // that has one, and every posted task runs there.
    handler = new Handler();
    // Connect runs last, after attach and after the handler exists, because setMask and activate
    // rely on both.
    billingService.connect();
  }
  
  @Override
  public void dispose()
  {
  	super.dispose();
    billingService.disconnect(); 
  }
  

}
