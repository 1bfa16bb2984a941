/*
 * Wraps one float factor k as a value type whose equality and hash follow Float.compare and
 * Float.hashCode.
 */
package vn.talrilio.app.ui.theme;

public final class Scale {
    public final float k;

    public Scale(float k) {
        this.k = k;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Scale)) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, which keeps
        // equality consistent with Float.hashCode.
        return Float.compare(this.k, ((Scale) obj).k) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(this.k);
    }

    public final String toString() {
        return "Scale(k=" + this.k + ')';
    }
}
