/*
 * One note row: key, icon, title, sub text, colour and the Screen in go.
 */
package vn.talrilio.app.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class Note(
    val key: String,
    val icon: ImageVector,
    val title: String,
    val sub: String,
    val color: Color,
    val go: Screen,
)
