/*
 * Orders members so that those whose presence name is "online" rank 0 and come before everyone
 * else, who rank 1.
 */
package vn.talrilio.app.ui

import vn.talrilio.app.data.Member

/** Xếp thành viên đang online lên trước. */
class FirstResponderComparator(private val ctx: AppCtx) : Comparator<Member> {
    override fun compare(a: Member, b: Member): Int {
        val aRank = if (ctx.store.presence(a.id).name == "online") 0 else 1
        val bRank = if (ctx.store.presence(b.id).name == "online") 0 else 1
        // Returns 0 when both members are online or both are not.
        return aRank.compareTo(bRank)
    }
}
