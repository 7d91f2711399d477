/*
 * Builds string-resource paths under one root, sessionRoot, computed once at class load; the
 * locale-specific paths made by getLocalizedPath can be read back by getLocaleFromPath.
 */
package com.nornetor.b.ab.resource;

import com.nornetor.b.ab.uri.UriUtils;
import com.nornetor.b.text.StringUtil;
import com.nornetor.xml.XmlNames;

/**
 * Builds the session paths of string resources.
 */
public class ResourcePaths {
  private static String resDirName = "res";
  
  /**
   * Search paths for resource set lists.
   */
  public static final String[] languages = XmlNames.XML_NAMES;
  
  public static final String[] resourceDirs = new String[] {
    resDirName
  };
  
  public static final String sessionRoot;
    
  static {
    String value;
    
    value = "session";
    // withExtension prefixes '/' and the scheme and adds no extension, so the root is
    // "session:/global".
    sessionRoot = UriUtils.withExtension(value, "global", null);
  }
  
  public static String sessionPathFor(String fileName) {
    final StringBuffer result = new StringBuffer(sessionRoot);

    // For "x" this gives "session:/global/_x".
    return result.append('/').append('_').append(fileName).toString();
  }
  
  public static String getLocalizedPath(String path, String locale) {
    // An empty locale omits the locale directory: "strings" gives "session:/global/strings.res",
    // while "fr" gives "session:/global/fr/strings.res".
    if (locale.compareTo("") == 0)
      return new StringBuffer(sessionRoot).append('/').append(path).append('.').append(resDirName).toString();
    else
      return new StringBuffer(sessionRoot).append('/').
          append(locale).append('/').append(path).append('.').
          append(resDirName).toString();
  }
  
  public static final void moveEmptyFirst(String[] localeList) {
    int index = StringUtil.indexOf(localeList,"");
    // Swaps the empty locale into slot 0 in place; nothing changes if it is absent or already
    // first.
    if (index != -1 && index != 0) {
      final String key = localeList[0];
      localeList[0] = localeList[index];
      localeList[index] = key;
    }
  }  
  
  /**
   * Returns the two letters following the session root in the path, or ""
   * if no further '/' follows them.
   */
  public static String getLocaleFromPath(String pathToStringTable) {
    final String sessionRoot = new StringBuffer(ResourcePaths.sessionRoot).append('/').toString();
    // For "session:/global/fr/strings.res", start is 16 and the slash at 18 yields "fr".
    final int start = sessionRoot.length() + pathToStringTable.indexOf(sessionRoot);
    int slash = pathToStringTable.indexOf('/', start);
    
    return slash == -1
      ? ""
      : pathToStringTable.substring(start,start+2);
  }
}
