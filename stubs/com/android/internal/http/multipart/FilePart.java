/*
 * Stand-in for com.android.internal.http.multipart.FilePart of Android's org.apache.http.legacy
 * library, which no registry serves: a file part of a multipart form, sent by httpmime's FileBody.
 */
package com.android.internal.http.multipart;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;

public class FilePart extends Part {
	public FilePart(String name, File file) {
		super(name, new FileBody(file));
	}
}
