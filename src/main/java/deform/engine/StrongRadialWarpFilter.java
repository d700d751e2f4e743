package deform.engine;

public class StrongRadialWarpFilter extends RadialWarpFilter {

    public StrongRadialWarpFilter(int imgWidth, int imgHeight, int gridStep) {
        super(imgWidth, imgHeight, gridStep);
        // Set after super() so it replaces the scale the base constructor left.
        scale = 1024;
    }
}
