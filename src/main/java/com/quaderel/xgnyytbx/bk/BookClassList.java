/*
 * Groups books under a name and sorts groups by name length, longest first.
 */
package com.quaderel.xgnyytbx.bk;

import java.util.ArrayList;

public class BookClassList implements Comparable<BookClassList>{
	private String name;
	private ArrayList<Book> bookClasses;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Book> getBookClasses() {
		return bookClasses;
	}

	public void setBookClasses(ArrayList<Book> bookClasses) {
		this.bookClasses = bookClasses;
	}

	/**
	 * Only lengths are compared: "abc" against "a" gives 1 - 3 = -2, so "abc" sorts first; equal
	 * lengths give 0.
	 */
	@Override
	public int compareTo(BookClassList another) {
		return another.getName().length()-this.name.length();
	}
}
