/*
 * Flat holder of fifteen public String fields, each with a same-named getter and setter, so direct
 * field access and the accessors reach the same storage. There is no constructor, logic or
 * validation, and every field is null until set. The accessors come before the field declarations,
 * which Java allows because members may appear in any order.
 */
package com.gartenex.android.mvp.bean.response;

public class JDTPrescriptionBean {

    public String get治法描述() {
        return 治法描述;
    }

    public void set治法描述(String 治法描述) {
        this.治法描述 = 治法描述;
    }

    public String get病机描述() {
        return 病机描述;
    }

    public void set病机描述(String 病机描述) {
        this.病机描述 = 病机描述;
    }

    public String get主治() {
        return 主治;
    }

    public void set主治(String 主治) {
        this.主治 = 主治;
    }

    public String get中成药() {
        return 中成药;
    }

    public void set中成药(String 中成药) {
        this.中成药 = 中成药;
    }

    public String get证型() {
        return 证型;
    }

    public void set证型(String 证型) {
        this.证型 = 证型;
    }

    public String get方剂() {
        return 方剂;
    }

    public void set方剂(String 方剂) {
        this.方剂 = 方剂;
    }

    public String get辨证论治() {
        return 辨证论治;
    }

    public void set辨证论治(String 辨证论治) {
        this.辨证论治 = 辨证论治;
    }

    public String get分期() {
        return 分期;
    }

    public void set分期(String 分期) {
        this.分期 = 分期;
    }

    public String get出处() {
        return 出处;
    }

    public void set出处(String 出处) {
        this.出处 = 出处;
    }

    public String get加减描述() {
        return 加减描述;
    }

    public void set加减描述(String 加减描述) {
        this.加减描述 = 加减描述;
    }

    public String get证型细分() {
        return 证型细分;
    }

    public void set证型细分(String 证型细分) {
        this.证型细分 = 证型细分;
    }

    public String get现代剂量() {
        return 现代剂量;
    }

    public void set现代剂量(String 现代剂量) {
        this.现代剂量 = 现代剂量;
    }

    public String get分型() {
        return 分型;
    }

    public void set分型(String 分型) {
        this.分型 = 分型;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String get伤寒论类别() {
        return 伤寒论类别;
    }

    public void set伤寒论类别(String 伤寒论类别) {
        this.伤寒论类别 = 伤寒论类别;
    }

    /**
     * Because the fields are public, code can bypass the accessors; this id is a String, while
     * AgendaResponseBean and PrescriptionResponseBean use int ids.
     */
    public String id;
    public String 伤寒论类别;
    public String 分型;
    public String 分期;
    public String 出处;
    public String 加减描述;
    public String 病机描述;
    public String 主治;
    public String 治法描述;
    public String 中成药;
    public String 证型;
    public String 证型细分;
    public String 现代剂量;
    public String 辨证论治;
    public String 方剂;
}
