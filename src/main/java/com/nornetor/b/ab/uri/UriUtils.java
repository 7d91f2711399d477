package com.nornetor.b.ab.uri;

/**
 * Static helpers for splitting, joining and matching slash separated paths
 * and URIs of the form <code>scheme:spec</code>.
 */
public abstract class UriUtils {
  /**
   * Returns the index of the dot for the extension, or -1
   * if the filename doesn't have an extension.
   * <p>
   * This is complicated by the fact that the path to the file may contain paths (e.g. /usr/bin/rc.d/). Also, there may be
   * more than one dot in the name ... <code>ch05.final.pdf</code>
   */
   public static int extensionDotIndex(String path) {
     // A dot before the last '/' belongs to a directory, not the file: "/usr/bin/rc.d/run" gives
     // -1. In "ch05.final.pdf" only the last dot counts, so the result is 10.
     final int dot = path.lastIndexOf('.');
     final int sep = path.lastIndexOf('/');
     return (dot == -1 || (sep != -1 && dot < sep))
       ? -1
       : dot;
   }
   
   /**
    * Splits the uri into its scheme and specific part and passes them,
    * together with the extension, to {@link #withExtension(String, String, String)}.
    */
  public static String resolve(String uri, String ext) {
    // A uri without ':' gives a null scheme, and the whole uri is used as the path.
    return withExtension(UriUtils.getScheme(uri), 
      UriUtils.getSpecificPart(uri), ext);
  }   
  
  /**
   * Adds the extension to a path that can be relative or absolute, unless
   * the path already ends with it. If the path has no scheme, a leading '/'
   * and the given scheme, if present, are prepended.
   */
  public static String withExtension(String scheme, String path, String ext) {
    // Only a path without a scheme gets the leading '/' and the scheme: ("session", "global",
    // null) gives "session:/global". An empty path throws at charAt(0).
    if (path.indexOf(':') == -1) {
      if (path.charAt(0) != '/')
        path = '/' + path; 
        
      if (scheme != null && scheme != null && path.indexOf(':') == -1)
        path = scheme +':' + path;
    }
    
    if (ext != null) {
      final String oldExt = getExtension(path);  
      // The comparison is case sensitive, so "a.PDF" with "pdf" becomes "a.PDF.pdf".
      if (oldExt == null || !oldExt.equals(ext))
        path = path + '.' + ext;
    }
    
    return path;
  }
  
  /**
   * Compares <code>test</code> against a part of <code>uri</code>. Flag bits: <br>
   *   1     &nbsp; Skip the scheme and the following ":/" <br>
   *   2     &nbsp; Consider only the text after the last '/' (checked before 1) <br>
   *   4     &nbsp; Strip the extension from the URI <br>
   *   8     &nbsp; Match <code>test</code> as a prefix instead of the whole part <br>
   *   0x10  &nbsp; Do not consider case in the comparison
   */
  static public boolean partMatches(String uri, String test, int flags) {
    boolean r = false;
    
    int ln = uri.length();
    int start = 0;
    
    // Flag 2 takes precedence; when it is set, flag 1 is ignored.
    if ((flags & 2) != 0) {
      final int slash = uri.lastIndexOf('/');
      if (slash != -1) {
        start = 1+slash;
        ln -= start;
      }
    }
    else
    if ((flags & 1) != 0) {
      final int colon = uri.indexOf(':');
      if (colon != -1) {
        // skip past ":/"
        start = colon + (":/").length();
        ln -= start;
      }
    }  
    
    if ((flags & 4) != 0) {
      // The dot is searched in the whole uri and the tail is cut from the end. With flags 2|4,
      // "a/b.txt" starts at 2 with length 5, and removing ".txt" leaves "b".
      final int dot = extensionDotIndex(uri);
      if (dot != -1)
        ln -= uri.length() - dot;
    }  
    
    final int PARTSIZE = test.length();
    
    // Without flag 8 the compared length is ln, so a shorter test runs out before the part ends
    // and fails. Only an equal length matches.
    if (PARTSIZE <= ln) {
      r = uri.regionMatches(
          (flags & 0x10) != 0, 
           start,
           test, 0,
        (flags & 8) == 0 ? ln : PARTSIZE
        );
    }
    
    return r;
  }
  
