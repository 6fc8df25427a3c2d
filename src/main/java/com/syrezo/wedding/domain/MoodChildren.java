/*
 * An empty class with nothing beyond the implicit default constructor.
 */
package com.syrezo.wedding.domain;

public class MoodChildren {

}
