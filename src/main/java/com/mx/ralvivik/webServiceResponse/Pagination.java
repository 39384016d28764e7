/*
 * Maps the response's pagination object onto one primitive flag. It is false until set, so an
 * unset value reads as "no further page".
 */
package com.mx.ralvivik.webServiceResponse;

/**
 * The "pagination" object of a paged list response; has_next_page tells whether a further page
 * can be asked for.
 */
public class Pagination {
	private boolean has_next_page;

	public boolean isHas_next_page() {
		return has_next_page;
	}
	public void setHas_next_page(boolean has_next_page) {
		this.has_next_page = has_next_page;
	}
}
