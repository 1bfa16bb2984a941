/*
 * Fixed text labels that fields show as their label or placeholder.
 */
package vn.talrilio.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Label of the field where "XOA" is typed to confirm deleting the account. */
val deleteConfirmLabel: @Composable () -> Unit = { Text("Gõ XOA") }

/** Label of the link-code field on the link-device screen. */
val CodeFieldLabel: @Composable () -> Unit = { Text("Mã liên kết (vd ABCD-2345)") }

/** Placeholder of the message field on the AI check. */
val MessagePlaceholder: @Composable () -> Unit = { Text("Ví dụ: Công an thông báo bà liên quan vụ án, không được nói với ai…") }

/** Placeholder of the link field on the link check. */
val UrlPlaceholder: @Composable () -> Unit = { Text("https://…") }

/** Label of the link check's display-text field. */
val DisplayTextLabel: @Composable () -> Unit = { Text("Chữ hiển thị trong tin nhắn (nếu khác)") }
