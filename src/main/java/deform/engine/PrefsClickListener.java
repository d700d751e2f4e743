/*
 * A preference click calls Prefs.shareApp and returns true, marking the click as handled.
 */
package deform.engine;

import android.preference.Preference;

import com.cyrolia.jellify_deforme.Prefs;

public class PrefsClickListener implements Preference.OnPreferenceClickListener {

	public final Prefs prefs;

	public PrefsClickListener(Prefs prefs) {
		this.prefs = prefs;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Prefs.shareApp(prefs);
		return true;
	}

}
