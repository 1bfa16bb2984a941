/*
 * Immutable value holding a notification's tag, title, body and urgency, with equality, hashing
 * and text form taken over all four fields, so two items built from the same push compare equal.
 */
package vn.talrilio.app.sync;

import androidx.compose.animation.Scale$$ExternalSyntheticOutline0;

public final class Notifier$Item {
    public final String body;
    public final String tag;
    public final String title;
    public final boolean urgent;

    /**
     * tag, title and body must be non-null, since equals and hashCode call methods on them
     * directly.
     */
    public Notifier$Item(String tag, String title, String body, boolean urgent) {
        this.tag = tag;
        this.title = title;
        this.body = body;
        this.urgent = urgent;
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Notifier$Item)) {
            return false;
        }
        Notifier$Item item = (Notifier$Item) o;
        // Only another Notifier$Item can match, and because the class is final the instanceof test
        // cannot admit a subclass.
        return this.tag.equals(item.tag) && this.title.equals(item.title) && this.body.equals(item.body) && this.urgent == item.urgent;
    }

    public final int hashCode() {
        return Boolean.hashCode(this.urgent) + Scale$$ExternalSyntheticOutline0.m(Scale$$ExternalSyntheticOutline0.m(this.tag.hashCode() * 31, 31, this.title), 31, this.body);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Item(tag=");
        sb.append(this.tag);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", body=");
        sb.append(this.body);
        sb.append(", urgent=");
        sb.append(this.urgent);
        sb.append(")");
        return sb.toString();
    }
}
