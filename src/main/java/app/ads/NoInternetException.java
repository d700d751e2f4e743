/*
 * IOException with a fixed message, thrown by NetworkCheckInterceptor when no connected network is
 * found.
 */
package app.ads;

import java.io.IOException;

public class NoInternetException extends IOException {
    @Override
    public String getMessage() {
        return "Internet connection not available";
    }
}
