package unnamed;

/**
 * Integer math helper functions.
 */
public final class IntMath {
    private IntMath() {
    }

    /**
     * Integer square root by bisection;
     * negative input gives the negated
     * root of its absolute value.
     */
    public static int isqrt(int x) {
        final boolean negative = x < 0;
        if (negative) {
            x = -x;
        }
        // 46343 squared is above Integer.MAX_VALUE, so it bounds every root. The result is
        // floor(sqrt(|x|)), for example isqrt(10) = 3.
        int high = 46343;
        int low = 0;
        do {
            // mid may reach 46342, whose square is past Integer.MAX_VALUE, so midSquared is a long.
            final int mid = (high + low) / 2;
            final long midSquared = (long)mid * mid;
            if (midSquared > x) {
                high = mid;
            }
            else {
                low = mid;
            }
        } while (high - low > 1);
        if (negative) {
            return -low;
        }
        return low;
    }
    static {
        // The table is local to this static block and is never used.
        final short[] sineTable = { 0, 1608, 3215, 4821, 6423, 8022, 9616, 11204, 12785, 14359, 15923, 17479, 19024, 20557, 22078, 23586, 25079, 26557, 28020, 29465, 30893, 32302, -31844, -30475, -29127, -27800, -26497, -25217, -23961, -22730, -21525, -20347, -19196, -18072, -16978, -15912, -14876, -13871, -12897, -11955, -11045, -10168, -9324, -8514, -7739, -6998, -6293, -5623, -4989, -4392, -3831, -3308, -2822, -2374, -1965, -1593, -1260, -965, -710, -493, -316, -178, -79, -20 };
    }
}
