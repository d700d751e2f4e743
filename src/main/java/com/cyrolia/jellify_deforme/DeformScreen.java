/*
 * Runs the photo deformation editor screen. It binds the toolbar views, turns clicks and image
 * touches into calls on the shared editor in StartActivity.deformer, and receives that editor's
 * render callbacks to update the undo, redo and play buttons. The screen switches between an
 * editing layout and a preview layout in which effect thumbnails, save and share appear, and each
 * panel button closes the other panels before opening its own. Saving and sharing build a
 * timestamped or unique path and start background threads that report to handlers. onCreate must
 * run first, because it registers the screen as the editor's render listener and binds the views
 * the other methods use.
 */
package com.cyrolia.jellify_deforme;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.MainActivity;

import deform.engine.AnimationTask;
import deform.engine.AssetTemplateMapper;
import deform.engine.CancelDialog;
import deform.engine.DeformEditor;
import deform.engine.DeformInteraction;
import deform.engine.DialogCancelListener;
import deform.engine.DialogDiscardListener;
import deform.engine.FileScanner;
import deform.engine.LoadDeformTask;
import deform.engine.ModeSelectListener;
import deform.engine.PageSource;
import deform.engine.PreviewRefresher;
import deform.engine.ProcessingThread;
import deform.engine.SaveImageThread;
import deform.engine.SaveProgressHandler;
import deform.engine.SaveResultHandler;
import deform.engine.SaveThread;
import deform.engine.ScreenProcessingThread;
import deform.engine.ScreenRefreshTask;
import deform.engine.ShareChooser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

/**
 * Main deformation screen.
 */
