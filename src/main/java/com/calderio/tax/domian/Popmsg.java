/*
 * A serializable value object for one pushed message; MessageListAdapter reads its title, content
 * and timestamp.
 */
package com.calderio.tax.domian;

import java.io.Serializable;

/**
 * A pushed "recommend" message (table popmsg).
 */
public class Popmsg implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	/**
	 * Starts as an empty string rather than null, unlike the other fields.
	 */
	private String url = "";
	private String type;
	/**
	 * Boxed so that a missing time can be null; MessageListAdapter then shows no time.
	 */
	private Long timestamp;
	private Long userId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
