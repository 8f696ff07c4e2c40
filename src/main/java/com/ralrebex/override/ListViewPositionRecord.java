/*
 * Keeps the last saved scroll position of several PageListViews, keyed by an int id the caller
 * chooses, so a list can be put back where it was. wrapperView saves a fresh position when the
 * view has one and otherwise keeps the earlier entry, and getPosition falls back to (0, 0).
 */
package com.ralrebex.override;

import java.util.HashMap;

public class ListViewPositionRecord {

	/**
	 * 按ID记录ListView的index及top
	 */
	final HashMap<Integer, Position> map = new HashMap<Integer, Position>();

	/**
	 * 获取PageListView当前偏移
	 */
	public void wrapperView(PageListView plv, int id) {

		Position poss = plv.getPosition();
		// A position of (-1, -1) is how PageListView reports that no scroll state change happened
		// since its last read.
		if (poss.mFromTop == -1 && poss.mIndex == -1) {
			poss = getPosition(id);
		}
		map.put(id, poss);
	}

	/**
	 * 获取指定id的位置
	 * 
	 * @param id
	 *            用户输入唯一id
	 */
	public Position getPosition(int id) {
		Position poss = map.get(id);
		if (poss == null) {
			poss = new Position(0, 0);
		}
		return poss;
	}

	public void delete(int id) {
		map.remove(id);
	}

	/**
	 * 功能：记录一条listview位置数据
	 */

	public static class Position {
		public Position(int index, int top) {
			mIndex = index;
			mFromTop = top;
		}

		public int mIndex;
		public int mFromTop;
	}
}
