/*
 * Marks SectionAdapter as Serializable and fixes its serialVersionUID, adding no behaviour of its
 * own.
 */
package com.garbenor.xiangyu.adapter;

import com.garbenor.adapter.SectionAdapter;

import java.io.Serializable;

public class MySectionAdapter extends SectionAdapter implements Serializable{

	private static final long serialVersionUID = 1L;
	
	
}
