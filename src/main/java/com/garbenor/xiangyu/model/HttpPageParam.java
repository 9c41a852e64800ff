/*
 * Paging state from a server reply: whether more data exists and a marker for the last item. It is
 * filled by JsonParseUtils.parse and exposed through XHttpPagination.
 */
package com.garbenor.xiangyu.model;

import com.garbenor.core.XHttpPagination;
import com.garbenor.utils.JsonParseUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPageParam implements XHttpPagination,Serializable {

	private static final long serialVersionUID = 1L;
	
	private boolean hasmore;
	private String last;
	
	public HttpPageParam(JSONObject jo) throws JSONException{
		JsonParseUtils.parse(jo, this);
	}

	/**
	 * Always returns 0. This class holds no counts, so paging with it depends only on hasMore and
	 * getLast.
	 */
	public int getTotalCount() {
		return 0;
	}

	public int getCurrentCount() {
		return 0;
	}

	@Override
	public boolean hasMore() {
		return hasmore;
	}

	public String getLast() {
		return last;
	}

}
