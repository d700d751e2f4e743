/*
 * RadialWarpFilter with scale forced to 1024, whatever scale the caller passes.
 */
package deform.engine;

public class StrongRadialWarpFilter extends RadialWarpFilter {

    public StrongRadialWarpFilter(int percent, int scale, int mode) {
        super(percent, scale, mode);
        this.scale = 1024;
    }
}
