/*
 * Renders one of four text styles with the Material 3 Text composable, and the variant is fixed at
 * construction by kind. Each call receives its content as the second argument, the Compose
 * composer as the third and the caller's change flags as the fourth, and never reads the first.
 * Cases 0, 1 and the default draw the string they are given and differ only in colour, size,
 * letter spacing, alignment and line height. Case 2 takes a boolean and picks between two fixed
 * phrases.
 */
package vn.talrilio.app.ui.family;

import androidx.compose.material3.TextKt;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.style.TextAlign;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function4;

import vn.talrilio.app.ui.theme.Sx;

public final class MoreScreensLambda implements Function4 {
    // Selects which of the animated text contents this instance renders.
    public final int kind;

    public MoreScreensLambda(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function4
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4) {
        // Any kind other than 0, 1 or 2 takes the default branch, so kind 3 and kind 99 render
        // alike.
        switch (this.kind) {
            case 0:
                String it = (String) obj2;
                ComposerImpl tr = (ComposerImpl) obj3;
                int changed = (Integer) obj4;
                // changed >> 3 & 0xe moves bits 4 to 6 of the incoming flags, which belong to the
                // second argument, into bits 1 to 3, the slot of Text's first parameter; for
                // changed = 0b110000 the shift gives 0b110 and the mask keeps 0b0110.
                TextKt.Text__4IGK_g(it, null, Sx.Ink, ExceptionsKt.getSp(22), null, FontWeight.ExtraBold, null, 0L, null, 0L, 0, false, 0, 0, null, tr, changed >> 3 & 0xe | 0x30c00, 0, 131026);
                return Unit.INSTANCE;
            case 1:
                String it2 = (String) obj2;
                ComposerImpl tr2 = (ComposerImpl) obj3;
                int changed2 = (Integer) obj4;
                TextKt.Text__4IGK_g(it2, null, Sx.NightInk, ExceptionsKt.getSp(48), null, FontWeight.ExtraBold, null, ExceptionsKt.getSp(-0.8), new TextAlign(3), ExceptionsKt.getSp(54), 0, false, 0, 0, null, tr2, changed2 >> 3 & 0xe | 0x30c00, 6, 129362);
                return Unit.INSTANCE;
            case 2:
                boolean inhale = (Boolean) obj2;
                ComposerImpl tr3 = (ComposerImpl) obj3;
                // Case 2 never reads the fourth argument and passes a constant flags word instead
                // of deriving one from the caller's.
                TextKt.Text__4IGK_g(inhale ? "Hít vào thật chậm…" : "…rồi thở ra.", null, ColorKt.Color(4293512656L), ExceptionsKt.getSp(18), null, FontWeight.SemiBold, null, 0L, null, 0L, 0, false, 0, 0, null, tr3, 200064, 0, 131026);
                return Unit.INSTANCE;
            default:
                String it3 = (String) obj2;
                ComposerImpl tr4 = (ComposerImpl) obj3;
                int changed4 = (Integer) obj4;
                // Same layout as case 1, but at 44 sp with a 52 sp line height instead of 48 sp
                // and 54 sp.
                TextKt.Text__4IGK_g(it3, null, Sx.NightInk, ExceptionsKt.getSp(44), null, FontWeight.ExtraBold, null, ExceptionsKt.getSp(-0.8), new TextAlign(3), ExceptionsKt.getSp(52), 0, false, 0, 0, null, tr4, changed4 >> 3 & 0xe | 0x30c00, 6, 129362);
                return Unit.INSTANCE;
        }
    }
}
