/*
 * Packs two Compose restart callbacks into one Function2, told apart by the $r8$classId that each
 * constructor sets. Mode 0 re-invokes HeuristicKt.SIcon_3MZ6nm0 with a captured icon, color, size
 * and modifier. Mode 1 re-invokes ComponentsKt.MemberAvatar_EfRbmQ0 with a member, presence
 * status, size and color. The fields are shared, so f$0 and f$3 hold different types per mode and
 * invoke casts them to match.
 */
package vn.talrilio.app.ui.components;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import vn.talrilio.app.data.Member;
import vn.talrilio.app.data.PresenceStatus;
import vn.talrilio.app.sense.HeuristicKt;

public final /* synthetic */ class IconsKt$$ExternalSyntheticLambda0 implements Function2 {
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ long f$1;
    public final /* synthetic */ float f$2;
    public final /* synthetic */ Object f$3;
    public final /* synthetic */ int f$5;
    public final /* synthetic */ int f$6;
    public final /* synthetic */ int $r8$classId;

    public /* synthetic */ IconsKt$$ExternalSyntheticLambda0(ImageVector imageVector, long color, float size, Modifier modifier, int changed, int defaults) {
        this.$r8$classId = 0;
        this.f$0 = imageVector;
        this.f$1 = color;
        this.f$2 = size;
        this.f$3 = modifier;
        this.f$5 = changed;
        this.f$6 = defaults;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changedArg) {
        switch (this.$r8$classId) {
            case 0: {
                ImageVector imageVector = (ImageVector) this.f$0;
                Modifier modifier = (Modifier) this.f$3;
                ComposerImpl composerImpl = (ComposerImpl) composer;
                ((Integer) changedArg).getClass();
                // Bit 0 is set on the captured changed mask before it passes through
                // AnchoredGroupPath.updateChangedFlags; for example, a captured 6 becomes 7.
                int changedFlags = AnchoredGroupPath.updateChangedFlags(this.f$5 | 1);
                HeuristicKt.SIcon_3MZ6nm0(imageVector, this.f$1, this.f$2, modifier, composerImpl, changedFlags, this.f$6);
                break;
            }
            default: {
                Member member = (Member) this.f$0;
                PresenceStatus presenceStatus = (PresenceStatus) this.f$3;
                ComposerImpl composerImpl = (ComposerImpl) composer;
                ((Integer) changedArg).getClass();
                int changedFlags = AnchoredGroupPath.updateChangedFlags(this.f$5 | 1);
                ComponentsKt.MemberAvatar_EfRbmQ0(member, presenceStatus, this.f$2, this.f$1, composerImpl, changedFlags, this.f$6);
                break;
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Size and color go into the same f$2 and f$1 slots as in mode 0, so each field keeps one
     * meaning across both modes even though these arguments come in size-then-color order.
     */
    public /* synthetic */ IconsKt$$ExternalSyntheticLambda0(Member member, PresenceStatus presenceStatus, float size, long color, int changed, int defaults) {
        this.$r8$classId = 1;
        this.f$0 = member;
        this.f$3 = presenceStatus;
        this.f$2 = size;
        this.f$1 = color;
        this.f$5 = changed;
        this.f$6 = defaults;
    }
}
