/*
 * Declares one counter endpoint at the relative path apicounter/apicounterinsert, taking the body
 * built by ApiCounter.
 */
package app.ads;

import d.M;

public interface ApiService {

    @f.b.l("apicounter/apicounterinsert")
    f.b_2<Object> insertApiCounter(@f.b.a_2 M body);

}
