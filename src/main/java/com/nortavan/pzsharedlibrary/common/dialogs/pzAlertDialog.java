/*
 * Builds an alert from a layout. onCreate sets the title, message and cancel and destructive
 * labels, then adds one button per extra label to a container found by the resource name
 * buttonArea. Cancel and destructive taps arrive through ButterKnife bindings and extra buttons
 * through their own listeners, and all of them report to one AlertDialogListener. dismiss drops
 * that listener, so no callback fires once the dialog is closing.
 */
package com.nortavan.pzsharedlibrary.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

public class pzAlertDialog extends Dialog {

    /**
     * Looked up by name at runtime, so layouts without it get no extra buttons.
     */
    public LinearLayout buttonArea;
    @BindView(android.R.id.title)
    TextView alertTitleView;
    @BindView(android.R.id.text1)
    TextView alertTextView;
    @BindView(android.R.id.button1)
    Button cancelButton;
    @BindView(android.R.id.button2)
    Button destructiveButton;
    private com.nortavan.pzsharedlibrary.common.dialogs.AlertDialogListener listener;
    private Context context;
    private Integer layoutId;
    private String[] buttonLabels;
    private String destructiveLabel;
    private String cancelLabel;
    private String title, message;
    /**
     * Zero builds plain buttons in code; any other value is a layout resource inflated for each
     * extra button.
     */
    private int buttonLayout;
    private boolean dismissOnDestructive = true;


    public pzAlertDialog(Context context, Integer theme, Integer layoutId, String title, String message, String[] buttonLabels,
                         String destructiveLabel, String cancelLabel,
                         int styleId,
                         AlertDialogListener listener) {
        super(context, theme);
        this.context = context;
        this.layoutId = layoutId;
        this.listener = listener;
        this.title = title;
        this.message = message;
        this.buttonLayout = styleId;
        this.buttonLabels = buttonLabels;
        this.destructiveLabel = destructiveLabel;
        this.cancelLabel = cancelLabel;
    }

    /**
     * Uses styleId 0, so extra buttons are built in code.
     */
    public pzAlertDialog(Context context, Integer theme, Integer layoutId, String title, String message, String[] buttonLabels,
                         String destructiveLabel, String cancelLabel,
                         AlertDialogListener listener) {
        this(context, theme, layoutId, title, message, buttonLabels, destructiveLabel, cancelLabel, 0, listener);
    }


    /**
     * Clearing the listener stops later button callbacks from reaching it.
     */
    @Override
    public void dismiss() {
        listener = null;
        super.dismiss();
    }

    /**
     * Calls onCancel before dismiss, because dismiss clears the listener.
     */
    @OnClick({android.R.id.button1})
    @Optional
    public void onCancelClick(View view) {
        if (listener != null)
            listener.onCancel(this);
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(layoutId);
        // Binds after setContentView so the views exist. The binding requires title and text1,
        // while button1 and button2 are optional.
        ButterKnife.bind(this);
        buttonArea = findViewById(context.getResources().getIdentifier("buttonArea", "id", context.getPackageName()));
        if (title != null) {
            if (alertTitleView != null) {
                alertTitleView.setText(title);
            }
        }

        if (message != null) {
            if (alertTextView != null)
                alertTextView.setText(message);
        }
        if (cancelLabel != null) {
            if (cancelButton != null)
                cancelButton.setText(cancelLabel);
        }

        if (destructiveLabel != null) {
            if (destructiveButton != null)
                destructiveButton.setText(destructiveLabel);
        }

        if (buttonLabels != null) {
            if (buttonArea != null) {
                // Tags are 1-based label positions, e.g. labels {"Save","Share"} get tags 1 and 2,
                // which a listener can read from the clicked view.
                int i = 1;
                for (String buttonLabel : buttonLabels) {
                    // 10dp in pixels; at density 2 this is 20 pixels.
                    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());

                    Button btn = null;
                    if (buttonLayout == 0) {

                        // Full width and 35dp tall (70 pixels at density 2), with margins on the
                        // left, top and right only.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, context.getResources().getDisplayMetrics()));
                        params.setMargins(margin, margin, margin, 0);

                        btn = new Button(context);
                        btn.setLayoutParams(params);
                        btn.setAllCaps(true);
                        btn.setText(buttonLabel);
                        btn.setTag(i);

                        btn.setOnClickListener(new View.OnClickListener() {
                            // Extra buttons don't dismiss the dialog; the listener decides.
                            @Override
                            public void onClick(View view) {
                                if (listener != null)
                                    listener.onButtonClick(pzAlertDialog.this, view);
                            }
                        });

                    } else if (buttonLayout != 0) {
                        // Inflated against buttonArea without attaching, so the layout's own
                        // params apply before addView.
                        btn = (Button) this.getLayoutInflater()
                                .inflate(buttonLayout, buttonArea, false);
                        btn.setText(buttonLabel);
                        btn.setTag(i);

                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null)
                                    listener.onButtonClick(pzAlertDialog.this, view);
                            }
                        });
                    }
                    i++;
                    if (buttonArea != null && btn != null) {
                        buttonArea.addView(btn);
                    }
                }
            }
        }
    }

    /**
     * Notifies first, then dismisses while dismissOnDestructive holds, which it does by default.
     */
    @OnClick({android.R.id.button2})
    @Optional
    public void onDestructiveClick(View view) {
        if (listener != null)
            listener.onDestructive(this);
        if (dismissOnDestructive)
            dismiss();
    }

    /**
     * Set before super.show so the window is never drawn with the theme's background.
     */
    @Override
    public void show() {
        //make background transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        super.show();
    }


}
