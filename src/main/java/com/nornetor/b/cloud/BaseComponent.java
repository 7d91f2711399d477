/*
 * Abstract base for components driven by lifecycle callbacks: every hook, dispose included, does
 * nothing by default, subclasses must implement isActive, and getPriority returns -1 unless
 * overridden.
 */
package com.nornetor.b.cloud;

import com.nornetor.b.core.Disposable;
import com.nornetor.tags.NameLookup;

public abstract class BaseComponent implements Disposable {
   private final NameLookup host;
   
   public BaseComponent(NameLookup host) {
      this.host = host;
   }
   public void onCreate() {/*override*/}
   public void onPause() {/*override*/}
   public void onResume() {/*override*/}
   
   abstract public boolean isActive();

   @Override
   public void dispose() {/*override*/}
   public void onStop() {/*override*/}
   public void onDestroy() {/*override*/}
   
   public int getPriority() {return -1;/*override*/}
}
