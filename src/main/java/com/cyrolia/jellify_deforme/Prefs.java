package com.cyrolia.jellify_deforme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import deform.engine.PrefsClickListener;
import deform.engine.DeformEditor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * This is the dialog for the preferences. It handles all the settings
 */

public class Prefs extends PreferenceActivity {
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Add the preferences from the XML resource
        addPreferencesFromResource(R.xml.settings);

        // When this flag is set the old style undo option is not offered
        if (DeformEditor.lowMemory) {
            Preference oldStyleUndo = findPreference("oldStyleUndo");
            PreferenceScreen prefScreen = (PreferenceScreen) findPreference("category_prefs");
            if (prefScreen != null && oldStyleUndo != null) {
                prefScreen.removePreference(oldStyleUndo);
            }
        }

        // give setClick listeners to custom prefs
        Preference sharePref = findPreference("share");
        sharePref.setOnPreferenceClickListener(new PrefsClickListener(this));

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Save any changed settings if needed
        StartActivity.deformer.lowMemMode = isOldStyleUndo(this);
        StartActivity.usePrefs = isShowToolTips(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Settings are re-read for any result but RESULT_CANCELED.
        if (resultCode != RESULT_CANCELED) {
            // Save any changed settings if needed
            StartActivity.deformer.lowMemMode = isOldStyleUndo(this);
            StartActivity.usePrefs = isShowToolTips(this);
        }
    }

    public static void shareApp(Prefs activity) {

        // The launcher icon is shared as the image.
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(),R.mipmap.ic_launcher);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        icon.compress(Bitmap.CompressFormat.PNG, 100, bytes);

        // Same name every time, so each share overwrites the previous image in the app's private
        // files directory.
        File file = new File(activity.getFilesDir() + File.separator + "temporary_file.png");

        try {
            // createNewFile returns false when the file already exists; the stream below truncates
            // it anyway.
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            fo.write(bytes.toByteArray());
            fo.close();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Just found this great app! Find it here:"+activity.getString(R.string.app_name)+" " +
                    "\nAvailable on Google play store,You can also download it from \"https://play.google.com/store/apps/details?id=" +
                    activity.getPackageName() + "\"");
            // The authority must match the FileProvider declared for this package; getUriForFile
            // throws IllegalArgumentException for a file outside its paths, which the catch
            // absorbs.
            shareIntent.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(activity.context, activity.context.getPackageName() + ".provider", file));
            // Request code 200 comes back through onActivityResult.
            activity.startActivityForResult(Intent.createChooser(shareIntent, "Share via"), 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the shared preferences and returns what the old style undo should be.
     *
     * @param context used to access SharedPreferences
     * @return true -- use old style undo
     */
    public static boolean isOldStyleUndo(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // The in-memory value is only the default, so a stored preference always wins.
        return sharedPref.getBoolean("oldStyleUndo", StartActivity.deformer.lowMemMode);
    }

    /**
     * Check the shared prefs if we should display tool tips
     *
     * @param context used to access Shared Preferences
     * @return true, show the tool tips, else do not
     */
    public static boolean isShowToolTips(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Falls back to the current in-memory flag when nothing is stored.
        return (sharedPref.getBoolean("showToolTips", StartActivity.usePrefs));
    }

    /**
     * Checks the shared preferences for the dark play background setting
     *
     * @param context used to access the Shared Preferences
     * @return the stored "darkPlayBckg" value
     */
    public static boolean isDarkPlayBackground(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Falls back to the current playing state when nothing is stored.
        return sharedPref.getBoolean("darkPlayBckg", DeformScreen.playing);
    }
}
