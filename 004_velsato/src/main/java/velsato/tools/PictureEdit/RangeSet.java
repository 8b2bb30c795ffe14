package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Set of numeric ranges, each with an optional step and origin.
 * A number is accepted if it lies within one of the ranges and on its step grid.
 * Overlapping ranges of the same step are merged when added.
 */
public final class RangeSet implements ValueFilter {

private List ranges = new ArrayList();

public RangeSet() {
    super();
}

/**
 * Null arguments get defaults: min becomes Long.MIN_VALUE, max becomes Long.MAX_VALUE, origin
 * becomes min (or 0 if min is null), and step becomes -1, meaning no grid.
 */
public final void addRange(final Number min, final Number max, final Number step, final Number origin)
    throws InvalidRangeException {
    Number base = origin;
    Number top = max;
    Number multiplier = step;
    if (base == null) {
        if (min != null) {
            base = min;
        }
        else {
            base = 0L;
        }
    }
    Number bottom = min;
    if (bottom == null) {
        bottom = Long.MIN_VALUE;
    }
    if (top == null) {
        top = Long.MAX_VALUE;
    }
    if (multiplier == null) {
        multiplier = -1L;
    }
    // Rejects min > max, and a zero step that would make the remainder test in accepts NaN.
    if (bottom.doubleValue() > top.doubleValue() || multiplier.doubleValue() == 0.0) {
        throw new InvalidRangeException("Invalid ranges specified!");
    }
    this.mergeRange(bottom.doubleValue(), top.doubleValue(), multiplier.doubleValue(), base.doubleValue());
}

/**
 * Repeatedly absorbs stored ranges of the same step on the same grid that overlap the growing
 * range, then stores the result. E.g. adding [5,15] to [0,10] stores [0,15]. Ranges of other
 * steps stay separate.
 */
private void mergeRange(final double b, final double t, final double step, final double origin)
    throws InvalidRangeException {
    double bottom = b;
    double top = t;
    boolean mergePerformed = true;
    while (mergePerformed) {
        mergePerformed = false;
        for (final Iterator iter = this.ranges.iterator(); iter.hasNext(); ) {
            final double[] r = (double[]) iter.next();
            // Strict comparison: ranges that only touch, like [0,5] and [5,9], are not merged.
            if ((r[1] > bottom && r[0] < top || r[0] == bottom && r[1] == top)
                && r[2] == step && (step == -1.0 || (r[3] - origin) % step == 0)) {
                bottom = Math.min(bottom, r[0]);
                top = Math.max(top, r[1]);
                this.ranges.remove(r);
                mergePerformed = true;
                // Restarts the scan, because removing from the list invalidates the running
                // iterator.
                break;
            }
        }
        if (!mergePerformed) {
            this.ranges.add(new double[] {
                bottom,
                top,
                step,
                origin,
            });
        }
    }
}

public final boolean accepts(final Object obj) {
    // An empty set accepts every value.
    if (this.ranges.size() == 0) {
        return true;
    }
    // Non-Number input throws ClassCastException.
    final double value = ((Number) obj).doubleValue();
    for (final Iterator iter = this.ranges.iterator(); iter.hasNext(); ) {
        final double[] range = (double[]) iter.next();
        // Any range containing the value on one of its steps accepts it.
        if (range[0] <= value && range[1] >= value) {
            if (range[2] == -1.0) {
                return true;
            }
            final double d2 = value - range[3];
            final double rest = d2 % range[2];
            // Rounding can leave the remainder just below the step: 0.3 % 0.1 is about 0.0999999.
            // So a remainder near either 0 or, in magnitude, the step counts as on the grid.
            if (DoubleUtil.almostEqual(rest, 0.0)
                || DoubleUtil.almostEqual(Math.abs(rest), Math.abs(range[2]))) {
                return true;
            }
        }
    }
    return false;
}

}
