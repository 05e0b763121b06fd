/*
 * Keeps HTTP client cookies both in a map and in a private preferences file, so they can be used
 * again after the process restarts. The constructor reloads every stored cookie, then drops
 * expired ones; each add, removal and clear writes through to the preferences with commit. Entries
 * are keyed by name plus domain, and each value is a JSON object made by Encode and read back by
 * Decode.
 */
package hram.recipe.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cookie store kept in SharedPreferences, so a login survives a restart of the app. Each cookie
 * is one preference "cookie_<name><domain>" holding a small JSON object.
 */
public class PersistentCookieStore implements CookieStore {

	private static final String COOKIE_PREFS = "CookiePrefsFile";
	private static final String COOKIE_NAME_PREFIX = "cookie_";

	/**
	 * Attributes the server set explicitly; cookie matching looks at them (a cookie without the
	 * domain attribute only matches its exact host), so they are kept too.
	 */
	private static final String[] ATTRIBUTES = {
		ClientCookie.VERSION_ATTR, ClientCookie.PATH_ATTR, ClientCookie.DOMAIN_ATTR,
		ClientCookie.MAX_AGE_ATTR, ClientCookie.SECURE_ATTR, ClientCookie.EXPIRES_ATTR
	};

	private final SharedPreferences cookiePrefs;
	/**
	 * Same keys as the preference file, except entries Decode could not read.
	 */
	private final Map<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();

	public PersistentCookieStore(Context context) {
		cookiePrefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);

		// load the cookies kept earlier
		for (Map.Entry<String, ?> entry : cookiePrefs.getAll().entrySet()) {
			// Other keys and non-string values in the file are skipped.
			if (!entry.getKey().startsWith(COOKIE_NAME_PREFIX) || !(entry.getValue() instanceof String)) continue;
			Cookie cookie = Decode((String) entry.getValue());
			if (cookie != null) {
				cookies.put(entry.getKey(), cookie);
			}
		}

		clearExpired(new Date());
	}

	@Override
	public synchronized void addCookie(Cookie cookie) {
		if (cookie == null) return;
		// Path is not part of the key: for name sid and no domain the key is cookie_sid, and a
		// later cookie with that name and domain replaces the earlier one whatever its path.
		String key = Key(cookie);

		// an expired cookie removes the one kept under its name
		if (cookie.isExpired(new Date())) {
			cookies.remove(key);
			cookiePrefs.edit().remove(key).commit();
			return;
		}

		cookies.put(key, cookie);
		String value = Encode(cookie);
		// When encoding fails the cookie is kept in memory only and is gone after the next start.
		if (value != null) {
			cookiePrefs.edit().putString(key, value).commit();
		}
	}

	@Override
	public synchronized List<Cookie> getCookies() {
		// A copy, so the caller's list does not change when cookies are added later.
		return new ArrayList<Cookie>(cookies.values());
	}

	@Override
	public synchronized boolean clearExpired(Date date) {
		boolean cleared = false;
		// One editor collects all removals and is committed once, only when something expired.
		SharedPreferences.Editor editor = cookiePrefs.edit();
		Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Cookie> entry = it.next();
			if (entry.getValue().isExpired(date)) {
				it.remove();
				editor.remove(entry.getKey());
				cleared = true;
			}
		}
		if (cleared) {
			editor.commit();
		}
		return cleared;
	}

	@Override
	public synchronized void clear() {
		SharedPreferences.Editor editor = cookiePrefs.edit();
		// Only keys held in memory are removed from the preferences.
		for (String key : cookies.keySet()) {
			editor.remove(key);
		}
		editor.commit();
		cookies.clear();
	}

	private static String Key(Cookie cookie) {
		return COOKIE_NAME_PREFIX + cookie.getName() + (cookie.getDomain() == null ? "" : cookie.getDomain());
	}

	private static String Encode(Cookie cookie) {
		try {
			JSONObject o = new JSONObject();
			o.put("name", cookie.getName());
			o.put("value", cookie.getValue() == null ? "" : cookie.getValue());
			if (cookie.getDomain() != null) o.put("domain", cookie.getDomain());
			if (cookie.getPath() != null) o.put("path", cookie.getPath());
			// The expiry is stored as milliseconds since the epoch; a cookie without one is
			// written without the field.
			if (cookie.getExpiryDate() != null) o.put("expiry", cookie.getExpiryDate().getTime());
			o.put("version", cookie.getVersion());
			o.put("secure", cookie.isSecure());
			// Only attributes listed in ATTRIBUTES and present on the cookie are copied, with a
			// null value stored as an empty string.
			if (cookie instanceof ClientCookie) {
				ClientCookie cc = (ClientCookie) cookie;
				JSONObject attrs = new JSONObject();
				for (String name : ATTRIBUTES) {
					if (cc.containsAttribute(name)) {
						String v = cc.getAttribute(name);
						attrs.put(name, v == null ? "" : v);
					}
				}
				o.put("attrs", attrs);
			}
			return o.toString();
		}
		catch (JSONException e) {
			return null;
		}
	}

	private static Cookie Decode(String text) {
		try {
			JSONObject o = new JSONObject(text);
			// A missing name throws JSONException and the entry is dropped; a missing value
			// becomes the empty string.
			BasicClientCookie cookie = new BasicClientCookie(o.getString("name"), o.optString("value", ""));
			if (o.has("domain")) cookie.setDomain(o.getString("domain"));
			if (o.has("path")) cookie.setPath(o.getString("path"));
			// Without this field the restored cookie has no expiry date, which isExpired treats as
			// never expiring, so clearExpired keeps it.
			if (o.has("expiry")) cookie.setExpiryDate(new Date(o.getLong("expiry")));
			// Version 0 and secure false are the defaults when the fields are absent.
			cookie.setVersion(o.optInt("version", 0));
			cookie.setSecure(o.optBoolean("secure", false));
			JSONObject attrs = o.optJSONObject("attrs");
			if (attrs != null) {
				Iterator<String> names = attrs.keys();
				while (names.hasNext()) {
					String name = names.next();
					cookie.setAttribute(name, attrs.getString(name));
				}
			}
			return cookie;
		}
		catch (JSONException e) {
			return null;
		}
	}
}
