/*
 * String helpers for URL schemes: adding a default http prefix, joining a scheme with a path, and
 * reading or checking a scheme.
 */
package com.nornetor.b.url;

public class UrlUtils {
	public static String toHttpUrl(String urlString) {
		if (urlString.indexOf("://") == -1) {
			urlString = "http://" + urlString;
		}

		return urlString;
	}

	public static String resolve(String parent, String child) {
		String protName = parent + "://";

		if (child.charAt(0) == '/') {
			if( isFileScheme(parent) ) {
				child = protName + child;
			}
			else {
				child = protName + child.substring(1);
			}
		}
		else {
			if( isFileScheme(parent) ) {
				parent = protName + '/';
			}
			else {
				parent = protName;
			}

			child = parent + child;
		}

		return child;
	}

	public static boolean isFileScheme(String scheme) {
		return scheme.equals("file");
	}

	public static String getScheme(String absoluteUrl) {
		String delimiter = "://";
		int delimOffset = absoluteUrl.indexOf(delimiter);
		String result = null;

		if (delimOffset != -1 && delimOffset != 0) {
			result = absoluteUrl.substring(0, delimOffset);
		}

		return result;
	}

	/**
	 * Matching is case-sensitive, so "HTTP" is not supported.
	 */
	public static boolean isSupportedScheme(String scheme) {
		return scheme.equals("http")
				|| scheme.equals("https")
				|| scheme.equals("file");
	}
}
