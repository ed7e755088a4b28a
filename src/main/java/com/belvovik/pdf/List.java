/*
 * Keeps PDF fragments as strings and renders them joined in insertion order; clear empties the
 * list.
 */
package com.belvovik.pdf;

import java.util.ArrayList;

public abstract class List extends Base {

	protected ArrayList<String> mList;
	
	public List() {
		
		mList = new ArrayList<String>();
	}

	/**
	 * Joins entries with no separator, so each must carry its own spacing; an empty list renders
	 * as an empty string.
	 */
	protected String renderList() {
		
		StringBuilder sb = new StringBuilder();
		
		for (int x = 0; x < mList.size(); x++)
			sb.append(mList.get(x).toString());
		
		return sb.toString();
	}
	
	@Override
	public void clear() {
		mList.clear();
	}
	
}
