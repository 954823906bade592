package com.gartenex.android.doc;

/**
 * Table struct notes
 */
public class OrmLiteTable {

}
