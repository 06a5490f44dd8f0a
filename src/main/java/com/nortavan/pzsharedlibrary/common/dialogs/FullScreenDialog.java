/*
 * Shows a dialog that fills the screen. onCreate inflates the given layout and asks for a
 * full-screen, match-parent window, and show then sizes the window to the display of the owner
 * activity.
 */
package com.nortavan.pzsharedlibrary.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

public class FullScreenDialog extends Dialog {

    private Context context;
    private Activity activity;
    private Integer layoutId;

    public FullScreenDialog(Context context, Activity activity, Integer theme, Integer layoutId) {
        super(context, theme);
        this.layoutId = layoutId;
        this.context = context;
        this.activity = activity;
    }

    /**
     * Returns the window's content frame, which holds the layout inflated in onCreate.
     */
    public View getContentView() {
        return this.findViewById(android.R.id.content);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Point size = new Point();
        try {
            // Sizing needs an owner activity; when none is set or any step throws, the trace is
            // printed and the window keeps the match-parent layout from onCreate.
            WindowManager mWindowManager = (WindowManager) getOwnerActivity().getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.getDefaultDisplay().getSize(size);
            // Copies the current attributes first so only width and height change; e.g. a
            // 1080x1920 display gives a 1080x1920 window.
            lp.copyFrom(getWindow().getAttributes());
            lp.width = size.x;
            lp.height = size.y;
            getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
