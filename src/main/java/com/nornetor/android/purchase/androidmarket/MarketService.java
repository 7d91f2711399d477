/*
 * Wraps the remote market binder: asInterface turns an IBinder into the interface that sendRequest
 * sends Bundles through.
 */
package com.nornetor.android.purchase.androidmarket;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface MarketService
{
  Bundle sendRequest(IInterface service, Bundle params);

  IInterface asInterface(IBinder binder);
}
