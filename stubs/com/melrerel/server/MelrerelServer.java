/*
 * Stand-in for the Melrerel server, which can't be had here. It keeps in memory, per registered
 * device, the alias, custom fields, tags and opt-out flags, and answers the SDK's calls (a form
 * posted to /<call>, answered in plain text, lists one item a line). A registration without key or
 * secret, and any other call for an unknown device, is refused with 403.
 * Runs alone on the JDK's HTTP server: java stubs/com/melrerel/server/MelrerelServer.java [port]
 */
package com.melrerel.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MelrerelServer {

	/** Per device id: "alias", "field.<name>" and "optout.<name>". */
	public static Map<String, Map<String, String>> devices;
	private static Map<String, Set<String>> tags;

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8471);
	}

	/** Starts with nothing registered; calls are handled one at a time. */
	public static HttpServer start(int port) throws IOException {
		devices = new ConcurrentHashMap<>();
		tags = new ConcurrentHashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] nameValue = pair.split("=", 2);
				form.put(nameValue[0], nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
			}
			String id = form.get("device");
			Map<String, String> device = id == null ? null : devices.get(id);
			String call = exchange.getRequestURI().getPath().substring(1);
			String answer = null;
			if (call.equals("register")) {
				if (!form.getOrDefault("key", "").isEmpty() && !form.getOrDefault("secret", "").isEmpty()) {
					answer = UUID.randomUUID().toString();
					devices.put(answer, new ConcurrentHashMap<>());
					tags.put(answer, new LinkedHashSet<>());
				}
			} else if (device != null) {
				switch (call) {
					case "setAlias":
						device.put("alias", form.get("alias"));
						answer = "true";
						break;
					case "getAlias":
						answer = device.get("alias");
						break;
					case "setField":
						device.put("field." + form.get("name"), form.get("value"));
						answer = "true";
						break;
					case "getFields":
						StringBuilder values = new StringBuilder();
						for (String name : form.get("names").split("\n")) {
							values.append(values.length() > 0 ? "\n" : "").append(device.getOrDefault("field." + name, ""));
						}
						answer = values.toString();
						break;
					case "addTags":
						for (String tag : form.get("tags").split("\n")) {
							tags.get(id).add(tag);
						}
						answer = "true";
						break;
					case "getTags":
						answer = String.join("\n", tags.get(id));
						break;
					case "optOut":
						device.put("optout." + form.get("name"), form.get("value"));
						answer = "true";
						break;
				}
			}
			byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(answer == null ? 403 : 200, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		return server;
	}
}
