/*
 * Stand-in for com.android.internal.http.multipart.StringPart of Android's org.apache.http.legacy
 * library, which no registry serves: a text part of a multipart form, sent by httpmime's StringBody.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.StringBody;

public class StringPart extends Part {
	public StringPart(String name, String value, String charset) {
		super(name, new StringBody(value, ContentType.create("text/plain", charset)));
	}
}
