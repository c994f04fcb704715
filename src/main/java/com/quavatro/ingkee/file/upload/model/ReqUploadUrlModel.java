/*
 * Serializable request pairing a uid with the list of files that need upload addresses.
 */
package com.quavatro.ingkee.file.upload.model;

import java.io.Serializable;
import java.util.List;

/**
 * 请求上传地址url的数据模型
 */
@SuppressWarnings("serial")
public class ReqUploadUrlModel implements Serializable {

	public String uid;
	
	public List<UploadFileModel> entityList = null;

}
