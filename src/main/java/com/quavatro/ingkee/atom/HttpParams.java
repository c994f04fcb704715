/*
 * Collects request parameters in one JSON object and renders them either as JSON text or as a
 * URL-encoded query string. Every put overload ignores a null key (and a null value for object
 * types), swallows JSONException and returns this so calls can be chained. The constructor
 * installs an inner JSON object subclass that writes its contents as JSON text when serialized and
 * rebuilds them when read back.
 */
package com.quavatro.ingkee.atom;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpParams implements Serializable {

	public static final long serialVersionUID = 371097199844879666L;
	public JSONObject jobj = null;

	public Object get(String key) {
		Object obj = null;
		try {
			// A missing key makes org.json throw JSONException, which is swallowed here, so get
			// returns null for absent keys.
			obj = jobj.get(key);
		} catch (JSONException e) {

		}
		return obj;
	}
	
	public JSONObject getJsonObj(){
		return jobj;
	}
	

	//支持 JSONObject,JSONArray,String,boolean,int,long和double数据类型

	public HttpParams put(String key, boolean value) {
		if(null==key ) return this;
		
		try {
			jobj.put(key, value);
		} catch (JSONException e) {

		}

		return this;
	}
	public HttpParams put(String key, int value) {
		if(null==key ) return this;
		
		try {
			jobj.put(key, value);
		} catch (JSONException e) {

		}
		return this;
	}
	public HttpParams put(String key, long value) {
		if(null==key ) return this;
		
		try {
			jobj.put(key, value);
		} catch (JSONException e) {

		}
		return this;
	}
	
	public HttpParams put(String key, double value) {
		if(null==key ) return this;
		
		try {
			jobj.put(key, value);
		} catch (JSONException e) {

		}
		return this;
	}

	public HttpParams put(String key, String value) {
		// A null string is skipped rather than stored, so any earlier value under the key stays.
		if (null == key || null == value)
			return this;
		try {
			jobj.put(key, value);
			

		} catch (JSONException e) {

		}
		return this;
	}
	
	public HttpParams put(String key, JSONArray value) {
		if(null== key|| null == value) return this;
		try {
			jobj.put(key, value);
		} catch (JSONException e) {

		}
		return this;
	}
	
	public HttpParams put(String key, JSONObject value) {
		if(null==key || null == value) return this;
		try {
			jobj.put(key,value);
		} catch (JSONException e) {

		}

		return this;
	}

	public JSONObject toJson() {
		return jobj;
	}
	
	public String toJsonString() {
		return jobj.toString();
	}
	
	@Override
	public String toString() {
		return toUrlString();
	}
	
	public String toUrlString() {


		Iterator it = jobj.keys();
		StringBuilder sbUrlParam = new StringBuilder();
		while (it.hasNext()) {
			String key = (String) it.next();
			// optString renders non-string values as text, so an int 5 becomes "5".
			String value = jobj.optString(key);
			if (value != null) {
				// The separator is written only before the second and later pairs. Keys are
				// appended as-is and only values are UTF-8 encoded, so {"a":"x y","n":5} gives
				// "a=x+y&n=5", with pair order following key iteration.
				if (sbUrlParam.length() > 0) {
					sbUrlParam.append("&");
				}
				sbUrlParam.append(key);
				sbUrlParam.append("=");
				
				try {
					sbUrlParam.append(URLEncoder.encode(value, "utf-8"));
				} catch (UnsupportedEncodingException e) {

				}
			}
		}

		return sbUrlParam.toString();

	}

	public HttpParams() {
	
	// Every instance starts with the serializable subclass, so HttpParams can be serialized with
	// its data.
	jobj = new InKeJSONObject();

	}

	public class InKeJSONObject extends JSONObject implements Serializable {

		public static final long serialVersionUID = 9105657657077744500L;

		private InKeJSONObject() {

		}

		/**
		 * JSONObject is not Serializable, so its fields are skipped by default serialization; the
		 * full content is written as JSON text instead.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			out.writeObject(toString());
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			// Reading runs JSONObject's no-arg constructor, so the map starts empty and is
			// refilled here key by key from the parsed text.
			in.defaultReadObject();
			try {
				JSONObject src = new JSONObject((String) in.readObject());
				Iterator it = src.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					put(key, src.get(key));
				}
			} catch (JSONException e) {
				// Malformed JSON text is reported as an invalid stream rather than a JSON error.
				throw new InvalidObjectException(e.getMessage());
			}
		}



	}

}
