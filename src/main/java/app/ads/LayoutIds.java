package app.ads;

import com.cyrolia.jellify_deforme.R;

/**
 * Layout id constants used by the ad screens.
 */
public final class LayoutIds {
    public static final int dialog_exit = R.layout.dialog_exit;
}
