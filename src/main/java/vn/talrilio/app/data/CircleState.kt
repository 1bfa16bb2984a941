/*
 * Bundles a circle with its members, devices, presence and journeys into one snapshot.
 */
package vn.talrilio.app.data

data class CircleState(
    val circle: Circle,
    val members: List<Member>,
    val devices: List<Device>,
    val presence: List<Presence>,
    val journeys: List<Journey>,
    val events: List<VettedEvent> = emptyList(),
    val alerts: List<Alert> = emptyList(),
    val verify_requests: List<VerifyRequest> = emptyList(),
    val signals: List<Signal> = emptyList(),
    val proposals: List<Proposal> = emptyList(),
    val ledger: List<LedgerBlock> = emptyList(),
    val incidents: List<Incident> = emptyList(),
    val duress_alerts: List<DuressAlert> = emptyList(),
    val duress_voters: Map<String, List<String>> = emptyMap(),
    val voted: Map<String, List<String>> = emptyMap(),
    val circle_status: String = "ACTIVE",
    val ledger_head: String = "",
)
