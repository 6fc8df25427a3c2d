/*
 * An empty class: instances carry no state and define no behaviour.
 */
package com.syrezo.wedding.bean;

public class VersionInfo {

}
