/*
 * Shows a dialog listing apps that accept ACTION_SEND for a JPEG or a GIF, and a radio group
 * switches between the two lists. A tap on a row starts the export through the PageSource, which
 * reports to a ShareHandler. Both adapters are built once in the constructor; switching only swaps
 * which one the list view shows and updates photoMode. The tapped row's index, the current
 * adapter, photoMode, progressDialog and rememberChoice stay in fields. ShareHandler reads them
 * when the export finishes, because the dialog is gone by then.
 */
package deform.engine;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.network.DebugSettings;

import com.cyrolia.jellify_deforme.R;
import com.cyrolia.jellify_deforme.StartActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ShareChooser implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener
{

    public PageSource exporter;
    public Activity activity;
    public PackageManager packageManager;
    public boolean photoMode = true;
    /**
     * adapter is the list currently shown, and ShareHandler indexes its targets with
     * selectedIndex. photoAdapter or gifAdapter is null when buildAdapter finds no other app for
     * that type.
     */
    public ShareAdapter adapter, photoAdapter, gifAdapter;
    public ListView listView;
    /**
     * Position of the tapped row in adapter, kept until ShareHandler sends the file.
     */
    public int selectedIndex;
    /**
     * When null, ShareAdapter skips GET_RESOLVED_FILTER and ShareHandler skips registering a
     * preferred activity.
     */
    public CheckBox rememberChoice = null;
    public final Handler handler;
    public Dialog dialog;
    /**
     * Replaced on each row tap. ShareHandler sets its progress and dismisses it.
     */
    public ProgressDialog progressDialog;

    public ShareChooser(Activity activity, PageSource exporter)
    {

        // The no-argument Handler constructor binds to the constructing thread's Looper, so export
        // messages are handled on that thread.
        handler = new ShareHandler(ShareChooser.this);

        this.exporter = exporter;
        this.activity = activity;
        // Must be set before the buildAdapter calls below, which query through it.
        packageManager = activity.getPackageManager();

        // Built up front so that changing the radio choice needs no new package query.
        photoAdapter = buildAdapter("image/jpeg");
        gifAdapter = buildAdapter("image/gif");


        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.send);
        // The send layout must contain these views, or findViewById returns null and the following
        // call throws.
        RadioGroup group = dialog.findViewById(R.id.what_send);
        group.setOnCheckedChangeListener(ShareChooser.this);

        listView = dialog.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);

        // photoMode still holds its initial true here, so the JPEG list is shown first.
        adapter = photoMode ? photoAdapter : gifAdapter;

        listView.setAdapter(adapter);

        // The dialog is shown from the constructor, so creating a ShareChooser opens it.
        dialog.show();


    }

    /**
     * Returns null when nothing handles ACTION_SEND for mimeType, or when only this app's own
     * activities do. Otherwise it returns a ShareAdapter, which repeats the query and builds the
     * rows itself.
     */
    public ShareAdapter buildAdapter(String mimeType)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() == 0)
        {
            return null;
        }
        // Counts entries whose package name differs from this app's, ignoring case. A count of
        // zero returns null.
        int size = 0;
        for (int i = 0; i < list.size(); i++)
        {
            if (!list.get(i).activityInfo.packageName.equalsIgnoreCase(activity.getPackageName()))
            {
                size++;
            }

        }
        if (size == 0)
        {
            return null;
        }
        CharSequence[] labels = new CharSequence[size];
        String[] className = new String[size];
        String[] packageName = new String[size];
        int j = 0;
        for (int i = 0; i < list.size(); i++)
        {
            ResolveInfo ri = list.get(i);
            if (!ri.activityInfo.packageName.equalsIgnoreCase(activity.getPackageName()))
            {
                labels[j] = packageManager.getApplicationLabel(ri.activityInfo.applicationInfo);
                className[j] = ri.activityInfo.name;
                packageName[j] = ri.activityInfo.packageName;
                j++;
            }

        }
        // The adapter receives the intent with mimeType set and no initial intents.
        return new ShareAdapter(activity, intent, null);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i)
    {
        // An id other than photo or anim_gif leaves photoMode and adapter unchanged, though the
        // list view is still reset to adapter.
        switch (i)
        {
            case R.id.photo:
                photoMode = true;
                adapter = photoAdapter;
                break;
            case R.id.anim_gif:
                photoMode = false;
                adapter = gifAdapter;
                break;
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // Kept for ShareHandler, which needs the row only after the export ends.
        selectedIndex = i;
        dialog.dismiss();
        // The editor screen's onStop leaves the flag set, which would cancel a share from the start
        // screen before it begins.
        StartActivity.deformer.cancelled = false;
        // Photo mode shows an indeterminate dialog while the image is exported. GIF mode shows a
        // horizontal bar that back can cancel, and the animation export reports its progress to
        // the handler.
        if (photoMode)
        {
            progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.render), true);
            // The handler passed here is the ShareHandler that later dismisses progressDialog and
            // launches the chosen app.
            exporter.shareImage(handler);
        }
        else
        {
            // ProgressDialog's default maximum is 100, which matches the 0–100 values ShareHandler
            // passes to setProgress.
            progressDialog = new CancellableProgressDialog(ShareChooser.this, activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(activity.getString(R.string.render));
            progressDialog.show();
            exporter.shareAnimation(handler);
        }
    }

    /**
     * One row of the list. It holds the resolved activity, the label and optional subtitle, an
     * intent that overrides the adapter's base intent when non-null, and an icon that getView
     * loads once and caches.
     */
    final class ShareTarget
    {
        public ResolveInfo info;
        public CharSequence label;
        public CharSequence subtitle;
        public Intent intent;
        public Drawable icon;

        public ShareTarget(ResolveInfo pInfo, CharSequence pLabel, CharSequence pSubtitle, Intent pIntent)
        {
            info = pInfo;
            label = pLabel;
            subtitle = pSubtitle;
            intent = pIntent;
        }
    }

    /**
     * A list adapter over the ShareTarget rows built in its constructor. Rows are looked up by
     * position in targets.
     */
    final class ShareAdapter extends BaseAdapter
    {

        public final LayoutInflater inflater;
        public final Intent baseIntent;
        /**
         * Null when the query returns nothing, in which case getCount reports 0.
         */
        public List<ShareTarget> targets;

        public ShareAdapter(Context context, Intent intent, Intent[] initialIntents)
        {
            // A copy with its component cleared. ShareHandler copies it again for each send and
            // sets the chosen component there.
            baseIntent = new Intent(intent);
            baseIntent.setComponent(null);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // GET_RESOLVED_FILTER is requested only when rememberChoice exists, because only then
            // does ShareHandler read ri.filter.
            List<ResolveInfo> riList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY | ((rememberChoice != null) ? PackageManager.GET_RESOLVED_FILTER : 0));
            if (riList != null)
            {
                int N = riList.size();
                if (N > 0)
                {
                    // Keep only the entries with the same priority and default state as the first one
                    ResolveInfo firstInfo = riList.get(0);
                    for (int i = 1; i < N; i++)
                    {
                        // Drops every entry from the first mismatch on. For example, priorities 5,
                        // 5, 0, 5 keep only the first two, and N becomes 2.
                        if (firstInfo.priority != riList.get(i).priority || firstInfo.isDefault != riList.get(i).isDefault)
                        {
                            while (i < N)
                            {
                                // Removing at i shifts later entries down, so the same index is
                                // removed until N equals i.
                                riList.remove(i);
                                N--;
                            }
                            break;
                        }
                    }
                    // Sorting by display label puts equal labels next to each other, which the
                    // grouping pass below relies on.
                    if (N > 1)
                    {
                        ResolveInfo.DisplayNameComparator rComparator = new ResolveInfo.DisplayNameComparator(packageManager);
                        Collections.sort(riList, rComparator);
                    }
                    targets = new ArrayList<ShareTarget>();
                    // Initial intents, when given, become rows ahead of the resolved entries.
                    // buildAdapter passes null, which skips this block.
                    if (initialIntents != null)
                    {
                        for (int i = 0; i < initialIntents.length; i++)
                        {
                            Intent ii = initialIntents[i];
                            if (ii == null)
                            {
                                continue;
                            }
                            // An intent that resolves to no activity gets no row, and is logged
                            // only when DebugSettings.enabled is true.
                            ActivityInfo ai = ii.resolveActivityInfo(activity.getPackageManager(), 0);
                            if (ai == null)
                            {
                                String rval = "No activity found for " + ii;
                                if (DebugSettings.enabled) Log.i("ResolverActivity", rval);
                                continue;
                            }
                            ResolveInfo ri = new ResolveInfo();
                            ri.activityInfo = ai;
                            // A LabeledIntent carries its own label and icon resources. They are
                            // copied onto the ResolveInfo so loadLabel and loadIcon use them.
                            if (ii instanceof LabeledIntent)
                            {
                                LabeledIntent li = (LabeledIntent) ii;
                                ri.resolvePackageName = li.getSourcePackage();
                                ri.labelRes = li.getLabelResource();
                                ri.nonLocalizedLabel = li.getNonLocalizedLabel();
                                ri.icon = li.getIconResource();
                            }
                            // Entries from this app's own package, compared ignoring case, get no
                            // row.
                            if (ri.activityInfo.packageName.equalsIgnoreCase(activity.getPackageName()))
                            {

                            }
                            else
                            {
                                targets.add(new ShareTarget(ri, ri.loadLabel(activity.getPackageManager()), null, ii));
                            }
                        }
                    }
                    // Group consecutive entries that share a label
                    ResolveInfo last = riList.get(0);
                    // A null label is replaced by the package name at the start of each iteration.
                    CharSequence procName = last.loadLabel(packageManager);
                    CharSequence displayName;
                    int start = 0;
                    for (int i = 1; i < N; i++)
                    {
                        if (procName == null)
                        {
                            procName = last.activityInfo.packageName;
                        }
                        ResolveInfo next = riList.get(i);
                        CharSequence name = next.loadLabel(packageManager);
                        if (name == null)
                        {
                            name = next.activityInfo.packageName;
                        }
                        // A label change closes the run start..i-1 under the previous label. For
                        // labels A, A, B: at i = 2, rows 0–1 go out as A and start becomes 2.
                        if (!name.equals(procName))
                        {
                            displayName = procName;
                            addTargets(riList, start, i - 1, last, displayName);
                            last = next;
                            procName = name;
                            start = i;
                        }
                    }
                    displayName = procName;
                    // Flushes the final run, which the loop never closes. With N = 1 the loop body
                    // never runs, and this adds the single entry.
                    addTargets(riList, start, N - 1, last, displayName);
                }
            }
        }


        /**
         * Adds rows for riList[start..end], which all share procName as their label. ri is the
         * first entry of the run.
         */
        public final void addTargets(List<ResolveInfo> riList, int start, int end, ResolveInfo ri, CharSequence procName)
        {
            int N = end - start + 1;
            // A run of one needs no subtitle to tell it apart.
            if (N == 1)
            {
                if (ri.activityInfo.packageName.equalsIgnoreCase(activity.getPackageName()))
                {

                }
                else
                {
                    targets.add(new ShareTarget(ri, procName, null, null));
                }
            }
            else
            {
                // Use the package name as subtitle when application labels are missing or not unique
                boolean needAppName = false;
                CharSequence appName = ri.activityInfo.applicationInfo.loadLabel(packageManager);
                if (appName == null)
                {
                    needAppName = true;
                }
                if (!needAppName)
                {
                    // Collects app labels across the run. A null or repeated label switches every
                    // row to a package-name subtitle; for app labels X, Y, X, the third entry
                    // triggers this.
                    HashSet<CharSequence> duplicates = new HashSet<CharSequence>();
                    duplicates.add(appName);
                    for (int j = start + 1; j <= end; j++)
                    {
                        ResolveInfo ari = riList.get(j);
                        CharSequence label = ari.activityInfo.applicationInfo.loadLabel(packageManager);
                        if ((label == null) || duplicates.contains(label))
                        {
                            needAppName = true;
                            break;
                        }
                        duplicates.add(label);
                    }
                    duplicates.clear();
                }

                // Rows from this app's own package are skipped in both modes.
                for (int j = start; j <= end; j++)
                {
                    ResolveInfo target = riList.get(j);
                    if (needAppName)
                    {
                        if (!target.activityInfo.packageName.equalsIgnoreCase(activity.getPackageName()))
                        {
                            targets.add(new ShareTarget(target, procName, target.activityInfo.packageName, null));
                        }
                    }
                    else
                    {
                        if (!target.activityInfo.packageName.equalsIgnoreCase(activity.getPackageName()))
                        {
                            targets.add(new ShareTarget(target, procName, target.activityInfo.applicationInfo.loadLabel(packageManager), null));
                        }
                    }
                }
            }
        }

        @Override
        public int getCount()
        {
            return targets != null ? targets.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position boxed as an Integer, not the ShareTarget.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            // A recycled view keeps the state of its previous row, so the subtitle's visibility is
            // set on both branches below.
            if (view == null)
            {
                view = inflater.inflate(R.layout.senditem, parent, false);
            }
            ShareTarget info = targets.get(position);
            TextView text2 = view.findViewById(R.id.text2);
            ImageView icon = view.findViewById(R.id.icon);
            TextView textView = view.findViewById(R.id.text1);
            textView.setText(info.label);
            if (info.subtitle != null)
            {
                text2.setVisibility(View.VISIBLE);
                text2.setText(info.subtitle);
            }
            else
            {
                text2.setVisibility(View.GONE);
            }
            // Loaded on first display and cached on the ShareTarget, so scrolling back reuses it.
            if (info.icon == null)
                info.icon = info.info.loadIcon(packageManager);
            icon.setImageDrawable(info.icon);
            return view;
        }
    }
}
