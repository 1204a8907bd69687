/*
 * Declares one callback that asks its implementer to load the given page.
 */
package com.sellano.fitday.ui.adapter;

public interface Pagination {

	void loadPage(int page);
}
