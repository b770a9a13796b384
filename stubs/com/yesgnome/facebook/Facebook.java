/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here. It signs in as a user
 * who accepts, and keeps a small Graph in memory: the posts and photos made, by their id, and the
 * friends that a run or a test puts into it.
 */
package com.yesgnome.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/** What the Graph keeps, by id: each post's parameters, with "path" naming where it went. */
	public static final Map<String, Bundle> graph = Collections.synchronizedMap(new LinkedHashMap<String, Bundle>());
	/** The user's friends, as me/friends gives them: id, name and picture.data.url. */
	public static final JSONArray friends = new JSONArray();
	private static final AtomicInteger lastId = new AtomicInteger();

	private String accessToken;
	private long accessExpires;

	public Facebook() {
	}

	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/** The sign-in dialog: the user accepts it once the main thread gets to it. */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				accessToken = "token-" + lastId.incrementAndGet();
				accessExpires = System.currentTimeMillis() + 60 * 60 * 1000;
				listener.onComplete(new Bundle());
			}
		});
	}

	public String request(String graphPath) {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle params, String httpMethod) {
		if (!isSessionValid()) {
			return error("OAuthException", "An active access token must be used.");
		}
		boolean upload = "photos.upload".equals(params.getString("method"));
		if ("POST".equals(httpMethod) && (upload || "me/feed".equals(graphPath) || "me/photos".equals(graphPath))) {
			String id = keep(upload ? "photos.upload" : graphPath, params);
			Map<String, Object> answer = new HashMap<String, Object>();
			answer.put("id", id);
			if (!"me/feed".equals(graphPath)) {
				answer.put("src", "photos/" + id + ".jpg");
			}
			return new JSONObject(answer).toString();
		}
		if ("me".equals(graphPath)) {
			return new JSONObject(Collections.singletonMap("id", "me")).toString();
		}
		if ("me/friends".equals(graphPath)) {
			return new JSONObject(Collections.singletonMap("data", friends)).toString();
		}
		Bundle kept = graph.get(graphPath);
		if (kept == null) {
			return error("GraphMethodException", "Unsupported get request.");
		}
		Map<String, Object> post = new HashMap<String, Object>();
		for (String key : kept.keySet()) {
			Object value = kept.get(key);
			post.put(key, value instanceof byte[] ? new String((byte[]) value) : String.valueOf(value));
		}
		post.put("id", graphPath);
		return new JSONObject(post).toString();
	}

	/** The feed dialog: the user posts what it shows. */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Bundle values = new Bundle();
		values.putString("post_id", keep("dialog/" + action, parameters));
		listener.onComplete(values);
	}

	private static String keep(String path, Bundle params) {
		String id = "1000_" + lastId.incrementAndGet();
		Bundle kept = new Bundle(params);
		kept.putString("path", path);
		graph.put(id, kept);
		return id;
	}

	private static String error(String type, String message) {
		Map<String, String> error = new HashMap<String, String>();
		error.put("type", type);
		error.put("message", message);
		return new JSONObject(Collections.singletonMap("error", new JSONObject(error))).toString();
	}
}
