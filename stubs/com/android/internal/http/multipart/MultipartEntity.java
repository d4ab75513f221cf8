/*
 * Stand-in for com.android.internal.http.multipart.MultipartEntity of Android's
 * org.apache.http.legacy library, which no registry serves: a multipart/form-data entity holding
 * the given parts in order, written by httpmime's MultipartEntity.
 */
package com.android.internal.http.multipart;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
	public MultipartEntity(Part[] parts) {
		for (Part part : parts) {
			addPart(part.name, part.body);
		}
	}
}
