/*
 * Immutable pair of a battery reading and its charging flag, both set once in the constructor.
 */
package androidx.base;

/** Battery state: level 0..100 and charging. */
public class BatteryState {
    public final int level;
    public final boolean charging;

    public BatteryState(int level, boolean charging) {
        this.level = level;
        this.charging = charging;
    }
}
