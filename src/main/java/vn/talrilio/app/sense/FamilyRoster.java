/*
 * Holds a circle's display names and a set of phone keys, and answers whether a raw number matches
 * one of them by turning it into a key with AppKt.phoneKey before the lookup.
 */
package vn.talrilio.app.sense;

import java.util.List;
import java.util.Set;

import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;

import vn.talrilio.app.ui.AppKt;

/**
 * The names and phone numbers of a family circle.
 */
public final class FamilyRoster {
	public final List<String> names;
	public final Set<String> phones;

	/**
	 * @param names display names
	 * @param phones each as `AppKt.phoneKey`
	 */
	public FamilyRoster(List<String> names, Set<String> phones) {
		this.names = names;
		this.phones = phones;
	}

	/**
	 * Shared instance with no names and no phones, so knowsPhone always returns false on it.
	 */
	public static final FamilyRoster EMPTY = new FamilyRoster(EmptyList.INSTANCE, EmptySet.INSTANCE);

	/** Whether [number] belongs to someone in the circle. */
	public boolean knowsPhone(String number) {
		// When phoneKey returns null the method answers false without touching the set; otherwise
		// a match needs phones to hold keys in the form phoneKey produces.
		final String key = AppKt.phoneKey(number);
		return key != null && phones.contains(key);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FamilyRoster)) {
			return false;
		}
		FamilyRoster other = (FamilyRoster) o;
		return names.equals(other.names) && phones.equals(other.phones);
	}

	@Override
	public int hashCode() {
		return names.hashCode() * 31 + phones.hashCode();
	}

	@Override
	public String toString() {
		return "FamilyRoster(names=" + names + ", phones=" + phones + ")";
	}
}
