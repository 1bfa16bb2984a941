/*
 * Captures seven permission and service flags as a snapshot, and getRunning derives a single
 * running state from two of them. The constructor takes the flags in the order enabled,
 * notifications, phoneState, contacts, screening, usage, postNotifications. That order differs
 * from the field declarations but matches equals, hashCode and toString, so callers passing
 * booleans by position must follow the constructor. Instances are compared by value across all
 * seven flags.
 */
package vn.talrilio.app.ui.protect;

public final class SenseStatus {
    public final boolean screening;
    public final boolean contacts;
    public final boolean enabled;
    public final boolean notifications;
    public final boolean phoneState;
    public final boolean postNotifications;
    public final boolean usage;

    public SenseStatus(boolean enabled, boolean notifications, boolean phoneState, boolean contacts, boolean screening, boolean usage, boolean postNotifications) {
        this.enabled = enabled;
        this.notifications = notifications;
        this.phoneState = phoneState;
        this.contacts = contacts;
        this.screening = screening;
        this.usage = usage;
        this.postNotifications = postNotifications;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SenseStatus)) {
            return false;
        }
        SenseStatus senseStatus = (SenseStatus) obj;
        // All seven flags take part, so two snapshots that differ only in usage are unequal even
        // though getRunning returns the same for both.
        return this.enabled == senseStatus.enabled && this.notifications == senseStatus.notifications && this.phoneState == senseStatus.phoneState && this.contacts == senseStatus.contacts && this.screening == senseStatus.screening && this.usage == senseStatus.usage && this.postNotifications == senseStatus.postNotifications;
    }

    // Running means the service is enabled and notification access is granted.
    public final boolean getRunning() {
        // The other five flags are ignored: enabled true and notifications true give true even
        // when every other flag is false.
        return this.enabled && this.notifications;
    }

    public final int hashCode() {
        int partial = Boolean.hashCode(this.enabled);
        for (boolean b : new boolean[]{this.notifications, this.phoneState, this.contacts, this.screening, this.usage}) partial = (partial * 31 + Boolean.hashCode(b));
        partial *= 31;
        // postNotifications is added last without a multiply, which closes the fold that begins
        // with enabled's hash times 31.
        return Boolean.hashCode(this.postNotifications) + partial;
    }

    public final String toString() {
        return "SenseStatus(enabled=" + this.enabled + ", notifications=" + this.notifications + ", phoneState=" + this.phoneState + ", contacts=" + this.contacts + ", screening=" + this.screening + ", usage=" + this.usage + ", postNotifications=" + this.postNotifications + ')';
    }
}
