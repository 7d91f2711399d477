/*
 * Maps a numeric id to a URL: the scene manager names it, and the text after the domain becomes a
 * user?screen_name query resolved under "twitter", which is returned when logEvent returns true;
 * otherwise mobile platforms get the name with "www" replaced by "mobile" (null without "www") and
 * others get the raw name; "#ERR#" gives null.
 */
package com.nornetor.b.cloud.twitter;

import com.nornetor.app.screen.GameEngine;
import com.nornetor.b.url.UrlUtils;

public abstract class TwitterUrls {
   public static String resolveUrl(GameEngine engine, int id) {
      String ret = null;
      String urlId = engine.getSceneManager().nameOf(id);
      if (!urlId.equals("#ERR#")) {
         ret = toUserUrl(urlId);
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
         sb.append("mobile").append(u.substring(index + "www".length()));
         ret = sb.toString();
      }
      return ret;
   }
   public static final String toUserUrl(String u) {
      String ret = null;
      int index = u.indexOf("twitter.com");
      if (index != -1) {
         // Adds one past the domain to skip its '/', so a name ending in the domain plus "/abc"
         // gives screen_name=abc; nothing after that point gives null.
         index += "twitter.com".length() + 1;
         if (index < u.length()) {
            ret = UrlUtils.resolve("twitter", "user?screen_name=" + u.substring(index));
         }
      }
      return ret;
   }
}
