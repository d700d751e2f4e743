/*
 * Shows the saved deformation projects and starts new ones from a picked image, a camera shot or
 * an image shared in from another app. Picker and camera results both end in loadPhoto, which
 * shows a progress dialog and hands the path to a LoadThread; a tapped list row goes to
 * openProject and an UnpackThread instead. Static fields such as deformer, fileManager, cameraFile
 * and the needsRefresh and intentHandled flags outlive any one instance, and onCreate resets
 * several of them before setupViews inflates the layout. refreshProjectList builds a fresh
 * ProjectAdapter whose constructor starts a background thumbnail loader writing into a bitmap list
 * guarded by the adapter's monitor.
 */
package com.cyrolia.jellify_deforme;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ads.ExitDialog;
import app.ads.MainActivity;
import deform.engine.ActivationCheckThread;
import deform.engine.ActivityCallback;
import deform.engine.AdapterRefreshHandler;
import deform.engine.BitmapLoadThread;
import deform.engine.CancelClickListener;
import deform.engine.DeformEditor;
import deform.engine.DeleteFileListener;
import deform.engine.DismissListener;
import deform.engine.ExternalStorageCache;
import deform.engine.FramePreview;
import deform.engine.LoadResultHandler;
import deform.engine.LoadThread;
import deform.engine.MediaFileFilter;
import deform.engine.NewestFirstComparator;
import deform.engine.OptionClickListener;
import deform.engine.PageSource;
import deform.engine.QuietLoadHandler;
import deform.engine.SelectAndDismissListener;
import deform.engine.ShareChooser;
import deform.engine.UnpackThread;
import deform.engine.ValidateThread;
import app.network.DebugSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Start screen activity; as a PageSource it also reserves output paths for sharing, and it is the
 * click, item click and long-click listener for its own views.
 */
