/*
 * Gson-mapped serializable model that holds one category with action and path strings, read from
 * JSON keys of the same names.
 */
package com.quavatro.ikpush.loguploader.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FileConfigModel implements Serializable {

	@SerializedName("category")
	public Category category;

	public static class Category implements Serializable {
		@SerializedName("action")
		public String action;
		@SerializedName("path")
		public String path;
	}

}
