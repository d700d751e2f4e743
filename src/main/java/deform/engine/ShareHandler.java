/*
 * Handles export messages for a ShareChooser on the thread that built it. An arg1 of 100 or less
 * is progress for the chooser's progress dialog. Larger values mean the export ended: the dialog
 * is dismissed, and unless the deformer's cancelled flag is set, the exported file goes to the
 * activity at chooser.selectedIndex. When rememberChoice is checked, it first builds an
 * IntentFilter from the outgoing intent and the target's resolved filter, then registers the
 * target as the preferred activity.
 */
package deform.engine;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PatternMatcher;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cyrolia.jellify_deforme.R;
import com.cyrolia.jellify_deforme.StartActivity;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

public class ShareHandler extends Handler
{
    public final ShareChooser chooser;

    public ShareHandler(ShareChooser shareChooser)
    {
        // super() binds to the current thread's Looper, so the chooser must be created on a thread
        // that has one.
        super();
        chooser = shareChooser;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // For example, arg1 = 42 sets the bar to 42. The value 101, as posted by
        // ActivationCheckThread and ValidateThread, takes the finish branch.
        if (msg.arg1 <= 100)
        {
            chooser.progressDialog.setProgress(msg.arg1);
        }
        else
        {
            // An exception from dismissing is printed, so the share logic below still runs.
            try {
                if (chooser.progressDialog.isShowing()) {
                    chooser.progressDialog.dismiss();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            DeformEditor editor = StartActivity.deformer;
            // After a cancel nothing is sent, and the flag is reset so the next export starts
            // clear.
            if (editor.cancelled)
            {
                editor.cancelled = false;
            }
            else
            {
                // A null share path means there is no exported file to attach.
                if (chooser.exporter.getSharePath() == null)
                {
                    Toast.makeText(chooser.activity, chooser.activity.getString(R.string.cantsend), Toast.LENGTH_LONG).show();
                }
                else
                {
                    int index = chooser.selectedIndex;

                    // The chosen row's ResolveInfo, read below for its match bits and resolved
                    // filter.
                    ResolveInfo ri = (chooser.adapter.targets == null) ? null : chooser.adapter.targets.get(index).info;

                    // Explicit intent for the chosen target, based on its own intent or the adapter's base intent
                    Intent intent = null;
                    if (chooser.adapter.targets != null)
                    {
                        ShareChooser.ShareTarget target = chooser.adapter.targets.get(index);
                        // A row's own intent wins over the base intent. Either one is copied, so
                        // the adapter's intent is not modified.
                        intent = new Intent(target.intent == null ? chooser.adapter.baseIntent : target.intent);
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                        ActivityInfo ai = target.info.activityInfo;
                        // The explicit component sends the share straight to the picked activity,
                        // bypassing the system chooser.
                        intent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
                    }

                    if ((intent != null) && (chooser.rememberChoice != null) && chooser.rememberChoice.isChecked())
                    {

                        IntentFilter filter = new IntentFilter();

                        String action = intent.getAction();
                        if (action != null)
                        {
                            filter.addAction(action);
                        }
                        Set<String> categories = intent.getCategories();
                        if (categories != null)
                        {
                            Iterator<String> it = categories.iterator();
                            while (it.hasNext())
                            {
                                filter.addCategory(it.next());
                            }
                        }
                        // Added unconditionally, because implicit activity launches match only
                        // filters that declare CATEGORY_DEFAULT.
                        filter.addCategory(Intent.CATEGORY_DEFAULT);

                        // The match category records how the target matched during the query.
                        // MATCH_CATEGORY_TYPE means it matched by MIME type.
                        int cat = ri.match & IntentFilter.MATCH_CATEGORY_MASK;
                        Uri data = intent.getData();

                        if (cat == IntentFilter.MATCH_CATEGORY_TYPE)
                        {
                            // If IntentFilter rejects this MIME type, filter is set to null and no
                            // preferred activity is registered.
                            String mimeType = intent.resolveType(chooser.activity);

                            if (mimeType != null)
                            {
                                try
                                {
                                    filter.addDataType(mimeType);
                                }
                                catch (IntentFilter.MalformedMimeTypeException e)
                                {
                                    filter = null;
                                }
                            }
                        }
                        if ((data != null) && (data.getScheme() != null))
                        {
                            // Scheme, authority and path are copied unless the match was by type
                            // and the data uses the file or content scheme.
                            if ((cat != IntentFilter.MATCH_CATEGORY_TYPE) || (!"file".equals(data.getScheme()) && !"content".equals(data.getScheme())))
                            {
                                filter.addDataScheme(data.getScheme());
                                Iterator<IntentFilter.AuthorityEntry> pIt = ri.filter.authoritiesIterator();
                                if (pIt != null)
                                {
                                    while (pIt.hasNext())
                                    {
                                        IntentFilter.AuthorityEntry entry = pIt.next();
                                        // Copies only the target filter's authorities that match
                                        // the data URI. A negative port is passed as null.
                                        if (entry.match(data) >= 0)
                                        {
                                            int port = entry.getPort();
                                            filter.addDataAuthority(entry.getHost(), port >= 0 ? Integer.toString(port) : null);
                                        }
                                    }
                                }
                                Iterator<PatternMatcher> pathIt = ri.filter.pathsIterator();
                                if (pathIt != null)
                                {
                                    String path = data.getPath();
                                    // Copies only the first path pattern that matches the data
                                    // path.
                                    while (path != null && pathIt.hasNext())
                                    {
                                        PatternMatcher p = pathIt.next();
                                        if (p.match(path))
                                        {
                                            filter.addDataPath(p.getPath(), p.getType());
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (filter != null)
                        {
                            // Every listed target goes into the set of alternatives, and the
                            // highest match value among them becomes the filter's match level.
                            final int N = chooser.adapter.targets.size();
                            ComponentName[] set = new ComponentName[N];
                            int bestMatch = 0;
                            for (int i = 0; i < N; i++)
                            {
                                ResolveInfo r = chooser.adapter.targets.get(i).info;
                                set[i] = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
                                if (r.match > bestMatch)
                                    bestMatch = r.match;
                            }
                            // Makes the chosen component the preferred handler for intents that
                            // match filter.
                            chooser.activity.getPackageManager().addPreferredActivity(filter, bestMatch, set, intent.getComponent());
                        }
                    }

                    if (intent != null)
                    {
                        // setType clears any data URI on the intent, and the filter above has
                        // already read it. The file is shared through the FileProvider authority
                        // "<package>.provider", as JPEG in photo mode and as MP4 or GIF otherwise.
                        File exportedFile = new File(chooser.exporter.getSharePath());
                        // The type depends only on the file name's ending: in GIF mode a path such
                        // as out.mp4 is sent as video/mp4, and any other ending as image/gif.
                        intent.setType(chooser.photoMode ? "image/jpeg" : exportedFile.getName().endsWith(".mp4") ? "video/mp4" : "image/gif");
                        // getUriForFile throws IllegalArgumentException for a file outside the
                        // provider's configured paths.
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(chooser.activity, chooser.activity.getPackageName() + ".provider", exportedFile));
                        chooser.activity.startActivity(intent);
                    }
                }
            }
        }
    }
}
