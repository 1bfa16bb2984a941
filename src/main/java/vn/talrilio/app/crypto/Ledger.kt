/*
 * Canonical JSON and the hash-chain check of the family ledger. Each entry's hash is the lowercase
 * hex SHA-256 of canonicalJson of the entry without "hash"; seq 1 chains to the pinned genesis.
 */
package vn.talrilio.app.crypto

import java.security.MessageDigest
import vn.talrilio.app.data.LedgerEntry

/** JSON string literal; escapes only '"', '\\' and control characters ('/' and non-ASCII as is). */
fun jsonString(s: String): String = buildString {
    append('"')
    for (c in s) when (c) {
        '"' -> append("\\\"")
        '\\' -> append("\\\\")
        '\b' -> append("\\b")
        '\u000C' -> append("\\f")
        '\n' -> append("\\n")
        '\r' -> append("\\r")
        '\t' -> append("\\t")
        else -> if (c < ' ') append("\\u%04x".format(c.code)) else append(c)
    }
    append('"')
}

/** JSON with object keys sorted at every level and no spaces. */
fun canonicalJson(v: Any?): String = when (v) {
    null -> "null"
    is Map<*, *> -> v.entries.map { it.key as String to it.value }.sortedBy { it.first }
        .joinToString(",", "{", "}") { jsonString(it.first) + ":" + canonicalJson(it.second) }
    is Collection<*> -> v.joinToString(",", "[", "]") { canonicalJson(it) }
    is String -> jsonString(v)
    else -> v.toString()
}

/** null when the chain from [genesis] holds, else a Vietnamese text naming the first bad entry "#<seq>". */
fun verifyLedgerChain(genesis: String, entries: List<LedgerEntry>): String? {
    var prev = genesis
    entries.forEachIndexed { i, e ->
        if (e.seq != i + 1) return "Sổ cái bị đứt đoạn tại mục #${e.seq}"
        if (e.prev_hash != prev) return "Mục #${e.seq} không nối với mục trước (mã băm trước không khớp)"
        val body = mapOf(
            "seq" to e.seq, "circle_id" to e.circle_id, "prev_hash" to e.prev_hash,
            "entry_type" to e.entry_type, "payload" to e.payload, "created_at" to e.created_at,
        )
        val hash = MessageDigest.getInstance("SHA-256").digest(canonicalJson(body).toByteArray())
            .joinToString("") { "%02x".format(it) }
        if (hash != e.hash) return "Mục #${e.seq} đã bị sửa (mã băm không khớp nội dung)"
        prev = e.hash
    }
    return null
}
