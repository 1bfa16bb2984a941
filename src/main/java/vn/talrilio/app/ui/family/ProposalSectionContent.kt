/*
 * Renders one section of a proposal, chosen by variant. Variant 0 draws one alert chip per
 * evidence kind, 1 lists every evidence item with its weight, and any other value shows the status
 * chip and an outcome sentence. Kind names are looked up in SIGNAL_VI, and the raw kind is shown
 * when that lookup gives null. The object holds only the proposal and the variant. Its rows and
 * chips are emitted straight into whatever layout invokes it, so their arrangement depends on that
 * caller.
 */
package vn.talrilio.app.ui.family

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import vn.talrilio.app.data.Proposal
import vn.talrilio.app.data.ProposalStatus
import vn.talrilio.app.sense.SIcon
import vn.talrilio.app.ui.components.Ic
import vn.talrilio.app.ui.components.SectionTitle
import vn.talrilio.app.ui.theme.Mono
import vn.talrilio.app.ui.theme.Sx

// Nội dung của đề xuất: 0 = nhãn tín hiệu, 1 = danh sách bằng chứng, còn lại = kết quả biểu quyết.
class ProposalSectionContent(
    private val proposal: Proposal,
    private val variant: Int,
) {

    @Composable
    operator fun invoke() {
        // Any variant other than 0 or 1, negatives included, takes the outcome branch.
        when (this.variant) {
            0 -> {
                // Mỗi loại tín hiệu chỉ hiện một nhãn.
                val signals = proposal.evidence.distinctBy { el -> el.kind }
                for (signal in signals) {
                    Row(
                        modifier = Modifier.clip(shape = RoundedCornerShape(10.dp)).background(
                            color = Sx.L2Soft,
                            shape = RectangleShape
                        ).padding(horizontal = 10.dp, vertical = 5.dp),
                        horizontalArrangement = Arrangement.spacedBy(space = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        SIcon(Ic.Alert, Sx.L2Text, 14.dp)
                        Text(
                            text = SIGNAL_VI[signal.kind] ?: signal.kind,
                            color = Sx.L2Text,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }

            1 -> {
                SectionTitle("Bằng chứng")
                // Unlike the chips, every evidence item is listed in list order, including
                // repeated kinds.
                for (e in this.proposal.evidence) {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.spacedBy(space = 12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            text = "+" + e.weight,
                            modifier = Modifier.clip(RoundedCornerShape(8.dp))
                                .background(
                                    color = Sx.L3Soft,
                                    shape = RectangleShape
                                )
                                .padding(
                                    horizontal = 8.dp,
                                    vertical = 4.dp
                                ),
                            color = Sx.L3Text,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.ExtraBold,
                            fontFamily = Mono,
                        )
                        Column(
                            modifier = Modifier.weight(weight = 1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                text = SIGNAL_VI[e.kind] ?: e.kind,
                                style = MaterialTheme.typography.titleMedium,
                            )
                            Text(
                                text = e.detail_vi,
                                color = Sx.Ink2,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                }
            }

            else -> {
                val status = this.proposal.status
                StatusChip(status)
                // Only the approved message includes proposal.approvals, e.g. 3 approvals puts "3"
                // into the sentence. Every status other than approved, rejected and vetoed falls
                // through to the expired message.
                val outcome = when (status) {
                    ProposalStatus.approved -> {
                        "Đủ " + this.proposal.approvals + " phiếu đồng ý \u2014 thiết bị đã được ghi vào sổ cái."
                    }

                    ProposalStatus.rejected -> {
                        "Không đủ phiếu đồng ý \u2014 thiết bị lạ bị từ chối."
                    }

                    ProposalStatus.vetoed -> {
                        "Đề xuất bị chặn để bảo vệ gia đình."
                    }

                    else -> {
                        "Đề xuất đã hết hạn."
                    }
                }
                // The sentence is emitted after StatusChip in the caller's layout.
                Text(
                    text = outcome,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
    }
}
