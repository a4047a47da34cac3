/*
 * Reads a binary item table from an asset into the static ITEMS array, one record per item with
 * id, type, value, flag, cost and two per-level byte arrays.
 */
package com.ly.cat.td.game;

import com.ly.cat.td.util.AssetLoader;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 道具表
 */
public final class ItemDataTable {
	public static ItemDataTable[] ITEMS = null;

	public int id;
	public byte type;
	public short value;
	private byte flag;
	public byte cost;
	/** 下面两个数组的长度 */
	public byte count;
	public byte[] levels;
	public byte[] amounts;

	/**
	 * @param filename 二进制文件路径
	 */
	public static void load(final String filename) {
		DataInputStream in = null;
		// Cleared first, so after a read error ITEMS is null or a partly filled array whose unread
		// slots are null.
		ITEMS = null;
		try {
			in = AssetLoader.open(filename);
			// The header is a big-endian record count, as DataInputStream reads all multi-byte
			// values big-endian.
			final int total = in.readInt();
			ITEMS = new ItemDataTable[total];
			for (int i = 0; i < total; i++) {
				final ItemDataTable object = new ItemDataTable();
				object.id = in.readInt();
				object.type = in.readByte();
				object.value = in.readShort();
				object.flag = in.readByte();
				object.cost = in.readByte();
				object.count = in.readByte();
				object.levels = new byte[object.count];
				object.amounts = new byte[object.count];
				// All levels are read before all amounts, so the file stores them as two runs of
				// count bytes rather than as interleaved pairs.
				for (int j = 0; j < object.count; j++) {
					object.levels[j] = in.readByte();
				}
				for (int j = 0; j < object.count; j++) {
					object.amounts[j] = in.readByte();
				}
				ITEMS[i] = object;
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 私有构造
	 */
	private ItemDataTable() {
	}
}
