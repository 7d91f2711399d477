package com.nornetor.android.purchase.androidmarket;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import com.nornetor.log.Log2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Talks to the market's billing service: binds to it, sends the queued requests once bound, and
 * takes the market's broadcasts (response codes, purchase notifications and purchase states) back
 * to the requests and the purchase manager. With no market to bind to, nothing is bought.
 */
public class BillingService extends Service implements ServiceConnection
{
	static MarketService marketService;
	static IInterface remoteService;
	static MarketPurchaseManager purchaseManager;

	private final LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();
	private final HashMap<Long, BillingRequest> sentRequests = new HashMap<Long, BillingRequest>();
	private boolean receiving;

	/** Takes the market's broadcasts while the service is connected. */
	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			handleBroadcast(intent);
		}
	};

	public void attach(Context context, MarketPurchaseManager manager, MarketService service)
	{
		attachBaseContext(context);
		purchaseManager = manager;
		marketService = service;
	}

	/**
	 * Binds to the market's billing service.
	 *
	 * @return false when there is no market to bind to
	 */
	public boolean connect()
	{
		if (!receiving)
		{
			IntentFilter filter = new IntentFilter("com.android.vending.billing.RESPONSE_CODE");
			filter.addAction("com.android.vending.billing.IN_APP_NOTIFY");
			filter.addAction("com.android.vending.billing.PURCHASE_STATE_CHANGED");
			registerReceiver(receiver, filter);
			receiving = true;
		}
		try
		{
			return bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND")
					.setPackage("com.android.vending"), this, Context.BIND_AUTO_CREATE);
		}
		catch (SecurityException e)
		{
			Log2.logMessage("BillingService", "connect", String.valueOf(e));
			return false;
		}
	}

	/** Checks that billing is supported and restores the purchases made before. */
	public void start()
	{
		new CheckBillingSupported(this).run();
		new RestoreTransactions(this).run();
	}

	public void disconnect()
	{
		if (receiving)
		{
			unregisterReceiver(receiver);
			receiving = false;
		}
		try
		{
			unbindService(this);
		}
		catch (IllegalArgumentException e)
		{
			// Not bound.
		}
		remoteService = null;
	}

	/** Asks the market to buy a product. */
	void onNotification(String productId, String developerPayload)
	{
		new NotifyResponse(this, productId, developerPayload).run();
	}

	/** Queues a request until the service is bound, and binds. */
	boolean enqueue(BillingRequest request)
	{
		pendingRequests.add(request);
		return connect();
	}

	void awaitResponse(long requestId, BillingRequest request)
	{
		sentRequests.put(requestId, request);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		remoteService = marketService.asInterface(service);
		BillingRequest request;
		while (remoteService != null && (request = pendingRequests.poll()) != null)
			request.send();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		remoteService = null;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	void handleBroadcast(Intent intent)
	{
		String action = intent.getAction();
		if ("com.android.vending.billing.RESPONSE_CODE".equals(action))
		{
			BillingRequest request = sentRequests.remove(intent.getLongExtra("request_id", -1));
			if (request != null)
				request.onResponse(ResponseCode.fromCode(intent.getIntExtra("response_code",
						ResponseCode.RESULT_ERROR.ordinal())));
		}
		else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action))
		{
			getPurchaseInformation(new String[] { intent.getStringExtra("notification_id") });
		}
		else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action))
		{
			purchaseStateChanged(intent.getStringExtra("inapp_signed_data"),
					intent.getStringExtra("inapp_signature"));
		}
	}

	/** Asks the market for the purchases it notified. */
	private void getPurchaseInformation(final String[] notifyIds)
	{
		new BillingRequest(this, -1)
		{
			long nonce;

			@Override
			protected long execute()
			{
				nonce = NonceGenerator.nextNonce();
				Bundle request = makeBundle("GET_PURCHASE_INFORMATION");
				request.putLong("NONCE", nonce);
				request.putStringArray("NOTIFY_IDS", notifyIds);
				Bundle response = marketService.sendRequest(remoteService, request);
				logResponse("getPurchaseInformation", response);
				return response.getLong("REQUEST_ID", BillingConstants.noRequestId);
			}

			@Override
			protected void onRemoteException(android.os.RemoteException e)
			{
				super.onRemoteException(e);
				NonceGenerator.removeNonce(nonce);
			}
		}.run();
	}

	/**
	 * Reports each order of the market's signed purchase list to the purchase manager, then
	 * confirms the notifications they came with.
	 */
	private void purchaseStateChanged(String signedData, String signature)
	{
		if (signedData == null)
			return;
		LinkedList<String> notifyIds = new LinkedList<String>();
		try
		{
			JSONObject json = new JSONObject(signedData);
			NonceGenerator.removeNonce(json.optLong("nonce"));
			JSONArray orders = json.optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++)
			{
				JSONObject order = orders.getJSONObject(i);
				MarketPurchase purchase = new MarketPurchase(
						PurchaseState.fromIndex(order.getInt("purchaseState")),
						order.optString("orderId", ""), order.getString("productId"), signature,
						order.getLong("purchaseTime"), order.optString("developerPayload", null));
				if (order.has("notificationId"))
					notifyIds.add(order.getString("notificationId"));
				purchaseManager.onPurchaseResult(this, purchase.account, purchase.productId,
						signedData, purchase.purchaseTime, purchase.orderId);
			}
		}
		catch (JSONException e)
		{
			Log2.logMessage("BillingService", "purchaseStateChanged", String.valueOf(e));
			return;
		}
		if (!notifyIds.isEmpty())
			new ConfirmNotifications(this, -1, notifyIds.toArray(new String[notifyIds.size()])).run();
	}
}
