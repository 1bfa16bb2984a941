/*
 * Immutable value record of one member's presence: id, PresenceStatus and updated_at, equal when
 * all three match.
 */
package vn.talrilio.app.data;


public final class Presence {
  public final String member_id;
  public final PresenceStatus status;
  public final String updated_at;

  public Presence(String member_id, PresenceStatus status, String updated_at) {
    // getClass throws NullPointerException on a null status, so no Presence ever holds a null
    // status.
    status.getClass();
    this.member_id = member_id;
    this.status = status;
    this.updated_at = updated_at;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this != obj) {
      if (obj instanceof Presence) {
        Presence presence = (Presence) obj;
        // member_id and updated_at are not null-checked here, so both must be non-null; enum
        // statuses compare by identity.
        if (this.member_id.equals(presence.member_id) && this.status == presence.status && this.updated_at.equals(presence.updated_at)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Hashes a, b, c combine as (a*31 + b)*31 + c, in the same field order equals uses.
    int hash = ((this.member_id.hashCode() * 31) + this.status.hashCode()) * 31;
    return this.updated_at.hashCode() + hash;
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder("Presence(member_id=");
    sb.append(this.member_id);
    sb.append(", status=");
    sb.append(this.status);
    sb.append(", updated_at=");
    return sb.append(this.updated_at).append(")").toString();
  }
}
