/*
 * Splits a URL into the page before its first '?' and an ordered map of query parameters, which
 * can then be replaced or appended and written back out with toString. No percent-decoding or
 * encoding is done in either direction.
 */
package com.huawei.smarthome.storage.wocloud;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 解析url：问号前为page，其后为参数
 */
public class URLParser {

	private String page;

	private Map<String, String> params = new LinkedHashMap<String, String>();

	public URLParser(String url) {
		int index = url.indexOf('?');
		if (index < 0) {
			page = url;
			return;
		}
		page = url.substring(0, index);
		// Each pair splits at its first '=', so "c=x=y" gives c -> "x=y". A pair with no '=' or
		// with '=' first becomes a key with value "", and empty pairs from "&&" or a trailing '&'
		// are dropped. On a repeated key the last value wins but the key keeps its first position.
		for (String pair : url.substring(index + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			} else if (!pair.isEmpty()) {
				params.put(pair, "");
			}
		}
	}

	public String getPage() {
		return page;
	}

	public String getParamValue(String name) {
		return params.get(name);
	}

	/**
	 * 替换已有参数，或追加在末尾
	 */
	public void setParam(String name, String value) {
		params.put(name, value);
	}

	@Override
	public String toString() {
		// Rebuilds from the map in insertion order, so "list?a=1&b" comes back as "list?a=1&b=". A
		// URL that had no parameters comes back as the bare page.
		StringBuilder sb = new StringBuilder(page);
		char separator = '?';
		for (Map.Entry<String, String> param : params.entrySet()) {
			sb.append(separator).append(param.getKey()).append('=').append(param.getValue());
			separator = '&';
		}
		return sb.toString();
	}
}
