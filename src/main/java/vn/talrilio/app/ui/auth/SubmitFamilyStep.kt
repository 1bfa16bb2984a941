/*
 * Submits the family step of onboarding inside guard, passing it two callbacks built over the
 * error and busy states. In join mode it joins using the entered code and profile fields, then
 * calls onDone. Any other mode creates a family and only stores the returned code, leaving onDone
 * uncalled.
 */
package vn.talrilio.app.ui.auth

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import vn.talrilio.app.data.AccountRepo

/** Joins an existing family by code, or creates a new one and stores its code. */
suspend fun CoroutineScope.submitFamilyStep(
    err: MutableState<String?>,
    busy: MutableState<Boolean>,
    repo: AccountRepo,
    onDone: () -> Unit,
    mode: MutableState<String>,
    code: MutableState<String>,
    display: MutableState<String>,
    relation: MutableState<String>,
    age: MutableState<String>,
    protect: MutableState<Boolean>,
    familyName: MutableState<String>,
    createdCode: MutableState<String>,
) {
    guard({ err.value = it }, { busy.value = it }) {
        // Only the exact string "join" takes the join path; every other value, including an empty
        // one, creates a family.
        if (mode.value == "join") {
            repo.joinFamily(code.value, display.value, relation.value, age.value, protect.value)
            onDone()
        } else {
            createdCode.value = repo.createFamily(familyName.value, display.value, relation.value, age.value)
        }
    }
}