  static public String getExtension(String filename) {
    final int index = extensionDotIndex(filename);
    return index == -1
      ? null
      : filename.substring(1 + index);
  }
  
  public static String join(String basePath, String name) {
    // Exactly one '/' ends up between the parts: "a/" + "/b" and "a" + "b" both give "a/b". An
    // empty basePath or name throws.
    if (basePath.charAt(basePath.length() - 1) == '/')
      if (name.charAt(0) == '/')
        basePath += name.substring(1);
      else
        basePath += name;
    else
    if (name.charAt(0) != '/')
      basePath += '/'+name;
    else
      basePath += name;
    
    return basePath;
  }
  
  public static String removeExtension(final String filename) {
    
    // Unlike extensionDotIndex, this uses the last dot anywhere, even in a directory: "rc.d/run"
    // gives "rc".
    final int dot = filename.lastIndexOf('.');
    return dot == -1
     ? filename
     : filename.substring(0,dot);
  }
  
  /**
   * Returns the part of <code>path</code> after the last '/', the path itself
   * if it has no '/', or null if the path ends with '/'.
   */
  public static String getFileName(String path){
    String r = path;
    final int slash = path.lastIndexOf('/');
    
    // A trailing '/' means there is no file name, so null is returned.
    if (slash != -1)
      r = slash == path.length()-1
        ? null
        : path.substring(slash+1);
    
    return r;
  }
  
  public static String getBaseName(String path) {
    String r = getFileName(path);
    
    if (r != null) {
      // Only the last extension is stripped: "ch05.final.pdf" gives "ch05.final".
      final int dot = r.lastIndexOf('.');
      if (dot != -1)
        r = r.substring(0,dot);
    }
    
    return r;
  }
  
  /**
   * Extracts the parent from a contentName. The separator is
   * the last '/' in the string; null is returned if there is none.
   */
  public static String getParent(String contentName) {
    String r = null;
    
    int slash = contentName.lastIndexOf('/');
    
    // "/a" gives the empty string, not null.
    if (slash != -1)
      r = contentName.substring(0,slash);

    return r;
  }
  
  public static String getParentWithSlash(String pathToFile){
    String r = getParent(pathToFile);
    
    // Without a '/' the result is "/"; "a/b/c" gives "a/b/".
    return r==null
       ? "/"
       : r + '/';
  }
  
  /**
   * Returns <code>true</code> if the path does not contain "://"
   * (e.g. <code>session://blocks/ui</code> is absolute; <code>res/file.txt</code> is relative).
   */
  public static boolean isRelative(String uri) {
    // Only "://" counts, so "res:file" is relative.
    return uri.indexOf("://") == -1
     ? true
     : false;
  }
  
  /**
   * Returns the scheme of a resolvable URI of the form:
   * <code>scheme:spec</code>. For example, given <code>session://foo</code>
   * "session" would be returned. 
   */
  public static String getScheme(String uri) {
    // The first colon splits the scheme off.
    final int colon = uri.indexOf(':');
    return colon != -1
      ? uri.substring(0,colon)
      : null;
  }
  
  /**
   * Returns the specific part of a resolvable URI of the form:
   * <code>scheme:spec</code>. For example, given <code>session://foo</code>
   * "//foo" would be returned. 
   */
  public static String getSpecificPart(String uri) {
    final int colon = uri.indexOf(':');
    return (colon == -1)
      ? uri
      : uri.substring(colon+1);
  }
  
  /**
   * Returns the specific part of the uri without a leading '/'.
   */
  public static String getRelativePath(String uri) {
    final String spec = getSpecificPart(uri);
    return spec.charAt(0) == '/'
      ? spec.substring(1)
      : spec;
  }
}
