/*
 * Shared paging constant: a page size of 10, kept as a String.
 */
package com.syrezo.wedding.interf;

/**
 * 
 * 分页类型
 */
public class Pagination {
	public static final String PAGE_SIZE="10";
}
