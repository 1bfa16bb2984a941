// TEMPORARY stand-ins. DELETE.
package vn.talrilio.app.ui.family

import androidx.compose.runtime.Composable
import vn.talrilio.app.data.Device
import vn.talrilio.app.data.Member
import vn.talrilio.app.ui.AppCtx

@Composable fun RequirePill() {}
@Composable fun DeviceCardContent(d: Device, m: Member) {}
@Composable fun MemberCardContent(m: Member, ctx: AppCtx) {}
@Composable fun TreeLinkEditor(ctx: AppCtx, m: Member) {}
fun canManage(ctx: AppCtx) = false
fun answerVerify(ctx: AppCtx, request: vn.talrilio.app.data.VerifyRequest, approved: Boolean) {}
