/*
 * Wraps a small form-over-HTTP protocol: each public method turns its arguments into name/value
 * pairs and passes them to call, which posts them with the stored device id to the stored server
 * address and returns the plain-text body. register must run first, since it sets the two statics
 * that every other call reads. List answers arrive one item per line, and lines splits them back.
 */
package com.melrerel;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import com.melrerel.utils.Utils;

/**
 * Blocking calls to the Melrerel server for the device that initAsync registered, so callers run
 * them off the main thread. Each gives false or null when the server refuses or can't be reached,
 * and the server refuses every call but register for a device it doesn't know.
 */
public class Melrerel {

	/**
	 * Address prefix that each call name is appended to; only register sets it.
	 */
	static String server;
	/**
	 * Id the server handed out at registration, sent as the device field with every call,
	 * including the next register.
	 */
	static String device;

	public static boolean register(String url, String key, String secret){
		server = url;
		// A refused or failed registration leaves device null, so every later call posts
		// device=null until a register succeeds.
		device = call("register", "key", key, "secret", secret);
		return device != null;
	}

	public static boolean setDeviceAlias(String alias){
		return call("setAlias", "alias", alias) != null;
	}

	public static String getDeviceAlias(){
		return call("getAlias");
	}

	public static boolean setCustomField(String name, String value){
		return call("setField", "name", name, "value", value) != null;
	}

	/**
	 * The values in the order of the names asked, "" for a field that has none.
	 */
	public static ArrayList<String> getCustomFieldsValues(ArrayList<String> names){
		// The names travel as one newline-separated value, e.g. [a, b] becomes "a\nb", and the
		// answer is split back by lines.
		return lines(call("getFields", "names", TextUtils.join("\n", names)));
	}

	public static boolean addTagsToDevice(ArrayList<String> tags){
		return call("addTags", "tags", TextUtils.join("\n", tags)) != null;
	}

	public static ArrayList<String> getTagList(){
		return lines(call("getTags"));
	}

	public static boolean OptOut(String name, Boolean value){
		// String concatenation turns the Boolean into "true" or "false", and a null one into
		// "null".
		return call("optOut", "name", name, "value", "" + value) != null;
	}

	private static ArrayList<String> lines(String answer){
		if(answer == null){
			return null;
		}
		// The limit -1 keeps trailing empty items, so "ok\n" for two fields gives [ok, ""] rather
		// than [ok]. An empty answer gives an empty list, not the single "" that split would
		// return.
		return answer.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(answer.split("\n", -1)));
	}

	/**
	 * Posts the device and the name/value pairs as a form to server + method; the answer is the
	 * body of a 200, else null.
	 */
	private static String call(String method, String... params){
		try {
			// device goes in as it is, not URL-encoded, while each value after it is encoded, so
			// "a b&c" goes out as "a+b%26c". params alternate name and value, and an odd count
			// makes params[i + 1] throw, which the catch turns into null.
			StringBuilder form = new StringBuilder("device=" + device);
			for(int i = 0; i < params.length; i += 2){
				form.append("&" + params[i] + "=" + URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			// The call name is appended with no separator, so the server address must end in "/",
			// e.g. ".../" plus "getTags".
			HttpURLConnection connection = (HttpURLConnection) new URL(server + method).openConnection();
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// This is checked before getInputStream, which throws on an error status; a 403
			// refusal is logged and gives null.
			if(connection.getResponseCode() != 200){
				Utils.Debug(method + " refused: " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token; an empty body has no token and becomes "".
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String answer = scanner.hasNext() ? scanner.next() : "";
			in.close();
			Utils.Debug(method + " answered " + answer);
			return answer;
		} catch (Exception e) {
			Utils.Debug(method + " failed: " + e);
			return null;
		}
	}
}
