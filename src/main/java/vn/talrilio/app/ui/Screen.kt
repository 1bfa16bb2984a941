/*
 * Defines every destination the app can show as one sealed type: screens needing context carry it
 * as constructor fields, mostly id strings, while screens without fields are singletons. Because
 * it is sealed, a when over Screen can be exhaustive, and data-class equality makes screens with
 * equal fields equal.
 */
package vn.talrilio.app.ui

import vn.talrilio.app.data.VoteDecision

/**
 * Các màn hình của app.
 */
sealed interface Screen {
    data class Tabs(val tab: Int) : Screen

    data object Tree : Screen
    data class MemberDetail(val memberId: String) : Screen
    data class IncidentDetail(val incidentId: String) : Screen
    data class ProposalDetail(val proposalId: String) : Screen
    /**
     * Holds both the proposal id and the chosen decision, so this screen alone identifies which
     * vote is being confirmed.
     */
    data class PinConfirm(val proposalId: String, val decision: VoteDecision) : Screen
    data object VoteDone : Screen
    data object Ledger : Screen
    data object Privacy : Screen
    data object Settings : Screen

    // ─── Passkey ───────────────────────────────────────────────────────────────────
    data class PassShow(val memberId: String) : Screen
    data class PPassCheck(val memberId: String) : Screen
    data class PPassFail(val memberId: String) : Screen

    data object PHome : Screen
    data object PPassPick : Screen
    data object PHelpSaved : Screen

    data object Sense : Screen
    data class VerifyIncoming(val verifyId: String) : Screen
    data class Calling(val memberId: String) : Screen
    data class Evidence(val alertId: String) : Screen

    /**
     * Carries the text itself rather than an id, so two AiCheck screens are equal only when their
     * whole text matches.
     */
    data class AiCheck(val text: String) : Screen
    data class Approve(val memberId: String) : Screen
    data class PVerifyResult(val verifyId: String) : Screen
    data object PAsk : Screen

    data class PAlert(val alertId: String) : Screen
    data class PAskWait(val verifyId: String) : Screen

    // ─── Liên kết thiết bị ─────────────────────────────────────────────────────────
    data object LinkDevice : Screen

    /**
     * Keeps the url as a plain string; nothing here parses or checks it.
     */
    data class LinkCheck(val url: String) : Screen
}
