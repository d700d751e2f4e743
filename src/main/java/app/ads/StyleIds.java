package app.ads;

import com.cyrolia.jellify_deforme.R;

/**
 * Style id constants used by the ad screens.
 */
public final class StyleIds {
    public static final int WideDialog = R.style.WideDialog;
}
