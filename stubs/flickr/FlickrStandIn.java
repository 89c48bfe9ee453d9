/*
 * Stand-in for the Flickr REST service (api.flickr.com/services/rest/), for runs and tests only.
 * It is not Flickr: a small local HTTP server on 127.0.0.1 that answers the three calls the app
 * makes (flickr.photosets.getList, flickr.photosets.getPhotos, flickr.photos.getExif) from what a
 * folder holds, with the fields the app reads, and serves the images its answers name.
 *
 * Folder layout: <root>/<user_id>/<album title>/<photo title>.png
 *   - one folder per account (the app's Flickr_User_ID, the shared Flickr_User_ID_comun);
 *   - one folder per album, named like the Flickr album title (e.g. "portadas",
 *     "com.sade.frasesamor2.postales.AMOR.es", "stickers.corazones", "publi.normal.es");
 *   - one image per photo, its file name without extension being the photo title.
 * Ids are derived from the paths; date_update is the album's newest file time, so an album whose
 * files change reads as updated. photos.getExif answers the photo title as "camera" (the app reads
 * it as the store package id of a promoted app).
 *
 * The app reaches it through the system property "flickr.rest" (see Album.restUrl()).
 * Run alone: java flickr.FlickrStandIn <folder> [port]
 */
package flickr;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlickrStandIn {

	private final File root;
	private final HttpServer server;

	public FlickrStandIn(File root, int port) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/services/rest/", this::rest);
		server.createContext("/img/", this::image);
	}

	public FlickrStandIn start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The value for the "flickr.rest" property. */
	public String restUrl() {
		return base() + "/services/rest/";
	}

	public static void main(String[] args) throws IOException {
		FlickrStandIn s = new FlickrStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0).start();
		System.out.println("-Dflickr.rest=" + s.restUrl());
	}

	private static String id(String path) {
		return String.valueOf(path.hashCode() & 0x7fffffff);
	}

	private static File[] list(File dir) {
		File[] files = dir.listFiles();
		if (files == null) return new File[0];
		Arrays.sort(files);
		return files;
	}

	private static File[] photos(File album) {
		List<File> out = new ArrayList<>();
		for (File f : list(album)) if (f.isFile()) out.add(f);
		return out.toArray(new File[0]);
	}

	private static String title(File photo) {
		String n = photo.getName();
		return n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n;
	}

	private static String ext(File photo) {
		String n = photo.getName();
		return n.contains(".") ? n.substring(n.lastIndexOf('.') + 1).toLowerCase() : "jpg";
	}

	private String key(File f) {
		return root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
	}

	private static long seconds(File f) {
		return f.lastModified() / 1000;
	}

	private void rest(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String part : raw.split("&")) {
				if (part.isEmpty()) continue;
				int eq = part.indexOf('=');
				String k = eq < 0 ? part : part.substring(0, eq);
				String v = eq < 0 ? "" : part.substring(eq + 1);
				q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}
		Object answer;
		String method = q.getOrDefault("method", "");
		if (method.equals("flickr.photosets.getList")) {
			answer = getList(q.get("user_id"));
		} else if (method.equals("flickr.photosets.getPhotos")) {
			answer = getPhotos(q.get("photoset_id"));
		} else if (method.equals("flickr.photos.getExif")) {
			answer = getExif(q.get("photo_id"));
		} else {
			answer = fail(112, "Method \"" + method + "\" not found");
		}
		send(ex, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, Object> fail(int code, String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("stat", "fail");
		m.put("code", code);
		m.put("message", message);
		return m;
	}

	private Map<String, Object> getList(String userId) {
		File account = userId == null ? null : new File(root, userId);
		if (account == null || !account.isDirectory()) return fail(1, "User not found");
		List<Object> sets = new ArrayList<>();
		for (File album : list(account)) {
			if (!album.isDirectory()) continue;
			File[] photos = photos(album);
			long created = Long.MAX_VALUE, updated = seconds(album);
			for (File p : photos) {
				created = Math.min(created, seconds(p));
				updated = Math.max(updated, seconds(p));
			}
			if (created == Long.MAX_VALUE) created = updated;
			Map<String, Object> set = new LinkedHashMap<>();
			set.put("id", id(key(album)));
			set.put("primary", photos.length > 0 ? id(key(photos[0])) : "0");
			set.put("secret", "0");
			set.put("server", "0");
			set.put("farm", 0);
			set.put("photos", photos.length);
			set.put("title", content(album.getName()));
			set.put("date_create", String.valueOf(created));
			set.put("date_update", String.valueOf(updated));
			sets.add(set);
		}
		Map<String, Object> photosets = new LinkedHashMap<>();
		photosets.put("photoset", sets);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("photosets", photosets);
		return m;
	}

	private static Map<String, Object> content(String text) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("_content", text);
		return m;
	}

	private File findAlbum(String photosetId) {
		for (File account : list(root))
			for (File album : list(account))
				if (album.isDirectory() && id(key(album)).equals(photosetId)) return album;
		return null;
	}

	private File findPhoto(String photoId) {
		for (File account : list(root))
			for (File album : list(account))
				for (File p : photos(album))
					if (id(key(p)).equals(photoId)) return p;
		return null;
	}

	private Map<String, Object> getPhotos(String photosetId) {
		File album = photosetId == null ? null : findAlbum(photosetId);
		if (album == null) return fail(1, "Photoset not found");
		List<Object> list = new ArrayList<>();
		for (File p : photos(album)) {
			String url = base() + "/img/" + id(key(p)) + "." + ext(p);
			Map<String, Object> photo = new LinkedHashMap<>();
			photo.put("id", id(key(p)));
			photo.put("secret", "0");
			photo.put("server", "0");
			photo.put("farm", 0);
			photo.put("title", title(p));
			photo.put("originalsecret", "0");
			photo.put("originalformat", ext(p));
			photo.put("lastupdate", String.valueOf(seconds(p)));
			photo.put("dateupload", String.valueOf(seconds(p)));
			photo.put("url_s", url);
			photo.put("url_o", url);
			list.add(photo);
		}
		Map<String, Object> set = new LinkedHashMap<>();
		set.put("photo", list);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("photoset", set);
		return m;
	}

	private Map<String, Object> getExif(String photoId) {
		File p = photoId == null ? null : findPhoto(photoId);
		if (p == null) return fail(1, "Photo not found");
		Map<String, Object> photo = new LinkedHashMap<>();
		photo.put("camera", title(p));
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("photo", photo);
		return m;
	}

	private void image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/img/".length());
		File p = findPhoto(name.contains(".") ? name.substring(0, name.indexOf('.')) : name);
		if (p == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, ext(p).equals("png") ? "image/png" : "image/jpeg", Files.readAllBytes(p.toPath()));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
