/*
 * Wraps a string-to-string map of extra parameters, created empty.
 */
package com.quavatro.ingkee.file.upload.model;

import java.io.Serializable;
import java.util.HashMap;

//其他参数
public class UploadUrlFormEntity implements Serializable{
	public HashMap<String,String> map = new HashMap<>();
}
