/*
 * Holder for single-letter numeric and string fields with nested variants of the same type;
 * identity uses only e and f, and natural ordering uses only f.
 */
package com.meldalor.sdk.line.model;

import java.util.List;

public class JsCustomFactor implements Comparable<JsCustomFactor> {
    private Integer id;
    private Integer e;
    private Integer f;
    private Double v;
    private Integer p;
    private String pt;
    private Boolean isLive;
    private List<JsCustomFactor> variants;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getE() {
        return e;
    }

    public void setE(Integer e) {
        this.e = e;
    }

    public Integer getF() {
        return f;
    }

    public void setF(Integer f) {
        this.f = f;
    }

    public Double getV() {
        return v;
    }

    public void setV(Double v) {
        this.v = v;
    }

    public Integer getP() {
        return p;
    }

    public void setP(Integer p) {
        this.p = p;
    }

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    /**
     * Treats null as false, so callers always get a non-null Boolean.
     */
    public Boolean getIsLive() {
        return isLive != null && isLive;
    }

    public void setIsLive(Boolean isLive) {
        this.isLive = isLive;
    }

    public List<JsCustomFactor> getVariants() {
        return variants;
    }

    public void setVariants(List<JsCustomFactor> variants) {
        this.variants = variants;
    }

    /**
     * Compares e and f only and ignores id, v, p, pt, isLive and variants; this object's e and f
     * must be non-null, or a NullPointerException results.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JsCustomFactor that = (JsCustomFactor) o;

        return e.equals(that.e) && f.equals(that.f);
    }

    @Override
    public int hashCode() {
        int result = e.hashCode();
        return 31 * result + f.hashCode();
    }

    /**
     * Sorts ascending by f, e.g. f 3 against f 7 gives -4; both f values must be non-null.
     */
    @Override
    public int compareTo(JsCustomFactor another) {
        return f - another.f;
    }
}
