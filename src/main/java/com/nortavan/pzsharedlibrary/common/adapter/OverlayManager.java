package com.nortavan.pzsharedlibrary.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Shows one overlay at a time over an activity's content, each inflated from the layout given for
 * it: a loading overlay, a notice whose message goes into the view with id message, and an input
 * overlay. In the input layout, edit is the text box (its hint is set), text1 shows the tag text,
 * button1 sends the typed text as the local broadcast "pz-sye-input-done" (source "pzOverlay",
 * "text") and the optional closeButton hides the overlay. A notice stays up until it is tapped;
 * hide() takes down the other overlays.
 */
public class OverlayManager
{
    public boolean showing = false;

    private Activity activity;
    private int loadLayoutId;
    private int noticeLayoutId;
    private int inputLayoutId;
    private View overlayView;
    private boolean notice = false;

    public OverlayManager(Activity activity, int loadLayoutId, int noticeLayoutId, int inputLayoutId)
    {
        this.activity = activity;
        this.loadLayoutId = loadLayoutId;
        this.noticeLayoutId = noticeLayoutId;
        this.inputLayoutId = inputLayoutId;
    }

    /**
     * Replaces any overlay that is showing. The overlay takes all touches, so the screen below
     * cannot be used while it shows.
     */
    private View show(int layoutId)
    {
        remove();
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        overlayView = activity.getLayoutInflater().inflate(layoutId, contentView, false);
        overlayView.setClickable(true);
        contentView.addView(overlayView);
        showing = true;
        return overlayView;
    }

    public void showLoading()
    {
        show(loadLayoutId);
    }

    public void showNotice(String message)
    {
        View view = show(noticeLayoutId);
        notice = true;
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                remove();
            }
        });
        TextView messageView = view.findViewById(android.R.id.message);
        if (messageView != null)
            messageView.setText(message);
    }

    public void showInput(String hint, String tagText)
    {
        View view = show(inputLayoutId);
        final EditText editText = view.findViewById(android.R.id.edit);
        TextView tagView = view.findViewById(android.R.id.text1);
        editText.setHint(hint);
        if (tagView != null)
            tagView.setText(tagText);

        view.findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent("pz-sye-input-done");
                intent.putExtra("source", "pzOverlay");
                intent.putExtra("text", editText.getText().toString());
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        View closeButton = view.findViewById(android.R.id.closeButton);
        if (closeButton != null)
        {
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    hide();
                }
            });
        }
    }

    public void hide()
    {
        if (!notice)
            remove();
    }

    private void remove()
    {
        if (overlayView != null && overlayView.getParent() != null)
            ((ViewGroup) overlayView.getParent()).removeView(overlayView);
        overlayView = null;
        showing = false;
        notice = false;
    }
}
