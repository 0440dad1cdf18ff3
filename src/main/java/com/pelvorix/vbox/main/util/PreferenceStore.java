/*
 * Wraps one private SharedPreferences file, opened by name in the constructor, behind untyped put
 * and get calls. A single Editor is created once and reused by every write, and each write is
 * committed at once. Reads pick the typed getter from the runtime type of the default value.
 */
package com.pelvorix.vbox.main.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceStore{

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * Every later write goes through the editor created here, so edits from all methods share one
	 * Editor.
	 */
	public PreferenceStore(Context context, String name) {
		this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		this.editor = prefs.edit();
	}
	
	/**
	 * Dispatches on the runtime type of value, and any other type is stored as its toString()
	 * text. A null value reaches that last branch and throws NullPointerException.
	 */
	public void putValue(String key, Object value){
		if (value instanceof String) {
			editor.putString(key, (String)value);
		}else if (value instanceof Integer) {
			editor.putInt(key, (Integer)value);
		}else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean)value);
		}else if (value instanceof Float) {
			editor.putFloat(key, (Float)value);
		}else if (value instanceof Long) {
			editor.putLong(key, (Long)value);
		}else {
			editor.putString(key, value.toString());
		}
		editor.commit();
	}
	
	/**
	 * The default's type chooses the getter, so the caller must pass a default of the stored type.
	 * A null default or one of another type falls through to getString with a null default.
	 */
	public Object getValue(String key, Object defValue){
		if (defValue instanceof String) {
			return prefs.getString(key, (String)defValue);
		}else if (defValue instanceof Integer) {
			return prefs.getInt(key, (Integer)defValue);
		}else if (defValue instanceof Boolean) {
			return prefs.getBoolean(key, (Boolean)defValue);
		}else if (defValue instanceof Float) {
			return prefs.getFloat(key, (Float)defValue);
		}else if (defValue instanceof Long) {
			return prefs.getLong(key, (Long)defValue);
		}else {
			return prefs.getString(key, null);
		}
	}

	public void remove(String key) {
		editor.remove(key);
		editor.commit();
	}
	
	public void clear() {
		editor.clear();
		editor.commit();
	}
	
	public Boolean contains(String key) {
		return prefs.contains(key);
	}

	public Map<String, ?> getAll() {
		return prefs.getAll();	}

}
