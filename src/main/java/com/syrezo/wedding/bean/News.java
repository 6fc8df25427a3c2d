/*
 * Empty type with no fields or methods; it carries no data.
 */
package com.syrezo.wedding.bean;

public class News {

}
