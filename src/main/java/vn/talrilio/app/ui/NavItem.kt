/*
 * One navigation entry: icon, label, and a badge count with its colour.
 */
package vn.talrilio.app.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class NavItem(val icon: ImageVector, val label: String, val badge: Int, val badgeColor: Color)
