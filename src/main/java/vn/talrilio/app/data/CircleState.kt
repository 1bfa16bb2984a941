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
    val events: List<RiskEvent> = emptyList(),
    val alerts: List<Alert> = emptyList(),
    val verify_requests: List<VerifyRequest> = emptyList(),
    val signals: List<TrustSignal> = emptyList(),
    val proposals: List<Proposal> = emptyList(),
    val ledger: List<LedgerEntry> = emptyList(),
    val incidents: List<Incident> = emptyList(),
    val duress_alerts: List<DuressAlert> = emptyList(),
    val duress_voters: Map<String, Set<String>> = emptyMap(),
    val voted: Map<String, Set<String>> = emptyMap(),
    val circle_status: String = "active",
    val ledger_head: String = "",
)
