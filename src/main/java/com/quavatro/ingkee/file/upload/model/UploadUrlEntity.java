/*
 * Serializable upload target for one local file: method, url, effect_url, optional headers and
 * form fields, and the file's md5.
 */
package com.quavatro.ingkee.file.upload.model;

import java.io.Serializable;

public class UploadUrlEntity implements Serializable {
	public static final long serialVersionUID = 1L;

	public String fileLocalPath;
	
	public String md5;
	
	public String method = "";

	public String url = "";
	
	public String effect_url = "";
	
	public UploadUrlHeaderEntity headers = null;

	public UploadUrlFormEntity formModel = null;

	@Override
	public String toString() {
		// headers and formModel are not printed.
		return "UploadUrlEntity{" +
				"fileLocalPath='" + fileLocalPath + '\'' +
				", method='" + method + '\'' +
				", url='" + url + '\'' +
				", effect_url='" + effect_url + '\'' +
				", md5='" + md5 + '\'' +
				'}';
	}
}
