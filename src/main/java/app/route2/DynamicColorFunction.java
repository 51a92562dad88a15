/*
 * One Function object whose behaviour is fixed by the kind passed to its constructor. Kind 0 reads
 * a LegFilter's sortOrder, and kinds 1 and 2 read a SettingsEntry's version and label. Every other
 * kind passes a DynamicScheme to one static MaterialDynamicColors method and returns its result.
 * Because the raw Function type is used, the argument's class is checked only by the casts at call
 * time.
 */
package app.route2;

import app.config.SettingsEntry;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class DynamicColorFunction implements Function {
    public final int kind;
    public DynamicColorFunction(int n){kind=n;}
    @Override
    public final java.lang.Object apply(java.lang.Object obj) {
        // Caller must pair kind and argument: a DynamicScheme passed with kind 0, for example,
        // fails the LegFilter cast with a ClassCastException.
        switch (kind) {
            // sortOrder is a boxed Double, so a LegFilter without one yields null here.
            case 0: return ((LegFilter)obj).sortOrder;
            case 1: return ((SettingsEntry)obj).version;
            case 2: return ((SettingsEntry)obj).label;
            case 3: return MaterialDynamicColors.n1((DynamicScheme)obj);
            case 4: return MaterialDynamicColors.b2((DynamicScheme)obj);
            case 5: return MaterialDynamicColors.N((DynamicScheme)obj);
            case 6: return MaterialDynamicColors.l((DynamicScheme)obj);
            case 7: return MaterialDynamicColors.n((DynamicScheme)obj);
            case 8: return MaterialDynamicColors.n0((DynamicScheme)obj);
            case 9: return MaterialDynamicColors.s((DynamicScheme)obj);
            case 10: return MaterialDynamicColors.e((DynamicScheme)obj);
            case 11: return MaterialDynamicColors.G((DynamicScheme)obj);
            case 12: return MaterialDynamicColors.b0((DynamicScheme)obj);
            case 13: return MaterialDynamicColors.e0((DynamicScheme)obj);
            case 14: return MaterialDynamicColors.F0((DynamicScheme)obj);
            case 15: return MaterialDynamicColors.i((DynamicScheme)obj);
            case 16: return MaterialDynamicColors.E0((DynamicScheme)obj);
            case 17: return MaterialDynamicColors.e2((DynamicScheme)obj);
            case 18: return MaterialDynamicColors.C0((DynamicScheme)obj);
            case 19: return MaterialDynamicColors.V((DynamicScheme)obj);
            case 20: return MaterialDynamicColors.a2((DynamicScheme)obj);
            case 21: return MaterialDynamicColors.r0((DynamicScheme)obj);
            case 22: return MaterialDynamicColors.p((DynamicScheme)obj);
            case 23: return MaterialDynamicColors.t1((DynamicScheme)obj);
            case 24: return MaterialDynamicColors.T1((DynamicScheme)obj);
            case 25: return MaterialDynamicColors.g0((DynamicScheme)obj);
            case 26: return MaterialDynamicColors.z0((DynamicScheme)obj);
            case 27: return MaterialDynamicColors.Y((DynamicScheme)obj);
            case 28: return MaterialDynamicColors.W0((DynamicScheme)obj);
            // Any kind outside 0 to 28, negatives included, lands here, so an unexpected kind
            // still returns a scheme value, as long as the argument is a DynamicScheme.
            default: return MaterialDynamicColors.I((DynamicScheme)obj);
        }
    }
}
