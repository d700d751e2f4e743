// Stand-in for the ad network's back-press hook: ads are not rebuilt, so no ad is shown on back.
package app.ads;

public class BackPressHandler {

    public static void handle() {
    }
}