@SuppressLint({"WrongConstant", "ResourceType"})
public class DeformScreen extends MainActivity implements View.OnClickListener, DeformInteraction,
        PageSource, SeekBar.OnSeekBarChangeListener {
    // Counts of the tool, size and strength buttons. initViews sizes its view arrays from them,
    // and the click handlers and updateSelection scan that many entries, so each count must match
    // the number of views bound there: 7, 3 and 3.
    public static int toolSizeCount = 3;
    public static int strengthCount = 3;
    public static int toolCount = 7; //0 - move
    // Static, so the view bound by the most recent onCreate is reachable without an instance;
    // mapPoint and setPreviewMode read it from here.
    public static DeformScreenView deformView;
    // Static, so the preview state outlives a single instance: onCreate reapplies whatever value
    // it holds through setPreviewMode.
    public static boolean previewMode = false;
    // Holds the dark-play-background preference, re-read from Prefs on each play or hide click. It
    // chooses the dark icons and the transparent content background; whether an animation runs is
    // StartActivity.deformer.animating.
    public static boolean playing;
    // False after the hide button has hidden the editing controls. updateUndoButtons changes
    // nothing while it is false, so a render callback cannot bring undo or redo back into view.
    public boolean controlsVisible = true;
    // Picks .mp4 over .gif for saved and shared animations; onCreate sets it true once its views
    // are bound.
    public boolean animated;
    // Index into toolViews as initViews fills it: 0 move, 1 zoom in, 2 zoom out, 3 rotate left, 4
    // rotate right, 5 bomb, 6 undo.
    public int selectedTool;
    public int selectedSize; //0 small, 1 medium, 2 large
    public int selectedStrength; //0 heavy, 1 medium, 2 low
    public View toolsBar;
    public RelativeLayout sizesBar;
    public RelativeLayout strengthBar;
    public RelativeLayout presetsBar;
    public HorizontalScrollView presetScroll;
    public RelativeLayout popupLayout;
    public View effectsBar;
    public SeekBar powerSeekBar;
    // Open flags for the presets, popup and tools panels. The hide methods clear them, and
    // handleTouch and onBackPressed check them to close an open panel before anything else
    // happens.
    public boolean presetsOpen = false;
    public boolean popupOpen = false;
    public boolean toolsOpen = false;
    public ImageView nextButton;
    public ImageView sendButton;
    public ImageView saveButton;
    public ImageView effectNoButton;
    public ImageView effect1Button;
    public ImageView effect2Button;
    public ImageView effect3Button;
    // 72-pixel previews built by makePreviews: slot 0 holds the plain centre crop and slots 1 to 3
    // hold the same crop after effects 0, 1 and 2, matching the effect1 to effect3 buttons.
    // setPreviewMode(false) drops all four.
    public Bitmap thumbnails[] = new Bitmap[4];
    // Target path of the last share request, or null when no path could be made; getSharePath
    // returns it.
    public String sharePath;
    public RelativeLayout levelButton;
    public boolean landscape = false;
    public ImageView playButton;
    public RelativeLayout powerBar;
    // True while the strength bar is shown; isLevelTouch answers false whenever this is false.
    public boolean levelOpen = false;
    // Copy of StartActivity.usePrefs, refreshed in refreshDeformation and after the settings
    // screen returns.
    public boolean hintsEnabled = false;
    public ImageView toolsButton;
    public ImageView hideButton;
    public RelativeLayout toolsLayout;
    public RelativeLayout undoButton;
    public RelativeLayout redoButton;
    public RelativeLayout presetsButton;
    // View arrays filled by initViews. A button's index in its array is the value stored in
    // selectedTool, selectedSize or selectedStrength, or the preset number that onClick acts on.
    public RelativeLayout[] toolViews;
    public ImageView[] sizeViews;
    public ImageView[] strengthViews;
    public ImageView[] presetViews;

    // Fits the editor's image to a w by h area, starts a LoadDeformTask, and shows the editor's
    // display bitmap in the view. With tooltips on, each call increments a counter in the private
    // tooltip preferences and shows the move tip as a long custom toast at the bottom for the
    // first three calls: the counts after increment are 1, 2 and 3, and 4 fails the cnt < 4 test.
    public void refreshDeformation(int w, int h) {
        StartActivity.deformer.fitImage(w, h, false, false);
        new LoadDeformTask(this).execute(new Void[0]);
        deformView.setImageBitmap(StartActivity.deformer.getDisplayBitmap());
        // The tooltip preference cached in StartActivity decides whether the counter is touched at
        // all; with tooltips off the stored count stays as it is.
        hintsEnabled = StartActivity.usePrefs;
        //display few tips/hints...
        if (hintsEnabled) {
            SharedPreferences tooltipPrefs = this.getSharedPreferences("tooltip", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = tooltipPrefs.edit();
            long cnt = tooltipPrefs.getLong("tooltip_count", 0);
            cnt++;
            prefsEditor.putLong("tooltip_count", cnt);
            // commit writes the new count before returning, so the next call reads the incremented
            // value.
            prefsEditor.commit();
            if (cnt < 4) {
                String msg = getString(R.string.movetip);
                {
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.tt,
                            (ViewGroup) findViewById(R.id.tt_layout_root));
                    TextView tv = layout.findViewById(R.id.message);
                    tv.setText(msg);
                    Toast toast = new Toast(this);
                    toast.setGravity(Gravity.BOTTOM, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                }
            }
        }
    }

    // Render callback that shows undo while the editor reports a deformation and redo while it
    // reports canRedo. It does nothing while the controls are hidden, and nothing before onCreate
    // has bound undoButton. redoButton is used unchecked because both buttons are bound together
    // in onCreate.
    @Override
    public void updateUndoButtons() {
        if (controlsVisible) {
            if (undoButton != null) {
                if (StartActivity.deformer.deformed) {
                    undoButton.setVisibility(View.VISIBLE);
                } else {
                    undoButton.setVisibility(View.INVISIBLE);
                }

                if (StartActivity.deformer.canRedo) {
                    redoButton.setVisibility(View.VISIBLE);
                } else {
                    redoButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    // Chooses the play button icon from two flags. While the editor animates, it shows pause_dark
    // when playing holds the dark-background preference and pause otherwise. While idle, it shows
    // play_dark only when that preference is on and the controls are hidden, and play in every
    // other case. Example: idle, dark preference on, controls visible gives play.
    @Override
    public void updatePlayButton() {
        ImageView imageView;
        int resID;

        if (StartActivity.deformer.animating) {
            if (DeformScreen.playing) {
                imageView = playButton;
                resID = R.drawable.pause_dark;
            } else {
                imageView = playButton;
                resID = R.drawable.pause;
            }
        } else if (DeformScreen.playing) {
            imageView = playButton;
            resID = controlsVisible ? R.drawable.play : R.drawable.play_dark;
        } else {
            imageView = playButton;
            resID = R.drawable.play;
        }

        imageView.setImageResource(resID);
    }

    // Request code 3 only needs a redraw. Any other result, such as the settings screen opened
    // with code 1, re-reads the undo-style and tooltip preferences and rebuilds the undo buffers
    // to match. Low-memory mode keeps only the buffer that offsets currently uses and moves it to
    // slot 0, while full mode allocates fresh arrays for slots 1 and 2.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3) {
            deformView.invalidate();
        } else {
            StartActivity.deformer.lowMemMode = Prefs.isOldStyleUndo(DeformScreen.this);
            int i, mx = 0;

            if (StartActivity.deformer.lowMemMode) {
                // Each pass frees a pool slot unless it is the live offsets array, and records the
                // live slot's index in mx. Example: with offsets in slot 2, slots 0 and 1 are
                // dropped and mx ends at 2.
                for (i = 0; i < 3; i++) {
                    if (StartActivity.deformer.offsets != StartActivity.deformer.bufferPool[i]) {
                        if (StartActivity.deformer.bufferPool[i] != null) {
                            StartActivity.deformer.bufferPool[i] = null;
                        }
                    }
                    if (StartActivity.deformer.offsets == StartActivity.deformer.bufferPool[i]) {
                        mx = i;
                    }
                }
                // Moves the live buffer into slot 0, the slot undo and redo treat as the newest
                // state; when it already sits there nothing moves.
                if (mx != 0) {
                    StartActivity.deformer.bufferPool[0] = StartActivity.deformer.bufferPool[mx];
                    StartActivity.deformer.bufferPool[mx] = null;
                }
                // With a single buffer kept there is no buffer state to redo into, so canRedo is
                // cleared and the buttons are refreshed through the render listener.
                StartActivity.deformer.canRedo = false;
                if (StartActivity.deformer.renderListener != null) {
                    StartActivity.deformer.renderListener.updateUndoButtons();
                }
                // Requests a collection, runs pending finalizers, then requests another collection
                // after the slots have been dropped; the runtime may treat both gc calls as hints.
                System.gc();
                System.runFinalization();
                System.gc();
            } else {
                try {
                    // Each slot holds imageWidth * 2 * imageHeight ints, two per pixel. A 400 by
                    // 300 image needs 240000 ints, about 960 KB per slot. The product is computed
                    // in int arithmetic.
                    StartActivity.deformer.bufferPool[1] = new int[StartActivity.deformer.imageWidth * 2 * StartActivity.deformer.imageHeight];
                    try {
                        StartActivity.deformer.bufferPool[2] = new int[StartActivity.deformer.imageWidth * 2 * StartActivity.deformer.imageHeight];
                        // The history is reset only when both slots were allocated: revision goes
                        // back to 0, the image is marked undeformed and redo is cleared.
                        StartActivity.deformer.revision = 0;
                        StartActivity.deformer.deformed = false;
                        StartActivity.deformer.canRedo = false;
                        if (StartActivity.deformer.renderListener != null) {
                            StartActivity.deformer.renderListener.updateUndoButtons();
                        }
                    } catch (OutOfMemoryError e) {
                        StartActivity.deformer.bufferPool[2] = null;
                    }
                } catch (OutOfMemoryError e) {
                    StartActivity.deformer.bufferPool[1] = null;
                }
            }
            // The tooltip preference is stored in the shared flag that refreshDeformation reads on
            // its next call.
            StartActivity.usePrefs = Prefs.isShowToolTips(DeformScreen.this);
            hintsEnabled = StartActivity.usePrefs;
        }
    }

    // Single click handler for every bound button. Preset images are matched first by identity,
    // because they are created in code without ids; every other view is dispatched on its id. Each
    // button that opens a panel closes the others first, so onClick never leaves more than one of
    // tools, presets and level open.
    @Override
    public void onClick(View v) {
        int i;
        //Preset?
        for (i = 0; i < presetViews.length; i++) {
            if (v == presetViews[i]) {
                break;
            }
        }
        if (i == presetViews.length) {
            i = -1;
        }
        if (i != -1) {
            hidePresets();
            // Indices 0 to 3 are the four built-in whole-image warps. Higher indices name mask
            // templates in templateNames, which relies on presetViews and templateNames sharing
            // one order, as initViews builds them.
            if (i < 4) {
                switch (i) {
                    case 0:
                        try {
                            StartActivity.deformer.swirl();
                        } catch (Exception | OutOfMemoryError e) {
                        }
                        break;
                    case 1:
                        StartActivity.deformer.pinch();
                        break;
                    case 2:
                        StartActivity.deformer.bulge();
                        break;
                    case 3:
                        StartActivity.deformer.fisheye();
                        break;
                    default:
                        break;
                }
            } else {
                DeformEditor editor = StartActivity.deformer;
                String maskName = StartActivity.deformer.templateNames[i] + ".msk";
                // The current deformation is committed before the template warp is added.
                // applyWarp then gets the rectangle that unionFaceRect computes from the offsets,
                // the image size and an AssetTemplateMapper over the <name>.msk asset, at strength
                // 64, the top of the level range.
                editor.commitDeformation();
                editor.applyWarp(editor.faceFinder.unionFaceRect(editor.offsets, editor.imageWidth, editor.imageHeight, new AssetTemplateMapper(this,
                        maskName)), 64, true);
                if (editor.renderListener != null) {
                    editor.renderListener.refresh();
                    editor.renderListener.updateUndoButtons();
                }
            }
            return;
        }

        Rect rr;
        switch (v.getId()) {
            // Undo closes every panel first. In low-memory mode it lowers the global strength by 8
            // and rewarps the whole image. Example: strength 20 goes to 12, then 4, then 0 after
            // clamping from -4, and reaching 0 marks the image undeformed. At strength 0 nothing
            // happens.
            case R.id.undo: {
                hidePresets();
                closeTools();
                hidePopup();
                hideLevel();
                if (StartActivity.deformer.lowMemMode) {
                    if (StartActivity.deformer.strength > 0) {
                        StartActivity.deformer.strength -= 8;

                        if (StartActivity.deformer.strength < 0) {
                            StartActivity.deformer.strength = 0;
                        }
                        if (StartActivity.deformer.strength == 0) {
                            StartActivity.deformer.deformed = false;
                        }
                        StartActivity.deformer.canRedo = true;
                        rr = new Rect(0, 0, StartActivity.deformer.imageWidth, StartActivity.deformer.imageHeight);
                        StartActivity.deformer.applyWarp(rr, StartActivity.deformer.strength, true);
                        if (StartActivity.deformer.renderListener != null) {
                            StartActivity.deformer.renderListener.refresh();
                            StartActivity.deformer.renderListener.updateUndoButtons();
                        }
                    }
                } else {
                    // Buffer mode needs a live offsets array and slot 1; without them undo does
                    // nothing.
                    if ((StartActivity.deformer.offsets == null) || (StartActivity.deformer.bufferPool[1] == null)) {
                        break;
                    }

                    // Undo steps one slot down the chain: from slot 0 to slot 1, or from slot 1 to
                    // slot 2. Slot 2 is then filled with zeros and the image is marked undeformed.
                    // When offsets already sits in slot 2, or the next slot is missing, the click
                    // ends with no change.
                    if ((StartActivity.deformer.offsets == StartActivity.deformer.bufferPool[0]) && (StartActivity.deformer.bufferPool[1] != null)) {
                        StartActivity.deformer.offsets = StartActivity.deformer.bufferPool[1];
                    } else if ((StartActivity.deformer.offsets == StartActivity.deformer.bufferPool[1]) && (StartActivity.deformer.bufferPool[2] != null)) {
                        StartActivity.deformer.offsets = StartActivity.deformer.bufferPool[2];
                        for (int j = 0, sz = StartActivity.deformer.bufferPool[2].length; j < sz; j++) {
                            StartActivity.deformer.bufferPool[2][j] = 0;
                        }
                        StartActivity.deformer.deformed = false;
                    } else {
                        break;
                    }

                    StartActivity.deformer.canRedo = true;
                    // `revision` counts the buffer steps. Reaching 0 or below marks the image as
                    // undeformed, which hides the undo button through `updateUndoButtons()`.
                    StartActivity.deformer.revision--;
                    if (StartActivity.deformer.revision <= 0) {
                        StartActivity.deformer.deformed = false;
                    }
                    // Rewarps the whole image from the newly selected offsets at the current
                    // strength, then redraws and updates the buttons.
                    rr = new Rect(0, 0, StartActivity.deformer.imageWidth, StartActivity.deformer.imageHeight);
                    StartActivity.deformer.applyWarp(rr, StartActivity.deformer.strength, true);
                    if (StartActivity.deformer.renderListener != null) {
                        StartActivity.deformer.renderListener.refresh();
                        StartActivity.deformer.renderListener.updateUndoButtons();
                    }
                    break;
                }
            break;
            }
            // Redo mirrors undo. Low-memory mode raises strength by 8 up to the cap of 64, which
            // is also the seek bar maximum. Example: 60 becomes 68, is clamped to 64, and that
            // clears canRedo. At strength 64 nothing changes, and the case ends before the buffer
            // logic.
            case R.id.redo: {
                hidePresets();
                closeTools();
                hidePopup();
                hideLevel();
                if (StartActivity.deformer.lowMemMode) {
                    if (StartActivity.deformer.strength < 64) {
                        StartActivity.deformer.strength += 8;
                        if (StartActivity.deformer.strength > 64) {
                            StartActivity.deformer.strength = 64;
                        }

                        if (StartActivity.deformer.strength == 64) {
                            StartActivity.deformer.canRedo = false;
                        }
                        StartActivity.deformer.deformed = true;
                        StartActivity.deformer.applyWarp(new Rect(0, 0, StartActivity.deformer.imageWidth, StartActivity.deformer.imageHeight), StartActivity.deformer.strength, true);
                        if (StartActivity.deformer.renderListener != null) {
                            StartActivity.deformer.renderListener.refresh();
                            StartActivity.deformer.renderListener.updateUndoButtons();
                        }
                    }
                    break;
                }
                // Buffer mode has nothing to redo without offsets and slot 1.
                if ((StartActivity.deformer.offsets == null) || (StartActivity.deformer.bufferPool[1] == null)) {
                    break;
                }
                // Offsets in slot 0 is already the newest state, so redo only clears canRedo and
                // refreshes.
                if (StartActivity.deformer.offsets == StartActivity.deformer.bufferPool[0]) {
                    StartActivity.deformer.canRedo = false;
                    if (StartActivity.deformer.renderListener != null) {
                        StartActivity.deformer.renderListener.refresh();
                        StartActivity.deformer.renderListener.updateUndoButtons();
                    }
                    break;
                }
                // Redo walks the chain back toward slot 0: 1 to 0, or 2 to 1. Reaching slot 0
                // clears `canRedo`.
                if ((StartActivity.deformer.offsets == StartActivity.deformer.bufferPool[1]) && (StartActivity.deformer.bufferPool[0] != null)) {
                    StartActivity.deformer.offsets = StartActivity.deformer.bufferPool[0];
                    StartActivity.deformer.canRedo = false;
                } else if ((StartActivity.deformer.offsets == StartActivity.deformer.bufferPool[2]) && (StartActivity.deformer.bufferPool[1] != null)) {
                    StartActivity.deformer.offsets = StartActivity.deformer.bufferPool[1];
                }

                // Every redo that gets this far raises revision, rewarps the whole image and marks
                // it deformed.
                StartActivity.deformer.revision++;
                rr = new Rect(0, 0, StartActivity.deformer.imageWidth, StartActivity.deformer.imageHeight);
                StartActivity.deformer.applyWarp(rr, StartActivity.deformer.strength, true);
                StartActivity.deformer.deformed = true;
                if (StartActivity.deformer.renderListener != null) {
                    StartActivity.deformer.renderListener.refresh();
                    StartActivity.deformer.renderListener.updateUndoButtons();
                }
                break;
            }
            // Opening the tools panel hides undo, redo, presets and level, fades in the tools,
            // sizes and strength bars over 500 ms with a decelerating curve, and marks the tools
            // button as selected. A second click closes the panel through closeTools, which
            // restores those buttons.
            case R.id.tools: {
                hidePresets();
                hidePopup();
                hideLevel();

                if (toolsOpen) {
                    closeTools();
                } else {
                    undoButton.setVisibility(View.INVISIBLE);
                    redoButton.setVisibility(View.INVISIBLE);
                    presetsButton.setVisibility(View.INVISIBLE);
                    levelButton.setVisibility(View.INVISIBLE);
                    Animation animation = new AlphaAnimation(0, 1);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setDuration(500);
                    toolsBar.setVisibility(View.VISIBLE);
                    toolsBar.startAnimation(animation);
                    // Sets the size buttons to the current tool's icons as the bars appear.
                    updateToolIcons();

                    //Sizes/strength = 3 x 3 matrix
                    animation = new AlphaAnimation(0, 1);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setDuration(500);
                    sizesBar.setVisibility(View.VISIBLE);
                    sizesBar.setAnimation(animation);
                    sizesBar.startAnimation(animation);

                    animation = new AlphaAnimation(0, 1);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setDuration(500);
                    strengthBar.setVisibility(View.VISIBLE);
                    strengthBar.setAnimation(animation);

                    toolsOpen = true;
                    toolsButton.setBackgroundResource(R.drawable.btn_bkg_sel);
                }
            }
            break;
            // Toggles the presets bar without animation; the button background shows the selected
            // state while the bar is open.
            case R.id.presets: {
                closeTools();
                hidePopup();
                hideLevel();

                if (presetsOpen) {
                    hidePresets();
                } else {
                    presetsBar.setVisibility(View.VISIBLE);
                    presetsOpen = true;
                    presetsButton.setBackgroundResource(R.drawable.btn_bkg_sel);
                }
                break;
            }
            case R.id.strength_h:
            case R.id.strength_m:
            case R.id.strength_l:
                // The clicked view's array index becomes selectedStrength. updateToolImage sends
                // the new tool, size and strength to the editor, and updateSelection moves the
                // highlight. A view not in the array leaves the selection unchanged.
                for (i = 0; i < strengthCount; i++) {
                    if (strengthViews[i] == v) {
                        break;
                    }
                }
                if (i == strengthCount) {
                    i = -1;
                }

                if (i != -1) {
                    selectedStrength = i;
                    updateToolImage();
                    updateSelection();
                }
                break;
            case R.id.tool_move:
            case R.id.tool_bomb:
            case R.id.tool_rotleft:
            case R.id.tool_rotright:
            case R.id.tool_zoomin:
            case R.id.tool_zoomout:
            case R.id.tool_undo:
                // Tool ids map to indices through the order of toolViews, not the order of these
                // case labels; tool_bomb, for example, is index 5.
                for (i = 0; i < toolCount; i++) {
                    if (toolViews[i] == v) {
                        break;
                    }
                }
                if (i == toolCount) {
                    i = -1;
                }
                if (i != -1) {
                    selectedTool = i;
                    updateToolImage();
                    updateSelection();
                }
                break;
            case R.id.tool_small:
            case R.id.tool_mid:
            case R.id.tool_large:
                // Size index 0 is small, 1 medium and 2 large, as sizeViews is filled.
                for (i = 0; i < toolSizeCount; i++) {
                    if (sizeViews[i] == v) {
                        break;
                    }
                }
                if (i == toolSizeCount) {
                    i = -1;
                }
                if (i != -1) {
                    selectedSize = i;
                    updateToolImage();
                    updateSelection();
                }
                break;
            // Offers save targets in a dialog without a title bar. On a first run the full-image
            // entry is left out, so the deformation entry sits at position 2 instead of 3. The
            // dialog and this screen go to ModeSelectListener, which handles the pick.
            case R.id.save:
                hidePopup();
                {
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.saveselector);
                    ListView listView = dialog.findViewById(R.id.listview);

                    String[] valuesShort = new String[]{getString(R.string.saveasimage),
                            getString(R.string.saveasgif),
                            getString(R.string.saveasdeformation)
                    };

                    String[] values = new String[]{
                            getString(R.string.saveasimage),
                            getString(R.string.saveasgif),
                            getString(R.string.saveasfullimage),
                            getString(R.string.saveasdeformation)
                    };

                    if (StartActivity.firstRun) {
                        values = valuesShort;
                    }

                    ListAdapter adapter = new ArrayAdapter<String>(DeformScreen.this, R.layout.saveselectoritem, values);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new ModeSelectListener(DeformScreen.this, dialog));

                    dialog.show();
                }
                break;
            case R.id.hide:
                toggleControls();
                break;
            // Toggles animation, re-reading the dark-background preference into playing first.
            // Stopping restores the editing controls only when they are visible, always shows the
            // hide button, and stops the editor's animation. Starting hides the editing controls
            // and the hide button, keeps the level button shown, and schedules an AnimationTask on
            // a new Timer.
            case R.id.play: {
                DeformScreen.playing = Prefs.isDarkPlayBackground(this);
                ViewGroup vg = findViewById(android.R.id.content);
                final View content = vg.getChildAt(0);
                if (StartActivity.deformer.animating) {
                    if (controlsVisible) {
                        toolsButton.setVisibility(View.VISIBLE);
                        toolsLayout.setVisibility(View.VISIBLE);
                        if (StartActivity.deformer.deformed) {
                            undoButton.setVisibility(View.VISIBLE);
                        }
                        if (StartActivity.deformer.canRedo) {
                            redoButton.setVisibility(View.VISIBLE);
                        }
                        if (StartActivity.deformer.getFaceCount() != 0) {
                            presetsButton.setVisibility(View.VISIBLE);
                        }

                        levelButton.setVisibility(View.VISIBLE);
                        playButton.setImageResource(R.drawable.play);
                    } else {
                        playButton.setImageResource(DeformScreen.playing ? R.drawable.play_dark : R.drawable.play);
                    }

                    hideButton.setVisibility(View.VISIBLE);

                    StartActivity.deformer.stopAnimation();
                } else {
                    DeformEditor editor = StartActivity.deformer;

                    // An image with no deformation yet but with detected faces gets the four
                    // built-in warps applied one after another before animating. An identity image
                    // without faces is animated as it is.
                    if (editor.isIdentity() && StartActivity.deformer.getFaceCount() != 0) {
                        StartActivity.deformer.swirl();
                        StartActivity.deformer.pinch();
                        StartActivity.deformer.bulge();
                        StartActivity.deformer.fisheye();
                    }

                    toolsButton.setVisibility(View.INVISIBLE);
                    toolsLayout.setVisibility(View.INVISIBLE);
                    undoButton.setVisibility(View.INVISIBLE);
                    redoButton.setVisibility(View.INVISIBLE);
                    presetsButton.setVisibility(View.INVISIBLE);
                    hideButton.setVisibility(View.INVISIBLE);
                    levelButton.setVisibility(View.VISIBLE);
                    if (DeformScreen.playing) {
                        // With the dark preference, the root content background is made fully
                        // transparent and the dark pause icon is set here; updatePlayButton below
                        // then sets the icon again from the same flags.
                        content.setBackgroundColor(0x00000000);
                        playButton.setImageResource(R.drawable.pause_dark);
                    }
                    // Each start resets the animation to frame 0 with step 1. The task runs on the
                    // Timer's own thread every 100 ms, starting at once, and the Timer is kept on
                    // the editor.
                    editor.animationStep = 1;
                    editor.animating = true;
                    editor.animationFrame = 0;
                    AnimationTask animationTask = new AnimationTask(editor);
                    editor.timer = new Timer();
                    editor.timer.schedule(animationTask, 0, 100); // 10 FPS
                    if (editor.renderListener != null) {
                        // Shows the pause icon for the new animating state.
                        editor.renderListener.updatePlayButton();
                    }
                }
                break;
            }
            // Opens the strength bar. The seek bar range is set to 0 to 64, the range undo and
            // redo step through, and its position to the current strength. This setProgress is not
            // from the user, so onProgressChanged does not reapply it. Focus goes to the bar,
            // which onCreate made focusable in touch mode.
            case R.id.level: {
                hidePresets();
                closeTools();
                hidePopup();

                if (levelOpen) {
                    hideLevel();
                } else {
                    powerSeekBar.setMax(64);
                    powerSeekBar.setProgress(StartActivity.deformer.strength);
                    Animation animation = new AlphaAnimation(0, 1);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setDuration(500);
                    powerBar.setVisibility(View.VISIBLE);
                    powerBar.startAnimation(animation);
                    powerBar.requestFocus();
                    levelOpen = true;
                    levelButton.setBackgroundResource(R.drawable.btn_bkg_sel);
                }
                break;
            }
            case R.id.next:
                setPreviewMode(true);
                break;
            // effectNo clears the effect with -1, and effect1 to effect3 select effects 0 to 2,
            // the same indices makePreviews uses for the matching thumbnails.
            case R.id.effectNo:

                StartActivity.deformer.setEffect(-1);
                break;
            case R.id.effect1:

                StartActivity.deformer.setEffect(0);
                break;
            case R.id.effect2:

                StartActivity.deformer.setEffect(1);
                break;
            case R.id.effect3:

                StartActivity.deformer.setEffect(2);
                break;
            case R.id.send:
                hidePopup();
                new ShareChooser(this, this);
                break;
            default:
                break;
        }
    }

    // Leaves at once when the editor has neither a usable loaded bitmap nor a usable cropped
    // bitmap, where usable means not null and not recycled. Otherwise it locks the orientation to
    // the bitmap's shape, registers with the editor, reads preferences, binds the views, and
    // applies the default tool and the stored preview state. A failure while binding shows the
    // cantload toast and leaves the screen open.
    @Override
    public void onCreate(Bundle icicle) {
        if (((StartActivity.deformer.loadedBitmap == null) || (StartActivity.deformer.loadedBitmap.isRecycled()))
                &&
                ((StartActivity.deformer.croppedBitmap == null) || (StartActivity.deformer.croppedBitmap.isRecycled()))
                ) {
            finish();
            return;
        }

        // Orientation follows the loaded bitmap when there is one, else the cropped one. A width
        // below the height locks portrait; anything else, a square included, locks landscape.
        // Example: 600 by 800 gives portrait and 800 by 800 landscape.
        if (StartActivity.deformer.loadedBitmap != null) {
            if (StartActivity.deformer.loadedBitmap.getWidth() < StartActivity.deformer.loadedBitmap.getHeight()) {
                landscape = false;
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                landscape = true;
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (StartActivity.deformer.croppedBitmap != null) {
            if (StartActivity.deformer.croppedBitmap.getWidth() < StartActivity.deformer.croppedBitmap.getHeight()) {
                landscape = false;
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                landscape = true;
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        final View decorView = getWindow().getDecorView();

        // Asks for dark status-bar icons through the light-status-bar flag before the base
        // onCreate runs.
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);

        super.onCreate(icicle);
        // Defaults are tool 0 (move), medium size and strength index 0; setDeformer below sends
        // them to the editor once the views exist.
        selectedTool = 0;
        selectedSize = 1; //medium
        selectedStrength = 0;
        // Registers this screen as the callback target for `refresh`, `updateUndoButtons` and
        // `updatePlayButton`, so the editor's render events reach these controls.
        StartActivity.deformer.renderListener = this;
        // Clears the flag that onStop sets, so the editor starts this visit uncancelled.
        StartActivity.deformer.cancelled = false;
        StartActivity.deformer.lowMemMode = Prefs.isOldStyleUndo(this);
        StartActivity.usePrefs = Prefs.isShowToolTips(this);

        try {
            setContentView(R.layout.deformscreen);
            deformView = findViewById(R.id.image_view);
            toolsBar = findViewById(R.id.bar_tools);
            sizesBar = findViewById(R.id.bar_sizes);
            strengthBar = findViewById(R.id.bar_strength);
            presetsBar = findViewById(R.id.bar_presets);
            powerBar = findViewById(R.id.bar_power);
            powerBar.setFocusableInTouchMode(true);
            effectsBar = findViewById(R.id.bar_effects);
            effectNoButton = findViewById(R.id.effectNo);
            effectNoButton.setOnClickListener(this);
            effect1Button = findViewById(R.id.effect1);
            effect1Button.setOnClickListener(this);
            effect2Button = findViewById(R.id.effect2);
            effect2Button.setOnClickListener(this);
            effect3Button = findViewById(R.id.effect3);
            effect3Button.setOnClickListener(this);
            nextButton = findViewById(R.id.next);
            nextButton.setOnClickListener(this);
            sendButton = findViewById(R.id.send);
            sendButton.setOnClickListener(this);
            toolsButton = findViewById(R.id.tools);
            toolsButton.setOnClickListener(this);
            toolsLayout = findViewById(R.id.rl_tools);
            undoButton = findViewById(R.id.undo);
            undoButton.setOnClickListener(this);
            redoButton = findViewById(R.id.redo);
            redoButton.setOnClickListener(this);
            presetsButton = findViewById(R.id.presets);
            presetsButton.setOnClickListener(this);
            hideButton = findViewById(R.id.hide);
            hideButton.setOnClickListener(this);
            levelButton = findViewById(R.id.level);
            levelButton.setOnClickListener(this);
            saveButton = findViewById(R.id.save);
            saveButton.setOnClickListener(this);
            playButton = findViewById(R.id.play);
            playButton.setOnClickListener(this);
            powerSeekBar = findViewById(R.id.power);
            powerSeekBar.setOnSeekBarChangeListener(this);
            // initViews needs the layout set and reads templateNames for the presets. closeTools
            // then acts only if toolsOpen is true, and it is false on a new instance.
            initViews();
            closeTools();

            StartActivity.deformer.setDeformer(selectedTool, selectedSize, selectedStrength);
            updateUndoButtons();

            showStrength(StartActivity.deformer.strength);
            getSharedPreferences("com.stoik.fb", 0);
            // Applies the static previewMode, so a screen created while it is true opens straight
            // into preview.
            setPreviewMode(previewMode);

            animated = true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.cantload), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStop() {
        // Marks the editor's work as cancelled when the screen is no longer visible; onCreate
        // clears the flag again.
        StartActivity.deformer.cancelled = true;
        super.onStop();
    }

    // Builds the four effect thumbnails from the editor's display bitmap. The largest centred
    // square is cropped and drawn, filtered and anti-aliased, into a 72 by 72 RGB_565 bitmap, and
    // DeformerDoc.effectHandDraw renders effects 0, 1 and 2 from it into the other three slots.
    // Example: an 800 by 600 display bitmap gives sx 100, sy 0 and the source rectangle (100, 0,
    // 700, 600).
    public final void makePreviews() {
        final int sz = 72;
        thumbnails[0] = Bitmap.createBitmap(sz, sz, Bitmap.Config.RGB_565);
        thumbnails[1] = Bitmap.createBitmap(sz, sz, Bitmap.Config.RGB_565);
        thumbnails[2] = Bitmap.createBitmap(sz, sz, Bitmap.Config.RGB_565);
        thumbnails[3] = Bitmap.createBitmap(sz, sz, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(thumbnails[0]);
        int w = StartActivity.deformer.getDisplayBitmap().getWidth();
        int h = StartActivity.deformer.getDisplayBitmap().getHeight();
        int sx, sy;

        if (w > h) {
            sx = (w - h) / 2;
            sy = 0;
            w = h;
        } else {
            sx = 0;
            sy = (h - w) / 2;
            h = w;
        }
        Rect src = new Rect(sx, sy, sx + w, sy + h);
        RectF dst = new RectF(0, 0, sz, sz);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(StartActivity.deformer.getDisplayBitmap(), src, dst, paint);
        DeformerDoc.effectHandDraw(thumbnails[0], thumbnails[1], 0);
        DeformerDoc.effectHandDraw(thumbnails[0], thumbnails[2], 1);
        DeformerDoc.effectHandDraw(thumbnails[0], thumbnails[3], 2);
    }

    // Does nothing unless the tools panel is open. It restores the buttons that opening the panel
    // hid, showing undo, redo and presets only when the editor's state allows them, and fades the
    // three bars out over 500 ms. The bars are made INVISIBLE first, and the fade is attached with
    // setAnimation.
    public final void closeTools() {
        if (toolsOpen) {
            toolsButton.setVisibility(View.VISIBLE);
            toolsLayout.setVisibility(View.VISIBLE);
            if (StartActivity.deformer.deformed) {
                undoButton.setVisibility(View.VISIBLE);
            }
            if (StartActivity.deformer.canRedo) {
                redoButton.setVisibility(View.VISIBLE);
            }
            if (StartActivity.deformer.getFaceCount() != 0) {
                presetsButton.setVisibility(View.VISIBLE);
            }
            levelButton.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(1, 0);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(500);
            sizesBar.setVisibility(View.INVISIBLE);
            strengthBar.setVisibility(View.INVISIBLE);
            toolsBar.setVisibility(View.INVISIBLE);

            sizesBar.setAnimation(animation);
            strengthBar.setAnimation(animation);
            toolsBar.setAnimation(animation);
            toolsOpen = false;
            toolsButton.setBackgroundResource(R.drawable.btn_bkg);
        }
    }

    // Hides or shows the editing controls around the image, then flips controlsVisible; both
    // branches read the value from before the flip. The hide button's icon follows its shape: a
    // button wider than tall uses the up variants, any other the right ones. Hiding with the dark
    // preference makes the play icon dark and the content background transparent, and showing puts
    // the plain play icon back.
    public void toggleControls() {
        DeformScreen.playing = Prefs.isDarkPlayBackground(this);
        ViewGroup vg = findViewById(android.R.id.content);
        final View content = vg.getChildAt(0);

        if (!controlsVisible) {
            toolsButton.setVisibility(View.VISIBLE);
            toolsLayout.setVisibility(View.VISIBLE);
            if (StartActivity.deformer.deformed) {
                undoButton.setVisibility(View.VISIBLE);
            }
            if (StartActivity.deformer.canRedo) {
                redoButton.setVisibility(View.VISIBLE);
            }
            if (StartActivity.deformer.getFaceCount() != 0) {
                presetsButton.setVisibility(View.VISIBLE);
            }
            playButton.setImageResource(R.drawable.play);
            if (hideButton.getWidth() > hideButton.getHeight()) {
                hideButton.setImageResource(R.drawable.hide_up);
            } else {
                hideButton.setImageResource(R.drawable.hide_right);
            }
            levelButton.setVisibility(View.VISIBLE);
        } else {
            toolsButton.setVisibility(View.INVISIBLE);
            toolsLayout.setVisibility(View.INVISIBLE);
            undoButton.setVisibility(View.INVISIBLE);
            redoButton.setVisibility(View.INVISIBLE);
            presetsButton.setVisibility(View.INVISIBLE);
            if (DeformScreen.playing) {
                playButton.setImageResource(R.drawable.play_dark);
                content.setBackgroundColor(0x00000000);
            }
            if (hideButton.getWidth() > hideButton.getHeight()) {
                hideButton.setImageResource(R.drawable.unhide_up);
            } else {
                hideButton.setImageResource(R.drawable.unhide_right);
            }
            levelButton.setVisibility(View.INVISIBLE);
        }
        controlsVisible = !controlsVisible;
    }

    // Gives the selected tool, size and strength buttons the selected background and every other
    // button the plain one. An index outside an array's length leaves no button in that row
    // highlighted.
    public final void updateSelection() {
        for (int i = 0; i < toolCount; i++) {
            if (i == selectedTool) {
                toolViews[i].setBackgroundResource(R.drawable.btn_bkg_sel);
            } else {
                toolViews[i].setBackgroundResource(R.drawable.btn_bkg);
            }
        }
        for (int i = 0; i < toolSizeCount; i++) {
            if (i == selectedSize) {
                sizeViews[i].setBackgroundResource(R.drawable.btn_bkg_sel);
            } else {
                sizeViews[i].setBackgroundResource(R.drawable.btn_bkg);
            }
        }
        for (int i = 0; i < strengthCount; i++) {
            if (i == selectedStrength) {
                strengthViews[i].setBackgroundResource(R.drawable.btn_bkg_sel);
            } else {
                strengthViews[i].setBackgroundResource(R.drawable.btn_bkg);
            }
        }
    }

    // Shows the current tool's three size icons on the size buttons: the icons ending in 1 go on
    // the large button and those ending in 3 on the small one. The cases follow toolViews order,
    // so case 1 is zoom in and case 5 is bomb.
    public final void updateToolIcons() {
        ImageView sizeL = findViewById(R.id.tool_large);
        ImageView sizeM = findViewById(R.id.tool_mid);
        ImageView sizeS = findViewById(R.id.tool_small);

        switch (selectedTool) {
            case 0:
                sizeL.setImageResource(R.drawable.move1);
                sizeM.setImageResource(R.drawable.move2);
                sizeS.setImageResource(R.drawable.move3);
                break;
            case 1:
                sizeL.setImageResource(R.drawable.zoom_in1);
                sizeM.setImageResource(R.drawable.zoom_in2);
                sizeS.setImageResource(R.drawable.zoom_in3);
                break;
            case 2:
                sizeL.setImageResource(R.drawable.zoom_out1);
                sizeM.setImageResource(R.drawable.zoom_out2);
                sizeS.setImageResource(R.drawable.zoom_out3);
                break;
            case 3:
                sizeL.setImageResource(R.drawable.rot_l1);
                sizeM.setImageResource(R.drawable.rot_l2);
                sizeS.setImageResource(R.drawable.rot_l3);
                break;
            case 4:
                sizeL.setImageResource(R.drawable.rot_r1);
                sizeM.setImageResource(R.drawable.rot_r2);
                sizeS.setImageResource(R.drawable.rot_r3);
                break;
            case 5:
                sizeL.setImageResource(R.drawable.bomb1);
                sizeM.setImageResource(R.drawable.bomb2);
                sizeS.setImageResource(R.drawable.bomb3);
                break;
            case 6:
                sizeL.setImageResource(R.drawable.undo1);
                sizeM.setImageResource(R.drawable.undo2);
                sizeS.setImageResource(R.drawable.undo3);
                break;
            default:
                break;
        }
    }

    // Switches between editing and preview. Preview closes every panel, builds the effect
    // thumbnails, hides the editing buttons, and shows save, send and the effects bar. Editing
    // does the reverse, clears the thumbnails, and shows presets only when the editor found faces.
    // A thumbnail failure is only logged, and the switch still completes.
    public final void setPreviewMode(boolean show) {
        DeformScreen.previewMode = show;
        if (DeformScreen.previewMode) {
            hidePresets();
            closeTools();
            hideLevel();
            try {
                makePreviews();
                effectNoButton.setImageBitmap(thumbnails[0]);
                effect1Button.setImageBitmap(thumbnails[1]);
                effect2Button.setImageBitmap(thumbnails[2]);
                effect3Button.setImageBitmap(thumbnails[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            toolsButton.setVisibility(View.INVISIBLE);
            toolsLayout.setVisibility(View.INVISIBLE);
            undoButton.setVisibility(View.INVISIBLE);
            redoButton.setVisibility(View.INVISIBLE);
            presetsButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.INVISIBLE);
            levelButton.setVisibility(View.INVISIBLE);
            hideButton.setVisibility(View.INVISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            effectsBar.setVisibility(View.VISIBLE);
        } else {

            for (int i = 0; i < 4; i++) {
                thumbnails[i] = null;
            }
            toolsButton.setVisibility(View.VISIBLE);
            toolsLayout.setVisibility(View.VISIBLE);
            updateUndoButtons();
            if (StartActivity.deformer.getFaceCount() == 0) {
                presetsButton.setVisibility(View.INVISIBLE);
            } else {
                presetsButton.setVisibility(View.VISIBLE);
            }
            nextButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            levelButton.setVisibility(View.VISIBLE);
            hideButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.INVISIBLE);
            sendButton.setVisibility(View.INVISIBLE);
            effectsBar.setVisibility(View.INVISIBLE);
        }

        // The editor's showEffects mirrors the mode. When a source bitmap exists, preview gets a
        // mutable RGB_565 copy of it as displayBitmap. Leaving preview sets the effect back to -1,
        // clears displayBitmap and asks the render listener, this screen since onCreate, to
        // refresh.
        StartActivity.deformer.showEffects = DeformScreen.previewMode;
        if (StartActivity.deformer.sourceBitmap != null) {
            if (StartActivity.deformer.showEffects) {
                try {
                    StartActivity.deformer.displayBitmap = StartActivity.deformer.sourceBitmap.copy(Bitmap.Config.RGB_565, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                StartActivity.deformer.effectType = -1;
                StartActivity.deformer.displayBitmap = null;
                StartActivity.deformer.renderListener.refresh();
            }
        }
        deformView.invalidate();
    }

    // Runs the default back handling without the save prompt.
    public static void backPressedHelper(DeformScreen act) {
        // callSuperOnBackPressed is private and an instance method, so this static entry point is
        // how onDiscardDialog and onCancelDialog reach the base back handling.
        act.callSuperOnBackPressed();
    }

    // Needs the editor's filePath to name an existing file, and shows the nofullfile toast
    // otherwise. The bitmap from loadScaledBitmap goes to SaveImageThread, which writes <external
    // storage>/<appName>/<album>/<yyMMddHHmmss>_big.jpg, while a progress dialog that cannot be
    // dismissed is refreshed every 500 ms by ScreenRefreshTask. Storage that is not mounted gives
    // the cantsdcard toast, and a bitmap that fails to load gives cantload.
    public void saveFullImage() {
        String path = StartActivity.deformer.filePath;
        String msg = "";
        if (path.length() == 0 || !new File(path).exists()) {
            msg = getString(R.string.nofullfile);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            return;
        } else {
            Bitmap b = StartActivity.deformer.loadScaledBitmap(path);
            if (b == null) {
                msg = getString(R.string.cantload);
            } else {
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    Date now = new Date();
                    // yyMMddHHmmss yields a 12-digit name with one-second resolution, so two saves
                    // within the same second produce the same path.
                    SimpleDateFormat outputTime = new SimpleDateFormat("yyMMddHHmmss");
                    String fileName = outputTime.format(now) + "_big";
                    String sdCardPath = Environment.getExternalStorageDirectory().toString();
                    (new File(sdCardPath + "/" + DeformEditor.appName + "/" + getString(R.string.albumname))).mkdirs();
                    String absPath = sdCardPath + "/" + DeformEditor.appName + "/" + getString(R.string.albumname) + "/" + fileName + ".jpg";
                    // One-element array passed by reference to both SaveImageThread and
                    // ScreenRefreshTask, so both see the same progress value.
                    int[] progress = new int[1];
                    progress[0] = 0;
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMessage(getString(R.string.render));
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    // Keeps the display on while the progress dialog's window is shown.
                    progressDialog.getWindow().getDecorView().setKeepScreenOn(true);
                    Timer timer = new Timer();
                    timer.schedule(new ScreenRefreshTask(this, progressDialog, progress), 0, 500);
                    // The handler gets the dialog, the timer, the path and the file name. The
                    // thread gets this screen, the path, the bitmap, the progress array and the
                    // handler, and it is started last, once everything it reports to exists.
                    SaveResultHandler handler = new SaveResultHandler(this, progressDialog, timer, absPath, fileName);
                    SaveImageThread saveImageThread = new SaveImageThread(this, absPath, b, progress, handler);
                    saveImageThread.start();
                    return;
                } else {
                    msg = getString(R.string.cantsdcard);
                }
            }

            // Reached only from the failure branches; the success path returns right after
            // starting the thread.
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    // Renders the animation on a ProcessingThread to <external
    // storage>/<appName>/<album>/<timestamp>.mp4, or .gif when animated is false. The progress
    // dialog is a CancelDialog built with this screen, and back presses and outside taps cannot
    // dismiss it. SaveProgressHandler receives the dialog, the path and the name. Storage that is
    // not mounted gives the cantsdcard toast.
    public void saveAnimation() {
        String msg = "";
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Date now = new Date();
            SimpleDateFormat outputTime = new SimpleDateFormat("yyMMddHHmmss");
            String fileName = outputTime.format(now);
            String sdCardPath = Environment.getExternalStorageDirectory().toString();
            (new File(sdCardPath + "/" + DeformEditor.appName + "/" + getString(R.string.albumname))).mkdirs();
            String absPath = sdCardPath +
                    "/" + DeformEditor.appName +
                    "/" + getString(R.string.albumname) +
                    "/" + fileName + (animated ? ".mp4" : ".gif");
            ProgressDialog progressDialog = new CancelDialog(this, this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getString(R.string.render));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.getWindow().getDecorView().setKeepScreenOn(true);
            SaveProgressHandler handler = new SaveProgressHandler(this, progressDialog, absPath, fileName);
            ProcessingThread processingThread = new ProcessingThread(this, absPath, handler);
            processingThread.start();
            return;
        } else {
            msg = getString(R.string.cantsdcard);
        }

        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    // Exports the current result as a JPEG on the calling thread, without a progress dialog. On
    // success FileScanner is given the new file and the toast names the album and the file; a
    // failed export or unmounted storage gives the cantsdcard toast.
    public void saveImage() {
        String state = Environment.getExternalStorageState();
        String msg;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Date now = new Date();
            SimpleDateFormat outputTime = new SimpleDateFormat("yyMMddHHmmss");
            String fileName = outputTime.format(now);
            String sdCardPath = Environment.getExternalStorageDirectory().toString();
            (new File(sdCardPath + "/" + DeformEditor.appName + "/" + getString(R.string.albumname))).mkdirs();
            String absPath = sdCardPath + "/" + DeformEditor.appName + "/" + getString(R.string.albumname) + "/" + fileName + ".jpg";
            if (StartActivity.deformer.exportJpeg(absPath)) {
                new FileScanner(this, new File(absPath));
                msg = getString(R.string.savedas) + " " + DeformEditor.appName + "/" + getString(R.string.albumname) + " " + getString(R.string.savedas1) + " " + fileName + ".jpg";
            } else {
                msg = getString(R.string.cantsdcard);
            }
        } else {
            msg = getString(R.string.cantsdcard);
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    // Sets the tools button icon to the selected tool drawn at the selected size: size 0 (small)
    // takes the icon ending in 3 and size 2 (large) the one ending in 1. It then refreshes the
    // size buttons and sends tool, size and strength to the editor. Example: tool 3 with size 1
    // shows rot_l2. For a tool or size outside the cases, res stays 0.
    public final void updateToolImage() {
        int res = 0;

        switch (selectedTool) {
            case 0:
                switch (selectedSize) {
                    case 0:
                        res = R.drawable.move3;
                        break;
                    case 1:
                        res = R.drawable.move2;
                        break;
                    case 2:
                        res = R.drawable.move1;
                        break;
                }
                break;
            case 1:
                switch (selectedSize) {
                    case 0:
                        res = R.drawable.zoom_in3;
                        break;
                    case 1:
                        res = R.drawable.zoom_in2;
                        break;
                    case 2:
                        res = R.drawable.zoom_in1;
                        break;
                }
                break;
            case 2:
                switch (selectedSize) {
                    case 0:
                        res = R.drawable.zoom_out3;
                        break;
                    case 1:
                        res = R.drawable.zoom_out2;
                        break;
                    case 2:
                        res = R.drawable.zoom_out1;
                        break;
                }
                break;
            case 3:
                switch (selectedSize) {
                    case 0:
                        res = R.drawable.rot_l3;
                        break;
                    case 1:
                        res = R.drawable.rot_l2;
                        break;
                    case 2:
                        res = R.drawable.rot_l1;
                        break;
                }
                break;
            case 4:
                switch (selectedSize) {
                    case 0:
                        res = R.drawable.rot_r3;
                        break;
                    case 1:
                        res = R.drawable.rot_r2;
                        break;
                    case 2:
                        res = R.drawable.rot_r1;
                        break;
                }
                break;
            case 5:
                switch (selectedSize) {
                    case 0:
                        res = R.drawable.bomb3;
                        break;
                    case 1:
                        res = R.drawable.bomb2;
                        break;
                    case 2:
                        res = R.drawable.bomb1;
                        break;
                }
                break;
            case 6:
                switch (selectedSize) {
                    case 0:
                        res = R.drawable.undo3;
                        break;
                    case 1:
                        res = R.drawable.undo2;
                        break;
                    case 2:
                        res = R.drawable.undo1;
                        break;
                }
                break;
            default:
                break;
        }

        toolsButton.setImageResource(res);
        updateToolIcons();
        StartActivity.deformer.setDeformer(selectedTool, selectedSize, selectedStrength);
    }

    // Converts a touch point from view coordinates to image coordinates through the current view;
    // before any view is bound the point comes back unchanged.
    @Override
    public PointF mapPoint(PointF pointF) {
        if (DeformScreen.deformView != null) {
            return DeformScreen.deformView.screenToImagePoint(pointF);
        } else {
            return pointF;
        }
    }


    @Override
    public void showStrength(int strength) {
    }


    //Share.
    @Override
    public boolean shareAnimation(Handler handler) {
        sharePath = null;
        // Share of the animation. A null temp path returns false and starts no thread. Otherwise
        // the path stays in `sharePath` for `getSharePath()`.
        sharePath = StartActivity.fileManager.uniqueFilePath(getString(R.string.sendprefix), "", animated ? ".mp4" : ".gif");
        if (sharePath == null) {
            return false;
        } else {
            SaveThread saveThread = new SaveThread(this, handler);
            saveThread.start();
            return true;
        }
    }

    // Answers whether a touch falls in the strength bar area. It is true only while the level
    // panel is open and the raw screen Y lies below a line half the seek bar's height above the
    // bar's top. Example: a seek bar top at 1500 px with height 40 puts the line at 1480, so a
    // touch at 1490 counts.
    public boolean isLevelTouch(MotionEvent event) {
        if (!levelOpen) return false;
        int ypos = (int) event.getRawY();
        int winPos[] = new int[2];
        powerSeekBar.getLocationOnScreen(winPos);
        return ypos > winPos[1] - (powerSeekBar.getHeight() / 2);
    }

    @Override
    public boolean shareImage(Handler handler) {
        sharePath = null;
        // Share of a still image as .jpg, following the same null-path rule as `shareAnimation`.
        sharePath = StartActivity.fileManager.uniqueFilePath(getString(R.string.sendprefix), "", ".jpg");
        if (sharePath == null) {
            return false;
        } else {
            ScreenProcessingThread screenThread = new ScreenProcessingThread(this, handler);
            screenThread.start();
            return true;
        }
    }

    // Routes a touch on the image. In preview every event is consumed and ignored. An open tools
    // panel is closed, and the same event still goes on to the editor. An open presets panel or
    // popup is closed on the finger-down event, and every event while either is open is consumed
    // without reaching the editor.
    public boolean handleTouch(MotionEvent event) {
        if (previewMode) return true;
        if (toolsOpen) {
            closeTools();
        } else if (presetsOpen) {
            // Masking with ACTION_MASK strips the pointer index bits, so only the first finger's
            // down counts; a later finger gives ACTION_POINTER_DOWN and does not close the panel.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action != MotionEvent.ACTION_DOWN) return true;
            hidePresets();
            return true;
        } else if (popupOpen) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action != MotionEvent.ACTION_DOWN) return true;
            hidePopup();
            return true;
        }
        return StartActivity.deformer.onTouchEvent(event);
    }

    // Posts a PreviewRefresher to the UI thread, so the editor may call refresh from a worker or
    // Timer thread; when called on the UI thread it runs at once.
    @Override
    public void refresh() {
        DeformScreen.this.runOnUiThread(new PreviewRefresher(DeformScreen.this));
    }

    @Override
    public String getSharePath() {
        return sharePath;
    }

    // Each back press first leaves preview, otherwise closes an open tools, presets or popup
    // panel, one per press in that order. Only when nothing is open does it ask whether to save,
    // with a dialog that back cannot cancel; intentHandled is set on StartActivity before that
    // dialog appears.
    @Override
    public void onBackPressed() {
        if (previewMode) {
            setPreviewMode(false);
        } else {
            if (toolsOpen) {
                closeTools();
            } else if (presetsOpen) {
                hidePresets();
            } else if (popupOpen) {
                hidePopup();
            } else {
                StartActivity.intentHandled = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String msg = getString(R.string.asksave);
                builder.setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogDiscardListener(this))
                        .setNegativeButton(getString(R.string.no), new DialogCancelListener(this));
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Opening the menu stops any running animation first.
        StartActivity.deformer.stopAnimation();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Settings opens with request code 1, so its return takes the preference re-read branch of
    // onActivityResult. Every item reports itself handled, including ones not matched here.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.settings:
                Intent intent = new Intent(this, Prefs.class);
                startActivityForResult(intent, 1);
                return true;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // cancelWork on pause pairs with resumeEditing in onResume; onStop also sets the cancelled
        // flag.
        StartActivity.deformer.cancelWork();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes the activation code item that the menu resource inflates, each time the menu is
        // prepared.
        menu.removeItem(R.id.activation_code);
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the editor's strength; the programmatic setProgress when the
        // level bar opens is skipped.
        if (fromUser) {
            StartActivity.deformer.setStrengthAndRefresh(progress);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StartActivity.deformer.resumeEditing();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A full redraw follows once the finger lifts, after the per-step updates made during the
        // drag.
        StartActivity.deformer.redraw();
    }

    // Fades the strength bar out over 500 ms and clears the selected background; does nothing when
    // the bar is already closed.
    public final void hideLevel() {
        if (levelOpen) {
            Animation animation = new AlphaAnimation(1, 0);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setDuration(500);
            powerBar.setVisibility(View.INVISIBLE);
            powerBar.setAnimation(animation);
            levelOpen = false;
            levelButton.setBackgroundResource(R.drawable.btn_bkg);
        }
    }

    // Has no open check, so calling it on a hidden bar only resets the flag and the button
    // background.
    public final void hidePresets() {
        presetsBar.setVisibility(View.INVISIBLE);
        presetsOpen = false;
        presetsButton.setBackgroundResource(R.drawable.btn_bkg);
    }

    // Acts only when a popup layout has been set; otherwise popupOpen is left as it is.
    public final void hidePopup() {
        if (popupLayout != null) {
            popupLayout.setVisibility(View.INVISIBLE);
            popupOpen = false;
        }
    }


    //Init variables and setups
    public final void initViews() {
        // Builds the view arrays and makes this screen their click listener. The fixed order of
        // toolViews, sizeViews and strengthViews defines the indices kept in selectedTool,
        // selectedSize and selectedStrength. One ImageView per template name is created in code,
        // given its icon from <external cache dir>/<name>_ico.jpg, and added to a horizontal row
        // inside the presets scroller.
        toolViews = new RelativeLayout[toolCount];
        sizeViews = new ImageView[toolSizeCount];
        presetViews = new ImageView[StartActivity.deformer.templateNames.length];
        strengthViews = new ImageView[strengthCount];
        toolViews[0] = findViewById(R.id.tool_move);
        toolViews[1] = findViewById(R.id.tool_zoomin);
        toolViews[2] = findViewById(R.id.tool_zoomout);
        toolViews[3] = findViewById(R.id.tool_rotleft);
        toolViews[4] = findViewById(R.id.tool_rotright);
        toolViews[5] = findViewById(R.id.tool_bomb);
        toolViews[6] = findViewById(R.id.tool_undo);
        for (int i = 0; i < toolCount; i++) {
            toolViews[i].setOnClickListener(this);
        }

        sizeViews[0] = findViewById(R.id.tool_small);
        sizeViews[1] = findViewById(R.id.tool_mid);
        sizeViews[2] = findViewById(R.id.tool_large);
        for (int i = 0; i < toolSizeCount; i++) {
            sizeViews[i].setOnClickListener(this);
        }

        presetScroll = findViewById(R.id.gallery_presets);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        {
            int count = StartActivity.deformer.templateNames.length;
            // When getExternalCacheDir returns null, as it can when shared storage is unavailable,
            // toString throws inside the try below. The exception is logged, and that preset's
            // view stays in presetViews but is not added to the row.
            File externalDir = this.getExternalCacheDir();

            for (int i = 0; i < count; i++) {
                presetViews[i] = new ImageView(this);
                presetViews[i].setOnClickListener(this);
                try {
                    Bitmap imageBitmap = BitmapFactory.decodeFile(externalDir.toString() + "/" + StartActivity.deformer.templateNames[i] + "_ico.jpg");
                    presetViews[i].setImageBitmap(imageBitmap);
                    ll.addView(presetViews[i]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                }
            }
        }
        presetScroll.addView(ll);

        strengthViews[0] = findViewById(R.id.strength_h);
        strengthViews[1] = findViewById(R.id.strength_m);
        strengthViews[2] = findViewById(R.id.strength_l);
        for (int i = 0; i < strengthCount; i++) {
            strengthViews[i].setOnClickListener(this);
        }

        // Highlights the default selections once every array is filled.
        updateSelection();
    }

    // After the save prompt both answers leave the editor for the start screen; the default back
    // handling of MainActivity does not finish the activity, so it is finished here.
    public static void onDiscardDialog(DeformScreen screen) {
        backPressedHelper(screen);
        screen.finish();
    }

    public static void onCancelDialog(DeformScreen screen) {
        backPressedHelper(screen);
        screen.finish();
    }

    private void callSuperOnBackPressed() {
        // super here reaches the base onBackPressed, skipping the save prompt in this class's
        // override.
        super.onBackPressed();
    }
}
