/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package com.gartenex.android.mvp.bean.request;

public class DoctorDetailRequestBean {
}
