/*
 * Stores an entity's name as a string under a key in the "Save" preferences and reads it back into
 * the entity.
 */
package com.ly.cat.td.game;

import android.content.SharedPreferences;

import com.ly.cat.td.MainActivity;

public final class GameSaver {

	/**
	 * 在存档中按照指定属性写入对象的数据
	 * 
	 * @param key
	 *            指定需要写入的属性
	 * @param entity
	 *            提供写入数据的对象
	 */
	public static final void save(final String key, NamedEntity entity) {
		final SharedPreferences.Editor editor = MainActivity.getPrefs("Save")
				.edit();
		editor.putString(key, entity.getName());
		// commit() writes synchronously, so the value is stored before save returns.
		editor.commit();
		System.gc();
	}

	/**
	 * 从存档中读取指定属性，非空时交给对象
	 */
	public static final void load(final String key, NamedEntity entity) {
		final SharedPreferences pref = MainActivity.getPrefs("Save");
		String filenameData = pref.getString(key, "");
		// A missing key yields the empty default, so the entity keeps its current name.
		if (filenameData.length() > 0) {
			entity.setName(filenameData);
			System.gc();
		}
	}
}
