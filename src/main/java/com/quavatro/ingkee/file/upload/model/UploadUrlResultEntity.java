/*
 * Reply holding an error code, a message and upload URL entities.
 */
package com.quavatro.ingkee.file.upload.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadUrlResultEntity implements Serializable{
	public static final long serialVersionUID = -1L;
	public int dm_error;//错误码
	public String error_msg;//错误信息
	public ArrayList<UploadUrlEntity> response = new ArrayList<>();//数据源

	/**
	 * Only a dm_error equal to 0 counts as success.
	 */
	public boolean isSuccess(){
		return dm_error == 0;
	}
}
