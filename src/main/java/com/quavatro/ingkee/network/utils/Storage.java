package com.quavatro.ingkee.network.utils;

public interface Storage {
	/**
	 * Return the value for a given key.
	 */
	public abstract String get(String key);

	/**
	 * Return true if a given key exists.
	 */
	public abstract boolean contains(String key);

	/**
	 * Put a key/value pair.
	 */
	public abstract boolean put(String key, String value);

	/**
	 * Delete a key/value pair.
	 */
	public abstract boolean delete(String key);

	/**
	 * Clear all key/value pairs.
	 */
	public abstract boolean deleteAll();

	/**
	 * Get the count of values saved.
	 */
	public abstract long count();

}
