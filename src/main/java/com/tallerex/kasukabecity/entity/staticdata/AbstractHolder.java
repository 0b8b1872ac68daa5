/*
 * AbstractHolder is the base for static-data holders. Each one reads a named JSON table once from
 * internal assets and keeps its rows by their public int id. load parses the array stored under
 * the table's own name and optionally filters rows through custom. It then fills HolderMap, which
 * keeps file order and an unboxed id index in step. The find methods answer from that map, so load
 * must run first or they see nothing.
 */
package com.tallerex.kasukabecity.entity.staticdata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.tallerex.kasukabecity.framework.Logger;
import com.tallerex.kasukabecity.logic.ZlibUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

public abstract class AbstractHolder<T> {

	private final String fileName;
	private final Class<T> clazz;
	/**
	 * Set only after a fully successful load, so a failed load is retried on the next call.
	 */
	private boolean isLoaded = false;

	protected final HolderMap map = new HolderMap(1000);

	public AbstractHolder(String name, Class<T> clazz) {
		super();
		this.fileName = name;
		this.clazz = clazz;
	}

	/** static data を全件読み出す */
	public void load() throws IOException {
		load(true);
	}

	/**
	 * Once loaded, later calls return at once, whatever validate is, so the first call decides
	 * whether rows were filtered.
	 */
	public void load(boolean validate) throws IOException {
		if (isLoaded) { return; }
		try {
			// Clearing first drops any rows left from an earlier attempt that failed partway.
			map.clear();
			FileHandle handle = Gdx.files.internal("staticdata/" + fileName + ".json");
			String json = null;
			if (handle.exists()) {
				json = handle.readString("UTF-8");
			} else {
				// to support gz file only when json not exist
				handle = Gdx.files.internal("staticdata/" + fileName + ".gzjson");
				if (handle.exists()) {
					byte[] data = handle.readBytes();
					// The .gzjson bytes go through ZlibUtils.gzipToBytes before they are decoded
					// as UTF-8.
					data = ZlibUtils.gzipToBytes(data);
					json = new String(data, "UTF-8");
				} else {
					// all file not found
					Logger.debug("file not found :" + handle.name());
					// This is caught by the final catch below and reaches the caller as an
					// IOException.
					throw new RuntimeException();
				}
			}
			Logger.debug("static data loading ... " + handle.name());
			ObjectMapper mapper = new ObjectMapper();
			JsonNode tree = mapper.readTree(json);

			// The root must hold an array under the holder's name, e.g. AiHolder reads
			// {"ai":[...]}.
			List<T> list = mapper.convertValue(tree.get(fileName), mapper.getTypeFactory().constructCollectionType(java.util.List.class, clazz));

			// getField only finds public fields, so every row class needs a public int id.
			// Otherwise NoSuchFieldException ends up as an IOException.
			Field field = clazz.getField("id");

			for (T t : list) {
				if (validate) {
					if (custom(t)) {
						int id = field.getInt(t);
						// If two rows share an id, the later one replaces the value while the key
						// keeps its first position.
						map.put(id, t);
					} else {
						Logger.debug("skip:" + t);
					}
				} else {
					int id = field.getInt(t);
					map.put(id, t);
				}

			}

			// The count is of parsed rows, including any that custom skipped.
			Logger.debug("  done / rows count=" + list.size());
			isLoaded = true;
		} catch (SecurityException e) {
			Logger.debug(e.getMessage(), e);
			throw new IOException(e);
		} catch (NoSuchFieldException e) {
			Logger.debug(e.getMessage(), e);
			throw new IOException(e);
		} catch (IllegalArgumentException e) {
			Logger.debug(e.getMessage(), e);
			throw new IOException(e);
		} catch (IOException e) {
			Logger.debug(e.getMessage(), e);
			throw new IOException(e);
		} catch (Exception e) {
			Logger.debug(e.getMessage(), e);
			throw new IOException(e);
		}
	}

	/**
	 * Keeps an IntMap mirror of the ordered map so findById can look up by primitive int. Only put
	 * and clear update the mirror, so rows go in and out through those.
	 */
	protected class HolderMap extends OrderedMap<Integer, T> {

		protected final IntMap<T> idMap = new IntMap<T>(1000);

		public HolderMap(int capacity) {
			super(capacity);
		}

		@Override
		public T put(Integer key, T value) {
			idMap.put(key, value);
			return super.put(key, value);
		}

		@Override
		public void clear() {
			idMap.clear();
			super.clear();
		}

		public T findById(int id) {
			return idMap.get(id);
		}
	}

	/**
	 * Returns a new sorted copy each call. Sorting uses natural order, so T must be Comparable;
	 * every row class shown here orders by id.
	 */
	public Array<T> findAll() {
		Array<T> replicates = new Array<T>(1000);
		replicates.addAll(this.map.values().toArray());

		replicates.sort();
		return replicates;
	}

	public T findById(int id) {
		return this.map.findById(id);
	}

	/**
	 * Hook for subclasses to reject rows during a validated load; returning false skips the row.
	 */
	protected boolean custom(T t) {
		return true;
	}

}
