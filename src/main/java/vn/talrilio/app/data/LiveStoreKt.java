/*
 * Provides one shared CircleState, EMPTY, whose twelve lists and two maps are the empty singletons
 * and whose second-to-last argument is "active".
 */
package vn.talrilio.app.data;

import kotlin.collections.EmptyList;
import kotlin.collections.EmptyMap;

public abstract class LiveStoreKt {
    public static final CircleState EMPTY = new CircleState(new Circle("", "", "", "", null), EmptyList.INSTANCE, EmptyList.INSTANCE, EmptyList.INSTANCE, EmptyList.INSTANCE, EmptyList.INSTANCE, EmptyList.INSTANCE, EmptyList.INSTANCE, EmptyList.INSTANCE, EmptyList.INSTANCE, EmptyList.INSTANCE, EmptyList.INSTANCE, EmptyList.INSTANCE, EmptyMap.INSTANCE, EmptyMap.INSTANCE, "active", "");
}
