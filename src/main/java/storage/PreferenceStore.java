/*
 * Wraps one private SharedPreferences file in a singleton with typed getters and setters, each
 * setter committing at once. readObject and writeObject keep any object that Java serialization
 * accepts as Base64 text of its serialized bytes under a string key. The listener interface lets
 * callers watch the same file for changes.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.yr.gamesdk.utils.ContextUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PreferenceStore {

	public final static String prefsName = "YOURUI_GAME";

	public static PreferenceStore instance;
	private SharedPreferences prefs;

	private PreferenceStore() {
		prefs = ContextUtil.getApplicationContext().getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
	}

	public static PreferenceStore getInstance() {
		if (instance == null) {
			synchronized (PreferenceStore.class) {
				if (instance == null) {
					instance = new PreferenceStore();
				}
			}
		}
		return instance;
	}

	public void putInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public int getInt(String key, int dfValue) {
		return prefs.getInt(key, dfValue);
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getString(String key, String dfValue) {
		return prefs.getString(key, dfValue);
	}

	public void putLong(String key, long value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public long getLong(String key, long dfValue) {
		return prefs.getLong(key, dfValue);
	}

	/**
	 * Extends the platform listener and adds nothing, giving register and unregister their own
	 * parameter type.
	 */
	public interface PreferenceChangeListener extends
			SharedPreferences.OnSharedPreferenceChangeListener {

	}

	public Object readObject(String key) {
		Object object = null;
		try {
			// A missing key, bad Base64 or a stream that fails to deserialize all end in the
			// catch, which prints the stack trace and returns null.
			byte[] base64 = Base64.decode(getInstance().getString(key, ""), Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			ObjectInputStream ois = new ObjectInputStream(bais);
			object = ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	public void writeObject(String key, Object object) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			// Base64.DEFAULT may insert line breaks into long output; decoding with the same flag
			// accepts them, so write and read round-trip.
			String saveString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			getInstance().putString(key, saveString);
		} catch (IOException e) {
			// If serialization fails, e.g. for an object that is not Serializable, nothing is
			// written and the old value under the key stays.
			e.printStackTrace();
		}
	}



	public void registerListener(PreferenceChangeListener listener) {
		prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	public void unregisterListener(PreferenceChangeListener listener) {
		prefs.unregisterOnSharedPreferenceChangeListener(listener);
	}
}
