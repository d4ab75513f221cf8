/*
 * Stand-in for com.android.internal.http.multipart.Part of Android's org.apache.http.legacy
 * library, which no registry serves: one named part of a multipart form, its body made by httpmime.
 */
package com.android.internal.http.multipart;

import org.apache.http.entity.mime.content.ContentBody;

public abstract class Part {
	final String name;
	final ContentBody body;

	Part(String name, ContentBody body) {
		this.name = name;
		this.body = body;
	}
}
