package vn.talrilio.app.data

/** A member's role; [wire] is the server's name for it ("protected" is a Kotlin keyword). */
enum class Role(val wire: String) {
    voter("voter"), responder("responder"), observer("observer"), protected_("protected");

    companion object {
        fun of(wire: String): Role = entries.first { it.wire == wire }
    }
}

val ROLE_VI: Map<Role, String> = mapOf(
    Role.protected_ to "Được bảo vệ", Role.voter to "Biểu quyết",
    Role.responder to "Phản hồi", Role.observer to "Chỉ theo dõi",
)
