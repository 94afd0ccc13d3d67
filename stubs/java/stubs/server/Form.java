/*
 * Stand-in for the app's backend server (which can't be had here): the parts of one request.
 * The app sends every call as a Retrofit 1 MultipartTypedOutput (multipart/form-data, TypedString
 * parts as UTF-8 text, TypedFile parts as binary with a filename). This class parses that body
 * binary-safely, and also accepts application/x-www-form-urlencoded, a flat JSON object, query
 * string parameters and an empty body.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Form {

	/** One uploaded file part. */
	static final class FilePart {
		final String fileName;
		final String contentType;
		final byte[] bytes;

		FilePart(String fileName, String contentType, byte[] bytes) {
			this.fileName = fileName;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** Text parts (and form / query fields) by name; a repeated name keeps the last value. */
	final Map<String, String> fields = new LinkedHashMap<String, String>();
	/** File parts by part name. */
	final Map<String, FilePart> files = new LinkedHashMap<String, FilePart>();

	static Form of(Map<String, String> parts) {
		Form f = new Form();
		if (parts != null) {
			for (Map.Entry<String, String> e : parts.entrySet()) {
				if (e.getKey() != null) {
					f.fields.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
				}
			}
		}
		return f;
	}

	/** The trimmed value of a text part, or "" when absent. */
	String get(String name) {
		String v = fields.get(name);
		return v == null ? "" : v.trim();
	}

	/** The first non-blank value among several accepted part names, or "". */
	String first(String... names) {
		for (String n : names) {
			String v = get(n);
			if (v.length() > 0) {
				return v;
			}
		}
		return "";
	}

	boolean has(String name) {
		return fields.containsKey(name);
	}

	// ------------------------------------------------------------------------------------------

	/** Parses a request body by its Content-Type. Never throws on malformed input. */
	static Form parse(String contentType, byte[] body, String rawQuery) {
		Form f = new Form();
		if (rawQuery != null && rawQuery.length() > 0) {
			parseUrlEncoded(rawQuery, f);
		}
		if (body == null || body.length == 0) {
			return f;
		}
		String ct = contentType == null ? "" : contentType.trim();
		String lower = ct.toLowerCase(Locale.ROOT);
		try {
			if (lower.startsWith("multipart/")) {
				String boundary = headerParams(ct).get("boundary");
				if (boundary != null && boundary.length() > 0) {
					parseMultipart(boundary, body, f);
				}
			} else if (lower.startsWith("application/json")) {
				parseJson(new String(body, StandardCharsets.UTF_8), f);
			} else {
				// application/x-www-form-urlencoded, or no declared type
				parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), f);
			}
		} catch (RuntimeException e) {
			// a malformed body leaves whatever parts were read
		}
		return f;
	}

	private static void parseUrlEncoded(String text, Form f) {
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			f.fields.put(urlDecode(k), urlDecode(v));
		}
	}

	private static String urlDecode(String s) {
		try {
			// the raw text was read as ISO-8859-1, so each byte is one char; re-decode as UTF-8
			return URLDecoder.decode(new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void parseJson(String text, Form f) {
		JsonElement root = JsonParser.parseString(text);
		if (!root.isJsonObject()) {
			return;
		}
		JsonObject o = root.getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			JsonElement v = e.getValue();
			if (v.isJsonPrimitive()) {
				f.fields.put(e.getKey(), v.getAsString());
			} else if (!v.isJsonNull()) {
				f.fields.put(e.getKey(), v.toString());
			}
		}
	}

	/**
	 * multipart/form-data: "--boundary" CRLF, headers, CRLF CRLF, content, CRLF "--boundary" ...
	 * "--boundary--". The content is cut out as raw bytes, so file parts stay binary-exact.
	 */
	private static void parseMultipart(String boundary, byte[] body, Form f) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] nextDelim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf = { '\r', '\n' };
		byte[] crlf2 = { '\r', '\n', '\r', '\n' };
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			pos += delim.length;
			if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
				return; // closing delimiter
			}
			int eol = indexOf(body, crlf, pos); // rest of the delimiter line (transport padding)
			if (eol < 0) {
				return;
			}
			int headStart = eol + 2;
			String headerText;
			int contentStart;
			if (startsWith(body, crlf, headStart)) {
				headerText = "";
				contentStart = headStart + 2;
			} else {
				int headEnd = indexOf(body, crlf2, headStart);
				if (headEnd < 0) {
					return;
				}
				headerText = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
				contentStart = headEnd + 4;
			}
			int contentEnd = indexOf(body, nextDelim, contentStart);
			if (contentEnd < 0) {
				return;
			}
			byte[] content = new byte[contentEnd - contentStart];
			System.arraycopy(body, contentStart, content, 0, content.length);
			addPart(headerText, content, f);
			pos = contentEnd + 2; // at the next "--boundary"
		}
	}

	private static void addPart(String headerText, byte[] content, Form f) {
		Map<String, String> disposition = null;
		String partType = null;
		for (String line : headerText.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
			String value = line.substring(colon + 1).trim();
			if (name.equals("content-disposition")) {
				disposition = headerParams(value);
			} else if (name.equals("content-type")) {
				partType = value;
			}
		}
		if (disposition == null || disposition.get("name") == null) {
			return;
		}
		String name = disposition.get("name");
		String fileName = disposition.get("filename");
		if (fileName != null) {
			if (fileName.length() == 0 && content.length == 0) {
				return; // an empty file input
			}
			f.files.put(name, new FilePart(fileName, partType, content));
		} else {
			Charset cs = StandardCharsets.UTF_8;
			if (partType != null) {
				String csName = headerParams(partType).get("charset");
				if (csName != null) {
					try {
						cs = Charset.forName(csName);
					} catch (RuntimeException e) {
						cs = StandardCharsets.UTF_8;
					}
				}
			}
			f.fields.put(name, new String(content, cs));
		}
	}

	/**
	 * Splits a header value like {@code form-data; name="a;b"; filename="x.jpg"} into its
	 * parameters (lower-cased keys, unquoted values); quoted ';' are kept.
	 */
	static Map<String, String> headerParams(String value) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		List<String> pieces = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"') {
				quoted = !quoted;
				cur.append(c);
			} else if (c == '\\' && quoted && i + 1 < value.length()) {
				cur.append(c).append(value.charAt(++i));
			} else if (c == ';' && !quoted) {
				pieces.add(cur.toString());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		pieces.add(cur.toString());
		for (String p : pieces) {
			int eq = p.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String k = p.substring(0, eq).trim().toLowerCase(Locale.ROOT);
			String v = p.substring(eq + 1).trim();
			if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
				v = v.substring(1, v.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
			}
			params.put(k, v);
		}
		return params;
	}

	private static boolean startsWith(byte[] data, byte[] prefix, int at) {
		if (at < 0 || at + prefix.length > data.length) {
			return false;
		}
		for (int i = 0; i < prefix.length; i++) {
			if (data[at + i] != prefix[i]) {
				return false;
			}
		}
		return true;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = Math.max(0, from); i + pattern.length <= data.length; i++) {
			if (startsWith(data, pattern, i)) {
				return i;
			}
		}
		return -1;
	}
}
