/*
 * Maps a numeric id to a URL: the scene manager names it, and its last path segment becomes a
 * "profile/" path resolved under "fb", which is returned when logEvent returns true; otherwise
 * mobile platforms get the mobile form of the name and others get the raw name.
 */
package com.nornetor.b.cloud.facebook;

import com.nornetor.app.screen.GameEngine;
import com.nornetor.b.url.UrlUtils;

public abstract class FacebookUrls {
   public static String resolveUrl(GameEngine engine, int id) {
      String ret = null;
      String urlId = engine.getSceneManager().nameOf(id);
      // A "#ERR#" name yields null, and a name without '/' is returned unchanged.
      if (!urlId.equals("#ERR#")) {
         ret = toProfileUrl(urlId);
         if (ret != null) {
            if (engine.logEvent(ret)) {
               return ret;
            }
            if (engine.getConfig().getBoolean("PLATFORM_IS_MOBILE")) {
               return toMobileUrl(urlId);
            }
         }
         ret = urlId;
      }
      return ret;
   }
   public static final String toMobileUrl(String u) {
      String ret = null;
      int index = u.indexOf("www");
      if (index != -1) {
         StringBuffer sb = new StringBuffer(u.substring(0, index));
         sb.append("m").append(u.substring(index + "www".length()));
         ret = sb.toString();
      }
      return ret;
   }
   public static final String toProfileUrl(String u) {
      String ret = null;
      int index = u.lastIndexOf('/');
      if (index != -1) {
         StringBuffer sb = new StringBuffer("profile/");
         sb.append(u.substring(index + 1));
         ret = UrlUtils.resolve("fb", sb.toString());
      }
      return ret;
   }
}
