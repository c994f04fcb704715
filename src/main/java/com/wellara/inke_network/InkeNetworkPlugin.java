/*
 * Exposes an HTTP client to Dart over the "inke_network" method channel. onMethodCall routes each
 * call by name to a handler that builds a BaseRequest and passes it to the IKNetworkManager
 * singleton. Every request URL is built by makeUrl from the caller's url, the non-null entries of
 * AtomManager's atom model map and the caller's queryParams. Network callbacks post their outcome
 * back through ThreadUtils.runOnMainThread. The "get"/"post" handlers reply with the raw JSON
 * string, while the "get2"/"post2" handlers reply with a map of headers, body and status code.
 */
package com.wellara.inke_network;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.api.NetworkCallbackV3;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.wellara.core.network.utils.NetworkLogger;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.ikrequestobfuscation.InKeRequestObfuscation;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;

/**
 * Holds the channel and the Application captured at attach time; one instance serves every call
 * arriving on the channel.
 */
public class InkeNetworkPlugin implements FlutterPlugin, MethodCallHandler  {

	/**
	 * Null when the binding's context is not an Application; getApplication then falls back to a
	 * reflective lookup.
	 */
	private Application application;
	private MethodChannel channel;

	@Override
	public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
		// The channel name must match the name used on the Dart side, or calls will not reach this
		// handler.
		this.channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_network");
		this.channel.setMethodCallHandler(this);
		Context context = flutterPluginBinding.getApplicationContext();
		this.application = context instanceof Application ? (Application) context : null;
	}

	@Override
	public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
		if (call.method.equals("getPlatformVersion")) {
			result.success("Android " + Build.VERSION.RELEASE);
		} else if (call.method.equals("init")) {
			// Gives IKNetworkManager the Application, which may be null if both the stored field
			// and the reflective lookup fail.
			IKNetworkManager.getInstance().init(getApplication());
			result.success(null);
		} else if (call.method.equals("get")) {
			httpGet(call, result);
		} else if (call.method.equals("post")) {
			httpPost(call, result);
		} else if (call.method.equals("get2") || call.method.equals("inkeGet")) {
			httpGet2(call, result);
		} else if (call.method.equals("post2") || call.method.equals("inkePost")) {
			httpPost2(call, result);
		} else if (call.method.equals("enableRequestObfuscation")) {
			enableRequestObfuscation(call, result);
		} else if (call.method.equals("addBizObfuscationHosts")) {
			addBizObfuscationHosts(call, result);
		} else {
			// Any unrecognised method name gets the standard not-implemented reply rather than an
			// error.
			result.notImplemented();
		}
	}

	@Override
	public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
		// Only detaches the handler; the channel field keeps its reference.
		this.channel.setMethodCallHandler(null);
	}

	private void addBizObfuscationHosts(MethodCall call, Result result) {
		final Object hostsValue = call.arguments;
		if (hostsValue instanceof List) {
			for (Object host : (List) hostsValue) {
				if (host instanceof String) {
					String hostStr = (String) host;
					if (!TextUtils.isEmpty(hostStr)) {
						InKeRequestObfuscation.addBizObfuscationHost(hostStr);
					}
				}
			}
		}
		result.success(true);
	}

	/**
	 * A non-Boolean argument, including null, leaves the global setting unchanged, yet the reply
	 * is still true.
	 */
	private void enableRequestObfuscation(MethodCall call, Result result) {
		final Object arguments = call.arguments;
		if (arguments instanceof Boolean) {
			InKeRequestObfuscation.setGlobalEnable((boolean)arguments);
		}
		result.success(true);
	}

	// type=2 - byte[]类型的body
	// 其他 - String类型的body
	private void httpGet2(MethodCall call, Result result) {
		String url = call.argument("url");
		final Map<String, Object> queryParams = call.argument("queryParams");
		final Map<String, String> header = call.argument("headers");
		// A missing parseType defaults to 0; only the value 2 selects the byte[] body path, and
		// every other value gives a String body.
		Integer parseType = call.argument("parseType");
		if (parseType == null) {
			parseType = 0;
		}

		// convertMap drops null values, so the atom entries here hold only non-null strings.
		Map<String, Object> map = convertMap(AtomManager.getInstance().getAtomModel().toNewMap());
		map = new HashMap<>(map);
		if (queryParams != null) {
			// putAll lets a caller query parameter replace an atom parameter with the same key, so
			// each key appears once in the URL.
			map.putAll(queryParams);
		}
		final String reqUrl = makeUrl(url, map);
		NetworkLogger.d("request get: " + reqUrl);
		// Rejects both an empty url (makeUrl returns "") and a string OkHttp cannot parse,
		// replying through ErrorContract without making a request.
		if (TextUtils.isEmpty(reqUrl) || HttpUrl.parse(reqUrl) == null) {
			ErrorContract.reportError(result, ErrorContract.argumentsError, "url异常");
			return;
		}

		BaseRequest request = new BaseRequest();
		request.reqUrl = reqUrl;
		request.headers = header;
		if (parseType == 2) {
			httpGet2NeedBytesBody(result, reqUrl, request);
		} else {
			httpGet2NeedStringBody(result, reqUrl, request);
		}
	}

	/**
	 * Replies with a map {headers, body, code}; on failure the error code is the status code as
	 * text and the details are the throwable's string form, which is "null" when no throwable is
	 * given.
	 */
	private void httpGet2NeedStringBody(Result result, String reqUrl, BaseRequest request) {
		IKNetworkManager.getInstance().getAsyncHttp(request, new NetworkCallbackV3<String>() {
			@Override
			public void onFailure(int statusCode, String msg, Throwable throwable) {
				NetworkLogger.d(String.format("get %s ==> response failed, code: %s, msg = %s, throwable = %s", reqUrl, statusCode, msg, throwable));
				ThreadUtils.runOnMainThread(() -> result.error(String.valueOf(statusCode), "request failed: " + msg, throwable + ""));
			}

			@Override
			public void onSuccess(String traceId, int statusCode, Headers headers, String responseString) {
				Map<String, String> headersMap = getHeadersMap(headers);
				NetworkLogger.d(String.format("get %s success ==> traceId=%s\tcode=%s\theaders = %s\tresponse=%s", reqUrl, traceId, statusCode, headersMap, responseString));
				HashMap<String, Object> map = new HashMap<>();
				map.put("headers", headersMap);
				map.put("body", responseString);
				map.put("code", statusCode);
				// The reply is posted to the main thread because the callback may run on a network
				// thread.
				ThreadUtils.runOnMainThread(() -> result.success(map));
			}
		});
	}

	/**
	 * Same as the String variant, except the body is passed to Dart as byte[] and the body is left
	 * out of the success log.
	 */
	private void httpGet2NeedBytesBody(Result result, String reqUrl, BaseRequest request) {
		IKNetworkManager.getInstance().getAsyncHttp(request, new NetworkCallbackV3<byte[]>() {
			@Override
			public void onFailure(int statusCode, String msg, Throwable throwable) {
				NetworkLogger.d(String.format("get %s ==> response failed, code: %s, msg = %s, throwable = %s", reqUrl, statusCode, msg, throwable));
				ThreadUtils.runOnMainThread(() -> result.error(String.valueOf(statusCode), "request failed: " + msg, throwable + ""));
			}

			@Override
			public void onSuccess(String traceId, int statusCode, Headers headers, byte[] responseString) {
				Map<String, String> headersMap = getHeadersMap(headers);
				NetworkLogger.d(String.format("get %s success ==> traceId=%s\tcode=%s\theaders = %s\tresponse type = byte[]", reqUrl, traceId, statusCode, headersMap));
				HashMap<String, Object> map = new HashMap<>();
				map.put("headers", headersMap);
				map.put("body", responseString);
				map.put("code", statusCode);
				ThreadUtils.runOnMainThread(() -> result.success(map));
			}
		});
	}

	/**
	 * Builds the URL the same way as httpGet2 and then sends the body through postAsyncHttp; the
	 * body is never part of the URL.
	 */
	private void httpPost2(@NonNull MethodCall call, @NonNull Result result) {
		String url = call.argument("url");
		final Map<String, Object> queryParams = call.argument("queryParams");
		final Map<String, String> header = call.argument("headers");
		final Map<String, Object> body = call.argument("body");
		Integer parseType = call.argument("parseType");
		if (parseType == null) {
			parseType = 0;
		}

		Map<String, Object> map = convertMap(AtomManager.getInstance().getAtomModel().toNewMap());
		map = new HashMap<>(map);
		if (queryParams != null) {
			map.putAll(queryParams);
		}
		final String reqUrl = makeUrl(url, map);
		NetworkLogger.d("request post: " + reqUrl);
		if (TextUtils.isEmpty(reqUrl) || HttpUrl.parse(reqUrl) == null) {
			ErrorContract.reportError(result, ErrorContract.argumentsError, "url异常");
			return;
		}

		BaseRequest request = new BaseRequest();
		request.reqUrl = reqUrl;
		request.headers = header;
		// TEXT build type applies to the body map set on the next line.
		request.buildType = IKNetworkManager.BUILD_TYPE.TEXT;
		// The body is copied into a new HashMap, and a missing body becomes an empty map rather
		// than null.
		request.reqBody = body == null ? new HashMap<>() : new HashMap<>(body);
		if (parseType == 2) {
			httpPost2NeedBytesBody(result, reqUrl, request);
		} else {
			httpPost2NeedStringBody(result, reqUrl, request);
		}
	}

	/**
	 * The POST counterpart of httpGet2NeedStringBody, giving the same reply map and error shape.
	 */
	private void httpPost2NeedStringBody(Result result, String reqUrl, BaseRequest request) {
		IKNetworkManager.getInstance().postAsyncHttp(request, new NetworkCallbackV3<String>() {
			@Override
			public void onFailure(int statusCode, String msg, Throwable throwable) {
				NetworkLogger.d(String.format("post %s ==> response failed, code: %s, msg = %s, throwable = %s", reqUrl, statusCode, msg, throwable));
				ThreadUtils.runOnMainThread(() -> result.error(String.valueOf(statusCode), "request failed: " + msg, throwable + ""));
			}

			@Override
			public void onSuccess(String traceId, int statusCode, Headers headers, String responseString) {
				Map<String, String> headersMap = getHeadersMap(headers);
				NetworkLogger.d(String.format("post %s success ==> traceId=%s\tcode=%s\theaders = %s\tresponse=%s", reqUrl, traceId, statusCode, headersMap, responseString));
				HashMap<String, Object> map = new HashMap<>();
				map.put("headers", headersMap);
				map.put("body", responseString);
				map.put("code", statusCode);
				ThreadUtils.runOnMainThread(() -> result.success(map));
			}
		});
	}

	/**
	 * The POST counterpart of httpGet2NeedBytesBody.
	 */
	private void httpPost2NeedBytesBody(Result result, String reqUrl, BaseRequest request) {
		IKNetworkManager.getInstance().postAsyncHttp(request, new NetworkCallbackV3<byte[]>() {
			@Override
			public void onFailure(int statusCode, String msg, Throwable throwable) {
				NetworkLogger.d(String.format("post %s ==> response failed, code: %s, msg = %s, throwable = %s", reqUrl, statusCode, msg, throwable));
				ThreadUtils.runOnMainThread(() -> result.error(String.valueOf(statusCode), "request failed: " + msg, throwable + ""));
			}

			@Override
			public void onSuccess(String traceId, int statusCode, Headers headers, byte[] responseString) {
				Map<String, String> headersMap = getHeadersMap(headers);
				NetworkLogger.d(String.format("post %s success ==> traceId=%s\tcode=%s\theaders = %s\tresponse type=byte[]", reqUrl, traceId, statusCode, headersMap));
				HashMap<String, Object> map = new HashMap<>();
				map.put("headers", headersMap);
				map.put("body", responseString);
				map.put("code", statusCode);
				ThreadUtils.runOnMainThread(() -> result.success(map));
			}
		});
	}

	/**
	 * Flattens OkHttp headers into one value per name.
	 */
	@NonNull
	private Map<String, String> getHeadersMap(Headers headers) {
		Map<String, String> headersMap = new HashMap<>();
		for (String headerName : headers.names()) {
			if (headerName == null) {
				continue;
			}
			// Headers.get returns the last value for a name, so a repeated header such as two
			// Set-Cookie lines keeps only the last one.
			headersMap.put(headerName, headers.get(headerName));
		}
		return headersMap;
	}

	/**
	 * Handles the original "get" call. Atom params and queryParams are passed to makeUrl as two
	 * separate maps, so a key present in both is appended twice instead of being overridden.
	 */
	private void httpGet(MethodCall call, Result result) {
		String url = call.argument("url");
		Map<String, Object> map = convertMap(AtomManager.getInstance().getAtomModel().toNewMap());
		Map<String, Object> queryParams = call.argument("queryParams");
		Map<String, String> header = call.argument("headers");
		final String reqUrl = makeUrl(url, map, queryParams);

		NetworkLogger.d("request get: " + reqUrl);
		if (!TextUtils.isEmpty(reqUrl) && HttpUrl.parse(reqUrl) != null) {
			BaseRequest request = new BaseRequest();
			request.reqUrl = reqUrl;
			request.reqType = IKNetworkManager.REQ_TYPE.GET;
			request.headers = header;
			// needParse is false and the callback is typed String, so the reply to Dart is the
			// unparsed response text.
			request.needParse = false;
			BaseResponse<BaseModel> baseResponse = new BaseResponse<>(BaseModel.class);

			IKNetworkManager.getInstance().getAsyncHttp(request, baseResponse, new IKNetworkManager.NetworkCallback<String>() {
				@Override
				public void onFailure(int error) {
					NetworkLogger.d(String.format("get %s ==> response failed, error code: %s", reqUrl, error));
					// Only an int error code is available here, so the error details sent to Dart
					// are null.
					ThreadUtils.runOnMainThread(() -> result.error(String.valueOf(error), "request failed", null));
				}

				@Override
				public void onSuccess(String json) {
					NetworkLogger.d(String.format("get %s success ==> %s", reqUrl, json));
					ThreadUtils.runOnMainThread(() -> result.success(json));
				}
			});
		} else {
			ErrorContract.reportError(result, ErrorContract.argumentsError, "url异常");
		}
	}

	/**
	 * Handles the original "post" call, mirroring httpGet for the URL and httpPost2 for the body.
	 */
	private void httpPost(@NonNull MethodCall call, @NonNull Result result) {
		String url = call.argument("url");
		Map<String, Object> map = convertMap(AtomManager.getInstance().getAtomModel().toNewMap());
		Map<String, Object> queryParams = call.argument("queryParams");
		Map<String, String> header = call.argument("headers");
		Map<String, Object> body = call.argument("body");
		final String reqUrl = makeUrl(url, map, queryParams);

		NetworkLogger.d("request post: " + reqUrl);
		if (TextUtils.isEmpty(reqUrl) || HttpUrl.parse(reqUrl) == null) {
			ErrorContract.reportError(result, ErrorContract.argumentsError, "url异常");
			return;
		}

		BaseRequest request = new BaseRequest();
		request.reqUrl = reqUrl;
		request.reqType = IKNetworkManager.REQ_TYPE.POST;
		request.headers = header;
		request.buildType = IKNetworkManager.BUILD_TYPE.TEXT;
		request.needParse = false;
		request.reqBody = body == null ? new HashMap<>() : new HashMap<>(body);

		BaseResponse<BaseModel> baseResponse = new BaseResponse<>(BaseModel.class);

		IKNetworkManager.getInstance().postAsyncHttp(request, baseResponse, new IKNetworkManager.NetworkCallback<String>() {
			@Override
			public void onFailure(int error) {
				NetworkLogger.d(String.format("post %s ==> response failed, error code: %s", reqUrl, error));
				ThreadUtils.runOnMainThread(() -> result.error(String.valueOf(error), "request failed", null));
			}

			@Override
			public void onSuccess(String json) {
				NetworkLogger.d(String.format("post %s success ==> %s", reqUrl, json));
				ThreadUtils.runOnMainThread(() -> result.success(json));
			}
		});
	}

	/**
	 * Appends each non-null value from each map as key=value, URL-encoding the value in UTF-8 but
	 * leaving the key as is; an empty url yields "".
	 */
	@SafeVarargs
	public final String makeUrl(String url, Map<String, Object>... paramMaps) {
		if (TextUtils.isEmpty(url)) {
			return "";
		} else {
			StringBuffer buffer = new StringBuffer();
			Uri uri = Uri.parse(url);
			// A url that already has query parameters gets "&" appended before the new pairs are
			// added.
			if (uri.getQueryParameterNames().size() != 0) {
				url = url + "&";
				buffer.append(url);
			} else if (url.charAt(url.length() - 1) != '?') {
				url = url + "?";
				buffer.append(url);
			} else {
				buffer.append(url);
			}

			if (paramMaps != null) {
				int count = paramMaps.length;

				for(int index = 0; index < count; ++index) {
					Map params = paramMaps[index];
					if (params != null && params.size() > 0) {
						for (Object o : params.entrySet()) {
							Map.Entry entry = (Map.Entry) o;
							if (entry.getValue() != null) {
								try {
									String key = (String) entry.getKey();
									Object value = entry.getValue();
									// No "&" is added while "?" is still the last character, so
									// the first pair follows "?" directly.
									if (buffer.lastIndexOf("?") != buffer.length() - 1) {
										buffer.append("&");
									}

									// URLEncoder encodes a space as "+". The null branch cannot be
									// reached because null values are already skipped above.
									buffer.append(key + "=" + URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}

			return buffer.toString();
		}
	}

	/**
	 * Prefers the Application captured at attach time, then tries
	 * ActivityThread.currentApplication by reflection. Any failure is printed and null is
	 * returned.
	 */
	private Application getApplication() {
		if (this.application != null) {
			return this.application;
		}
		Application app = null;
		try {
			app = (Application)Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null, (Object[])null);
			if (app != null) {
				return app;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return app;
	}

	/**
	 * Copies the map into a new HashMap<String, Object>, dropping null values. A null input gives
	 * an empty map, so callers can always copy or append to the result.
	 */
	private Map<String, Object> convertMap(Map<String, String> map) {
		final HashMap<String, Object> map1 = new HashMap<>();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (entry.getValue() != null && entry.getValue() instanceof String) {
					map1.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return map1;
	}
}
