/*
 * Serves as the initializer for several of Ic's lazy icons: one class whose stored id picks, on
 * each invoke, which icon to build. Branches 0 to 9 each call HeuristicKt.icon with an icon name,
 * an array of SVG path strings and a float, while any other id returns a new Scale(1.0f). invoke
 * builds a fresh object on every call, and keeping a single copy is left to the lazy wrapper in
 * Ic.
 */
package vn.talrilio.app.ui.components;

import kotlin.jvm.functions.Function0;

import vn.talrilio.app.sense.HeuristicKt;
import vn.talrilio.app.ui.theme.Scale;

public final class IconFactory implements Function0<Object> {
    /**
     * Fixed at construction, so a given instance always builds the same branch.
     */
    public final int kind;

    public IconFactory(int kind) {
        this.kind = kind;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return HeuristicKt.icon("speaker", new String[]{"M11 5L6 9H2v6h4l5 4V5z", "M15.5 8.5a5 5 0 0 1 0 7M19 5a10 10 0 0 1 0 14"}, 2.0f);
            case 1:
                return HeuristicKt.icon("lock", new String[]{"M7 11h10a2 2 0 0 1 2 2v6a2 2 0 0 1-2 2H7a2 2 0 0 1-2-2v-6a2 2 0 0 1 2-2z", "M8 11V7a4 4 0 0 1 8 0v4"}, 2.0f);
            case 2:
                // Some paths come from HeuristicKt.circle with three floats, as here and in
                // users and userPlus, mixed with literal path strings in the same array.
                return HeuristicKt.icon("radar", new String[]{HeuristicKt.circle(12.0f, 12.0f, 9.0f), HeuristicKt.circle(12.0f, 12.0f, 4.5f), "M12 12l5.5-5.5"}, 2.0f);
            case 3:
                return HeuristicKt.icon("chevR", new String[]{"M9 18l6-6-6-6"}, 2.2f);
            case 4:
                return HeuristicKt.icon("check", new String[]{"M5 12.5l4.5 4.5L19 7"}, 2.4f);
            case 5:
                return HeuristicKt.icon("close", new String[]{"M6 6l12 12M18 6L6 18"}, 2.4f);
            case 6:
                return HeuristicKt.icon("bell", new String[]{"M18 8a6 6 0 0 0-12 0c0 7-3 9-3 9h18s-3-2-3-9", "M13.7 21a2 2 0 0 1-3.4 0"}, 2.0f);
            case 7:
                return HeuristicKt.icon("ballot", new String[]{"M9 11l3 3 8-8", "M20 12v6a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2V6a2 2 0 0 1 2-2h9"}, 2.0f);
            case 8:
                return HeuristicKt.icon("users", new String[]{"M17 21v-2a4 4 0 0 0-4-4H5a4 4 0 0 0-4 4v2", HeuristicKt.circle(9.0f, 7.0f, 4.0f), "M23 21v-2a4 4 0 0 0-3-3.9", "M16 3.1a4 4 0 0 1 0 7.8"}, 2.0f);
            case 9:
                return HeuristicKt.icon("userPlus", new String[]{"M16 21v-2a4 4 0 0 0-4-4H6a4 4 0 0 0-4 4v2", HeuristicKt.circle(9.0f, 7.0f, 4.0f), "M19 8v6M22 11h-6"}, 2.0f);
            default:
                return new Scale(1.0f);
        }
    }
}