@SuppressLint({"NewApi", "WrongConstant", "ResourceType"})
public class StartActivity extends MainActivity implements PageSource, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    // Shared editor used by loading, opening and sharing; loadPhoto, openProject and onResume
    // recreate it if it is null.
    public static DeformEditor deformer =new DeformEditor();
    public static int rateMode =0;
    // Set true in onCreate; the next onResume rebuilds the project list once and clears it.
    public static boolean needsRefresh =true;
    // Reset in onCreate so that an incoming SEND intent is processed only on the first onResume
    // after creation.
    public static boolean intentHandled =false;
    public static boolean firstRun =false;
    public static boolean promptEnabled =true;
    public static boolean usePrefs =true;
    public static ExternalStorageCache fileManager = new ExternalStorageCache(DeformEditor.appName);
    public static boolean pendingRate = false;
    // Both counters are kept in the "stats" preferences; onResume also raises startCount in
    // memory, but only onCreate writes num_starts.
    public static long shotCount = 0;
    public static long startCount = 0;
    // Target file for the pending camera capture; it is static and is also written to the saved
    // instance state while awaitingCamera is true.
    public static String cameraFile=null;
    public boolean busy;
    // Replaced on every refreshProjectList call; list positions used by the share, open and delete
    // paths index into its paths.
    public ProjectAdapter adapter =null;
    public boolean awaitingCamera=false;
    public LinearLayout noDataLayout;
    public String sharePath;
    // Chooses the .mp4 or .gif extension for the path reserved in shareAnimation.
    public Boolean useVideo=true;

    // Writes the launcher icon to a temporary file and shares it together with the store link.
    public static void shareApp(StartActivity activity) {
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        // The same internal file name is reused on every call, so an earlier icon is overwritten.
        File file = new File(activity.getFilesDir() + File.separator + "temporary_file.png");
        try {
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(byteArrayOutputStream.toByteArray());
            outputStream.close();
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/png");
            intent.putExtra("android.intent.extra.TEXT", "Just found this great app! Find it here:"+activity.getString(R.string.app_name)+" \nAvailable on Google play store,You can also download it from https://play.google.com/store/apps/details?id="+activity.getPackageName());
            // The FileProvider authority is the package name plus ".provider"; if no matching
            // provider exists, getUriForFile throws and the catch only prints the error.
            intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(activity.context, activity.context.getPackageName()+".provider", file));
            // onActivityResult has no branch for request code 200, so this result only refreshes
            // the two preference-derived fields there.
            activity.startActivityForResult(Intent.createChooser(intent, "Share via"), 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Loads the chosen project into the shared deformer before ShareChooser starts, so the chooser
    // acts on that project.
    public final void shareProject(int i) {
        deformer.loadDeformation((String) this.adapter.getItem(i));
        new ShareChooser(this, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // These preferences are read again on every result, before the result code is checked, so
        // returning from Prefs applies the changes even when nothing else happens.
        deformer.lowMemMode = Prefs.isOldStyleUndo(this);
        usePrefs=Prefs.isShowToolTips(this);
        // Cancelled or failed results change nothing else.
        if (resultCode != RESULT_OK) {
            return;
        }
        String filePath;
        if (requestCode == 1) {
            Uri data = intent.getData();
            String path = data.getPath();
            // Asks the content provider for the "_data" column to get a filesystem path; a null
            // cursor leaves filePath null.
            Cursor cursor = managedQuery(data, new String[]{"_data"}, null, null, null);
            if (cursor == null) {
                filePath = null;
            } else {
                int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_data");
                cursor.moveToFirst();
                filePath = cursor.getString(columnIndexOrThrow);
            }
            Exception e;
            if (filePath != null) {
                // A readable path is loaded directly; otherwise the stream is copied to a new .jpg
                // by saveStreamToFile, and a null or "" result means the copy failed and nothing
                // is loaded.
                if (new File(filePath).exists()) {
                    loadPhoto(filePath);
                    return;
                }
                try {
                    String copiedPath = saveStreamToFile(getContentResolver().openInputStream(data));
                    if (copiedPath != null && !copiedPath.equals("")) {
                        loadPhoto(copiedPath);
                    }
                    return;
                } catch (Exception e2) {
                    e = e2;
                }
            } else if (path == null) {
                return;
            } else {
                if (new File(path).exists()) {
                    loadPhoto(path);
                    return;
                }
                try {
                    String copiedPath = saveStreamToFile(getContentResolver().openInputStream(data));
                    if (copiedPath != null && !copiedPath.equals("")) {
                        loadPhoto(copiedPath);
                    }
                    return;
                } catch (Exception e3) {
                    e = e3;
                }
            }
            // Any error from opening or copying the stream is only printed; no message is shown.
            e.printStackTrace();
        } else if (requestCode == 2) {
            SharedPreferences.Editor edit = getSharedPreferences("stats", MODE_PRIVATE).edit();
            shotCount++;
            edit.putLong("num_shots", shotCount);
            edit.apply();
            DebugSettings.logValue("test==", cameraFile);
            loadPhoto(cameraFile);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        int id = view.getId();
        boolean hasFrontCamera;
        if (id == R.id.loadphoto_button) {
            intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
        } else if (id == R.id.shotphoto_button) {
            // NoSuchMethodError is caught along with Exception, so a failing feature query counts
            // as "no camera".
            boolean hasFeature=false;
            try {
                hasFeature = getPackageManager().hasSystemFeature("android.hardware.camera");
            } catch (Exception ignored) {
            } catch (NoSuchMethodError ignored) {
            }
            try {
                hasFrontCamera = getPackageManager().hasSystemFeature("android.hardware.camera.front");
            } catch (Exception e) {
                e.printStackTrace();
                hasFrontCamera = false;
            } catch (NoSuchMethodError e2) {
                e2.printStackTrace();
                hasFrontCamera = false;
            }
            // Capture goes ahead if either a rear or a front camera is reported.
            if (!(!hasFrontCamera && !hasFeature)) {
                try {
                    Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // createShotPath returns null without external storage; new File(null) then
                    // throws and the catch shows the storage message.
                    cameraFile=createShotPath();
                    File file = new File(cameraFile);
                    // Removes any file at that path before the camera writes to it.
                    file.delete();
                    captureIntent.putExtra("output", FileProvider.getUriForFile(this, getPackageName()+".provider",file));
                    // While this is true, onSaveInstanceState keeps cameraFile so the result can
                    // still be found if the activity is recreated during capture.
                    awaitingCamera=true;
                    startActivityForResult(captureIntent, 2);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.cantsdcard), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.cantcamera), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.menuBtn) {
            Intent i=new Intent(this, Prefs.class);
            startActivityForResult(i,1);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        DebugSettings.log("StartActivity", "onCreate");
        // Restores the capture path saved in onSaveInstanceState.
        if (bundle != null) {
            cameraFile = bundle.getString("KEY_CAMERAFILE");
            DebugSettings.log("StartActivity", "onCreate:"+ cameraFile);
        }
        needsRefresh=true;
        deformer.init(this);
        usePrefs=Prefs.isShowToolTips(this);
        promptEnabled=false;
        // firstRun is true only when num_starts is missing or 0; the stored value is written back
        // plus one, so a stored 4 gives startCount 4 and writes 5.
        SharedPreferences sharedPreferences = getSharedPreferences("stats", MODE_PRIVATE);
        startCount = sharedPreferences.getLong("num_starts", 0);
        shotCount = sharedPreferences.getLong("num_shots", 0);
        firstRun = startCount == 0;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong("num_starts", startCount + 1);
        edit.apply();
        intentHandled=false;
        // setupViews calls setContentView, so views such as img_no_data can be found only after
        // it.
        setupViews();
        noDataLayout = findViewById(R.id.img_no_data);
        // Looks for a marker file whose base name has a given byte sum.
        boolean markerFound = false;
        File filesDir = getFilesDir();
        if (filesDir != null) {
            File[] listFiles = filesDir.listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    String fileName = file.getName();
                    // Names without a dot, or with a dot only at the start, are skipped, and only
                    // the part before the last dot is summed; "a.b.png" sums the bytes of "a.b".
                    int lastIndexOf = fileName.lastIndexOf('.');
                    if (!(lastIndexOf == -1 || lastIndexOf == 0)) {
                        // getBytes uses the platform default charset, and bytes are signed, so any
                        // byte of 128 or more is subtracted from the sum.
                        byte[] bytes = fileName.substring(0, lastIndexOf).getBytes();
                        int sum = 0;
                        for (byte b : bytes) {
                            sum += b;
                        }
                        // The scan stops at the first matching file.
                        if (sum == 1173) {
                            markerFound = true;
                            break;
                        }
                    }
                }
            }
        }
        if (markerFound) {
            promptEnabled = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row position selects the project path at the same index in the adapter.
        openProject((String) this.adapter.getItem(position));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the flag is cleared here, later resumes keep the existing list unless
        // needsRefresh is set true again.
        if (needsRefresh) {
            refreshProjectList();
            needsRefresh = false;
        }
        if (!intentHandled) {
            intentHandled = true;
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if ("android.intent.action.SEND".equals(intent.getAction())) {
                if (extras.containsKey("android.intent.extra.STREAM")) {
                    try {
                        // The shared stream is copied to a new file, loaded straight into the
                        // deformer on this thread and DeformScreen opens only when loadImage
                        // reports success.
                        String copiedPath = saveStreamToFile(getContentResolver().openInputStream((Uri) extras.getParcelable("android.intent.extra.STREAM")));
                        if (!(copiedPath == null || copiedPath.equals(""))) {
                            startCount++;
                            if (deformer == null) {
                                deformer = new DeformEditor();
                            }
                            if (deformer.loadImage(copiedPath)) {
                                startActivity(new Intent(this, DeformScreen.class));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Counts every resume in memory only; nothing here writes it back to preferences.
        startCount++;
        // A pending rate request is consumed once and cleared before rateApp runs.
        if (pendingRate) {
            pendingRate = false;
            rateApp();
        }
    }

    // Lists the deformation directory through MediaFileFilter, sorts the names newest first and
    // turns them into full paths; a missing or empty directory shows noDataLayout.
    public void refreshProjectList() {
        File file = new File(deformer.getDeformationDir());
        ArrayList paths = new ArrayList();
        ArrayList names = new ArrayList();
        if (file.exists()) {
            String[] list = file.list(new MediaFileFilter(this));
            for (String name : list) {
                names.add(name);
            }
            String dir = deformer.getDeformationDir() + "/";
            // The comparator gets the directory with a trailing slash, as it needs it to locate
            // each named file.
            Collections.sort(names, new NewestFirstComparator(this, dir));
            for (int i = 0; i < names.size(); i++) {
                paths.add(file+"/"+((String) names.get(i)));
            }
        }
        if (paths.size() == 0) {
            noDataLayout.setVisibility(LinearLayout.VISIBLE);
        } else {
            noDataLayout.setVisibility(LinearLayout.GONE);
        }
        // Each call builds a new adapter, which starts its own thumbnail loading thread.
        this.adapter = new ProjectAdapter(this, paths);
        ListView listView = findViewById(R.id.listview);
        if (listView != null) {
            listView.setAdapter(this.adapter);
        }
    }

    // These static forwarders take the activity explicitly and call the matching instance method.
    public static void requestShareProject(StartActivity activity, int i) {
        activity.shareProject(i);
    }

    public static void requestOpenStorePage(StartActivity activity) {
        activity.openStorePage();
    }

    public static void requestDeleteProject(StartActivity activity, int i) {
        activity.confirmDeleteProject(i);
    }

    // Copies the stream into a new file; returns null if no file name is available, "" on failure.
    public final String saveStreamToFile(InputStream stream) {
        try {
            // Reserves a unique .jpg path with the "Caricature" prefix; a null path means no file
            // could be placed.
            String path = fileManager.uniqueFilePath("Caricature", "", ".jpg");
            if (path == null) {
                return null;
            }
            FileOutputStream outputStream = new FileOutputStream(new File(path));
            // Copies in 16 KB chunks until read returns -1, then closes both streams and returns
            // the path.
            byte[] buffer = new byte[16384];
            while (true) {
                int read = stream.read(buffer, 0, buffer.length);
                if (read == -1) {
                    outputStream.close();
                    stream.close();
                    return path;
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // Any exception gives "", which callers treat the same as null: nothing is loaded.
            return "";
        }
    }

    public void openProject(String path){
        if (deformer  == null) {
            deformer = new DeformEditor();
        }
        // The indeterminate dialog goes to QuietLoadHandler, which receives the UnpackThread's
        // outcome.
        ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading), true);
        busy =false;
        QuietLoadHandler loadHandler = new QuietLoadHandler(this, progress);
        new UnpackThread(this, path, loadHandler).start();
    }

    public final void loadPhoto(String path) {
        if (deformer == null) {
            deformer = new DeformEditor();
        }
        ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading), true);
        // The path is checked after the dialog is shown, so the dialog is dismissed at once before
        // the "can't load" toast.
        if (path == null || path.length() == 0) {
            progress.dismiss();
            Toast.makeText(this, getString(R.string.cantload), Toast.LENGTH_LONG).show();
            return;
        }LoadResultHandler loadHandler = new LoadResultHandler(this, progress);
        new LoadThread(this, path, loadHandler).start();
    }

    // Returns a free "shot" file path in the external shots folder, or null without external storage.
    public final String createShotPath() {
        // Only works when external storage reports "mounted"; the folder is created if missing.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            String dir = Environment.getExternalStorageDirectory() + "/";
            dir = dir + DeformEditor.appName + "/DeformerShots/";
            new File(dir).mkdirs();
            String name = "shot";
            // Probes names without creating a file: with shot.jpg and shot_1.jpg present, the
            // result ends in shot_2.jpg.
            if (new File(dir + name + ".jpg").exists()) {
                int i = 1;
                while (true) {
                    name = "shot_" + i;
                    if (!new File(dir + name + ".jpg").exists()) {
                        break;
                    }
                    i++;
                }
            }
            dir = dir + name + ".jpg";
            return dir;
        }
        Toast.makeText(this,getString(R.string.cantsdcard), Toast.LENGTH_SHORT).show();
        return null;
    }

    @Override
    public boolean shareAnimation(Handler handler) {
        this.sharePath=null;
        this.sharePath = fileManager.uniqueFilePath(getString(R.string.sendprefix), "",useVideo.booleanValue()?".mp4":".gif");
        if (this.sharePath == null) {
            return false;
        }
        new ActivationCheckThread(this, handler).start();
        return true;
    }
    @Override
    public String getSharePath() {
        // Returns the path reserved by the latest shareAnimation or shareImage call, or null if
        // that reservation failed.
        return this.sharePath;
    }
    @Override
    public boolean shareImage(Handler handler) {
        this.sharePath=null;
        // Same as shareAnimation but reserves a .jpg path and starts ValidateThread.
        this.sharePath = fileManager.uniqueFilePath(getString(R.string.sendprefix), "", ".jpg");
        if (this.sharePath == null) {
            return false;
        }new ValidateThread(this, handler).start();
        return true;
    }

    public final void confirmDeleteProject(int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getString(R.string.askdeleteproj);
        String yes = getString(R.string.yes);
        // The dialog cannot be cancelled by back or outside taps; the yes listener receives the
        // row position to delete.
        builder.setMessage(message).setCancelable(false).setPositiveButton(yes, new DeleteFileListener(this, i))
                .setNegativeButton(getString(R.string.no), new CancelClickListener(this));
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        // Back shows ExitDialog with an ActivityCallback instead of finishing at once.
        new ExitDialog(this, new ActivityCallback(this)).show();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The layout is inflated again, so noDataLayout is fetched again and the list gets a new
        // adapter.
        setupViews();
        noDataLayout = findViewById(R.id.img_no_data);
        refreshProjectList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Builds a title-less dialog with share, delete and close actions for the long-pressed
        // row.
        Dialog dialog = new Dialog(this);
        // Window features must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choose);
        try {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        LinearLayout delete=(LinearLayout)dialog.findViewById(R.id.loutDelete);
        View share=dialog.findViewById(R.id.loutShare);
        share.setOnClickListener(new SelectAndDismissListener(this,position,dialog));
        View layoutClose = dialog.findViewById(R.id.img_close);
        layoutClose.setOnClickListener(new DismissListener(this,dialog));
        delete.setOnClickListener(new OptionClickListener(this,position,dialog));
        dialog.show();
        // Returning false reports the long click as unconsumed, so the list may continue its own
        // long-press handling, such as the context menu registered in setupViews.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only a capture in progress needs its target path kept.
        if (awaitingCamera) {
            bundle.putString("KEY_CAMERAFILE", cameraFile);
            DebugSettings.log("StartActivity", "onSaveInstanceState:"+ cameraFile);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void rateApp() {
        // Only rateMode 0 opens the market details view for this package.
        if (rateMode == 0 && ("market://details?id=" + getPackageName()).length() != 0) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
        }
    }

    public final void setupViews() {
        // setContentView replaces the whole view tree, so every listener is bound again here.
        setContentView(R.layout.main);
        View loadButton = findViewById(R.id.loadphoto_button);
        View shotButton = findViewById(R.id.shotphoto_button);
        View menuButton = findViewById(R.id.menuBtn);
        loadButton.setOnClickListener(this);
        shotButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        ListView listView = findViewById(R.id.listview);
        if (listView != null) {
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
            // Registers the list for context menus.
            registerForContextMenu(listView);
        }
    }

    public final void openStorePage() {
        // Opens the store web page for this package in a browser.
        startActivity(new Intent("android.intent.action.VIEW",
                Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
    }

    // Adapter over project paths, with two thumbnail slots per project that the background loader
    // fills.
    public class ProjectAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<String> paths;
        // Two bitmaps per project, stored at index 2 * position and 2 * position + 1.
        public ArrayList<Bitmap> thumbnails = new ArrayList();
        /**
         * Fills 2 * size null slots before the loader starts, so every index it or getView touches
         * exists.
         */
        public ProjectAdapter(Context context, ArrayList<String> paths){
            this.context=context;
            this.paths=paths;
            int size=paths.size();
            for (int i = 0; i < size; i++) {
                this.thumbnails.add(null);
                this.thumbnails.add(null);
            }
            AdapterRefreshHandler adapterRefreshHandler = new AdapterRefreshHandler(this);
            // The loader gets this adapter and an AdapterRefreshHandler bound to it.
            new BitmapLoadThread(this,adapterRefreshHandler).start();
        }
        /**
         * Out-of-range positions are ignored; the path and both thumbnails of the row are removed.
         */
        public void removeItem(int i) {
            if (i >= 0) {
                if (i < this.paths.size()) {
                    this.paths.remove(i);
                    synchronized (this) {
                        // Removing i * 2 twice drops the pair, since the second element shifts
                        // down; for i = 1, indices 2 and 3 go.
                        this.thumbnails.remove(i * 2);
                        this.thumbnails.remove(i * 2);
                    }
                    notifyDataSetChanged();
                }
            }
        }
        @Override
        public int getCount() {
            return this.paths.size();
        }

        @Override
        public Object getItem(int i) {
            return this.paths.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Row height follows the left thumbnail at half the list width, capped at four fifths
            // of the list height; without a thumbnail it is half the list height.
            int halfHeight;
            int height = viewGroup.getHeight();
            int parentWidth = viewGroup.getWidth();
            if (view == null) {
                // A FramePreview is created only when no recycled view is passed in.
                view = new FramePreview(this.context);
                view.setLayoutParams(new AbsListView.LayoutParams(parentWidth, height / 2));
                halfHeight = height / 2;
            } else {
                halfHeight = height / 2;
            }
            FramePreview preview = (FramePreview) view;
            String path = this.paths.get(i);
            Bitmap[] bitmaps = new Bitmap[2];
            // Reads both slots under the same lock that removeItem takes, so the pair is read
            // consistently.
            synchronized (this) {
                bitmaps[0] = this.thumbnails.get(i * 2);
                bitmaps[1] = this.thumbnails.get((i * 2) + 1);
            }
            // Example: a 400x600 bitmap in a 1080x1800 list gives 600*1080/800 = 810, below the
            // 1440 cap, so the row is 810 high.
            int rowHeight = (bitmaps[0] != null ? Math.min((bitmaps[0].getHeight() * parentWidth) / (bitmaps[0].getWidth() * 2), (height * 4) / 5) : halfHeight) ;
            preview.setLayoutParams(new AbsListView.LayoutParams(parentWidth, rowHeight));
            preview.leftBitmap = bitmaps[0];
            if (preview.leftBitmap != null) {
                // Image dimensions come from the left bitmap only; the right bitmap is assigned
                // whether or not it has loaded.
                preview.imageWidth = preview.leftBitmap.getWidth();
                preview.imageHeight = preview.leftBitmap.getHeight();
            }
            preview.rightBitmap = bitmaps[1];
            return preview;
        }
    }
}
