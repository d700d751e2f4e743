/*
 * Shared holder for the client that ApiCounter.sendAppCount builds on first use and reuses
 * afterwards.
 */
package app.ads;

import f.L;

public class ClientHolder {

    /**
     * Stays null until the first sendAppCount call.
     */
    public static L client;

}
