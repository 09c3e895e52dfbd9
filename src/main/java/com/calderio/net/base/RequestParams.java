/*
 * Holds request parameters in a TreeMap, so the query string, form pairs and header pairs all come
 * out in ascending key order, whatever the insertion order. HttpRequestTask relies on this for
 * stable cache keys. Values are stored as their toString() text.
 */
package com.calderio.net.base;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;

public final class RequestParams {

    private Map params;

    {
        params = new TreeMap();
    }


    /**
     * Skips the entry when the key or the value is null, and a repeated key replaces the earlier
     * value. Returns this for chaining, e.g. put("b", 1).put("a", "x y").
     */
    public final RequestParams put(final String key, final Object obj) {
        final String value = obj != null ? obj.toString() : null;
        if (key != null && value != null)
            params.put(key, value);
        return this;
    }


    public final Map getParams() {
        return params;
    }


    public final void clear() {
        params.clear();
    }


    /**
     * Keys are appended raw, and values are encoded with URLEncoder's one-argument form, which
     * turns a space into '+'. The example above gives "?a=x+y&b=1", and an empty set gives "".
     */
    public final String toQueryString() {
        final StringBuilder buf = new StringBuilder();
        boolean first = true;
        final Iterator<Entry> it = params.entrySet().iterator();
        while (it.hasNext()) {
            final Entry<String, String> e = it.next();
            if (first) {
                buf.append('?');
                first = false;
            } else
                buf.append('&');
            buf.append(e.getKey());
            buf.append('=');
            buf.append(URLEncoder.encode(e.getValue()));
        }
        return buf.toString();
    }


    /**
     * The loop's update clause adds the entry that the body has just read, giving one pair per
     * parameter, in key order.
     */
    public final List toPairList() {
        final List list = new ArrayList();
        Map.Entry<String, String> entry;
        for (final Iterator i = this.params.entrySet().iterator(); i.hasNext(); list
                .add(new BasicNameValuePair(entry.getKey(), entry.getValue())))
            entry = (Map.Entry<String, String>) i.next();
        return list;
    }


    /**
     * Produces the same pairs as toPairList; getRequest sets each one as a request header.
     */
    public final List toHeaderList() {
        final List list = new ArrayList();
        Map.Entry<String, String> entry;
        for (final Iterator i = this.params.entrySet().iterator(); i.hasNext(); list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()))) {
            entry = (Map.Entry<String, String>) i.next();
        }
        return list;
    }
}
