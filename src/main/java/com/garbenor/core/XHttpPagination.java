/*
 * A false result makes the endless list drop its loading row.
 */
package com.garbenor.core;

/**
 * What a paged request reports about the pages after the one it returned.
 */
public interface XHttpPagination {
	boolean hasMore();
}
