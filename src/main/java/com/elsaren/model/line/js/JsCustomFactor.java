/*
 * Custom factor record keyed by event id e and factor id f, with optional nested variants of the
 * same type. Equality and hashing look only at e and f, while ordering looks only at f.
 */
package com.elsaren.model.line.js;

import java.util.List;

public class JsCustomFactor implements Comparable<JsCustomFactor>{

    private Integer id;
    // event id
    private Integer e;
    // factor id
    private Integer f;
    // value
    private Double v;
    // param
    private Integer p;
    private String pt;
    private Boolean isLive;
    private List<JsCustomFactor> variants;

    public Integer getId() {
        return id;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public Integer getE() {
        return e;
    }

    public void setE(final Integer e) {
        this.e = e;
    }

    public Integer getF() {
        return f;
    }

    public void setF(final Integer f) {
        this.f = f;
    }

    public void setP(final Integer p) {
        this.p = p;
    }

    public Double getV() {
        return v;
    }

    public void setV(final Double v) {
        this.v = v;
    }

    public Integer getP() {
        return p;
    }

    public String getPt() {
        return pt;
    }

    public void setPt(final String pt) {
        this.pt = pt;
    }

    public Boolean getIsLive() {
        // A null flag reads as false, so this getter never returns null.
        return isLive != null && isLive;
    }

    public void setIsLive(final Boolean isLive) {
        this.isLive = isLive;
    }

    public List<JsCustomFactor> getVariants() {
        return variants;
    }

    public void setVariants(final List<JsCustomFactor> variants) {
        this.variants = variants;
    }

    @Override
    public boolean equals(final Object o) {
        boolean equal = false;
        if (this == o) {
            equal = true;
        } else if (o != null && getClass() == o.getClass()) {

            JsCustomFactor that = (JsCustomFactor) o;

            // Only e and f are compared, so id, v, p and variants are ignored. Both e and f must
            // be non-null here and in hashCode, because they are dereferenced directly.
            if (e.equals(that.e)) {
                equal = f.equals(that.f);
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        int result = e.hashCode();
        return 31 * result + f.hashCode();
    }

    @Override
    public int compareTo(final JsCustomFactor another) {
        // Sorts ascending by factor id: f 10 compared with f 3 gives 7, so this factor comes after
        // the other. The event id is not consulted, so this can return 0 for factors that equals
        // treats as different.
        return this.f - another.getF();
    }
}
