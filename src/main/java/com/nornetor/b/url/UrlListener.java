package com.nornetor.b.url;

import com.nornetor.b.composite.Handler2;
import com.nornetor.b.composite.Tag;

public class UrlListener implements Handler2 {
	private UrlFilter filter;
	private String url;
	private int targetType;
	
	public UrlListener(UrlFilter filter, String url, int targetType) {
		super();
		this.filter = filter;
		// Normalized once here, so dispatch always passes a string containing "://".
		this.url = UrlUtils.toHttpUrl(url);
		this.targetType = targetType;
	}
	
	@Override
	public boolean allow(Tag tag, int id, int type) {
		return true;
	}

	@Override
	public void dispatch(Tag tag, int id, int type) {
		// Only events of targetType reach the filter; allow admits every event.
		if (type == targetType) {
			filter.accepts(url);
		}
	}
}
