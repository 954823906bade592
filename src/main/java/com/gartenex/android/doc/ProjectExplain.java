package com.gartenex.android.doc;

/***
 * project structure
 */
public class ProjectExplain {

}
