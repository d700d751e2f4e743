/*
 * Exit dialog with share, rate-us and later buttons, shown on a transparent background with no
 * title, and a message built from the app's name. Share and rate pass the listener's activity to
 * StartActivity helpers, and later calls finishAffinity on the owning activity. Each of those
 * three clicks then dismisses the dialog, while any other view id returns without dismissing.
 */
package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import deform.engine.ActivityCallback;

import com.cyrolia.jellify_deforme.StartActivity;

public class ExitDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * The owning activity: it supplies the strings for the message and is finished by the later
     * button.
     */
    public Activity activity;

    public TextView extraText;

    public Button shareButton;

    public Button rateUsButton;

    public Button laterButton;

    /**
     * Must in fact be an ActivityCallback for the share and rate buttons to work.
     */
    public ExitListener listener;

    public ExitDialog(Activity activity, ExitListener listener) {
        // The dialog uses the WideDialog style resource.
        super(activity, StyleIds.WideDialog);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws
        // AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        setContentView(LayoutIds.dialog_exit);

        this.extraText = findViewById(ViewIds.txt_extra);
        this.shareButton = findViewById(ViewIds.rl_share);
        this.shareButton.setOnClickListener(this);
        this.rateUsButton = findViewById(ViewIds.rl_rateus);
        this.rateUsButton.setOnClickListener(this);
        this.laterButton = findViewById(ViewIds.rl_later);
        this.laterButton.setOnClickListener(this);
        TextView titleText = findViewById(ViewIds.txt_title);


        // The app name is the argument that fills the dialogexitlike format string.
        extraText.setText(String.format(activity.getString(StringIds.dialogexitlike), activity.getString(StringIds.app_name)));

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.rl_share) {
            // The listener must be an ActivityCallback, or this cast throws ClassCastException.
            // This also holds for the rate button.
            StartActivity.shareApp(((ActivityCallback) listener).activity);
        } else if (id == ViewIds.rl_rateus) {
            StartActivity.requestOpenStorePage(((ActivityCallback) listener).activity);
        } else if (id == ViewIds.rl_later) {
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity.
            activity.finishAffinity();
        } else {
            return;
        }
        dismiss();
    }

    /**
     * Declares no methods; onClick reaches its activity by casting it to ActivityCallback.
     */
    public interface ExitListener {
    }
}
