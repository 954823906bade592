package com.gartenex.android.doc;

/**
 * between screens logic
 */
public class PageLogic {
}
