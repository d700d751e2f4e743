/*
 * Builds a table of interpolated random offsets. Types 0 and 1 leave it all zero; 2 and 4
 * interpolate linearly and the other types cubically, with types 4 and up negated. The fill spans
 * 2*count segments of step entries, which is 2*stepSize entries, so the last 16 entries stay zero.
 * Control points alternate between the low and high parts of range, and the last segment ends on
 * the first point so the curve loops.
 */
package deform.engine;

public class CurveTable {

	abstract class Interpolator {
		public abstract int interpolate(int i, int count, int p0, int p1);
	}
	
	class LinearInterpolator extends Interpolator {
		@Override
		public int interpolate(int i, int count, int p0, int p1) {
			return (p1 - p0) * i / count + p0;
		}
	}

	class CubicInterpolator extends Interpolator {
		@Override
		public int interpolate(int i, int count, int p0, int p1) {
			// Smoothstep: x=0 gives p0 and x=n gives (3-2)(p1-p0)+p0 = p1. Because i reaches
			// count-1, the segment lands exactly on p1.
			double x = i, n = count - 1;
			return (int) ((3.0 - x * 2.0 / n) * ((p1 - p0) * x * x / n / n) + p0);
		}
	}

	public int[] table;
	public int stepSize, percent = 50;
	public int type, range, count;

	public CurveTable(int inType, int range, int count, int fuzzy) {

		this.type = inType;
		this.range = range;
		this.count = count;
		
		double k = fuzzy;
		int maxAngle = (int) (Math.atan2(k, k)*5000.0), minAngle = (int) (Math.atan2(k, k+1)*5000.0);
		int repeatCount = 2 * (count);

		if (minAngle != maxAngle) {
			// stepSize is capped at 15708 and then rounded down to a multiple of count, with at
			// least one entry per segment. For example, count 10 and stepSize 15708 give step 1570
			// and stepSize 15700.
			stepSize = 15708 / Math.abs(maxAngle-minAngle) + 1;
			stepSize = Math.min(stepSize, 15708);
		} else
			stepSize = 15708;

		stepSize /= count;
		int step = Math.max(1, stepSize);
		stepSize = count * step;

		int tableLength = stepSize * 2 + 16;
		table = new int[tableLength];
		for (int i=0; i<tableLength; i++) table[i] = 0;
		
		if (inType == 0 || inType == 1)
			return;

		int sign;
		Interpolator interpolator;
		switch (inType) {
		case 2:
			interpolator = new LinearInterpolator();
			sign = 1;
			break;
		case 3:
			interpolator = new CubicInterpolator();
			sign = 1;
			break;
		case 4:
			interpolator = new LinearInterpolator();
			sign = -1;
			break;
		default:
			interpolator = new CubicInterpolator();
			sign = -1;
			break;
		}
		
		int[] coords = new int[2];
		coords[0] = sign * randomOffset(0);
		int zero = coords[0];
		coords[1] = sign * randomOffset(1);
		
		for (int segment = 0; segment < repeatCount; segment++) {
			int z = segment * step;
			for (int i = 0; i < step; i++) {
				table[z+i] = interpolator.interpolate(i, step, coords[0], coords[1]);
			}
			coords[0] = coords[1];
			// generate control coordinates for next cycle
			if (repeatCount == segment + 1) {
				coords[1] = zero; // end on the first control point so the table loops
			} else
				coords[1] = sign * randomOffset(segment);
		}
		
	}

	/**
	 * With range 100 and percent 50, odd segments draw from 75..100 and even ones from 0..25. The
	 * long cast keeps range*percent from overflowing.
	 */
	public int randomOffset(int segment) {
		if (segment % 2 == 1)
				return randomBetween(range - (int)((long)range * percent / 200), range);
		else
			return randomBetween(0, (int)((long)range * percent / 200));
	}
	
	/**
	 * Both bounds are inclusive, and reversed bounds are swapped first.
	 */
	public int randomBetween(int low, int high) {
		if (low <= high)
			return (int)(Math.random() * (high-low+1)) + low;
		else {
			int y = low;
			low = high;
			high = y;
			return (int)(Math.random() * (high-low+1)) + low;
		}
	}
	
}
