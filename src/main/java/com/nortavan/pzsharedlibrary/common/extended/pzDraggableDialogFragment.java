/*
 * Shows a dialog whose inner RelativeLayout slides up from the bottom of the screen, can be
 * dragged down by a bar, and slides away when closed. onViewCreated finds the bar and the panel by
 * resource name, sizes the panel, and wires the back-key listener and, if the bar exists, the drag
 * listener. When a drag is released, the panel either animates off screen or springs back to its
 * resting Y of 25 pixels. dismiss() is overridden to animate first. The real dismissal happens in
 * doDismiss, which also removes this dialog from DialogImageManager by its tag.
 */
package com.nortavan.pzsharedlibrary.common.extended;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.nortavan.pzsharedlibrary.common.imaging.DialogImageManager;

public class pzDraggableDialogFragment extends pzDialogFragment
{

    /**
     * The moving panel; it is required, and onViewCreated throws if it cannot be found.
     */
    protected RelativeLayout innerParentView;
    /**
     * Optional; the drag listener is attached only when this bar is found.
     */
    protected LinearLayout dialogDragBar;

    /**
     * Set from the activity in onViewCreated; every method that reads the screen size goes through
     * it, so those methods must run after onViewCreated.
     */
    private Context mContext;

    /**
     * Set when the first drag begins from the resting position; the shown code only ever sets it
     * to true.
     */
    private boolean isStartedDragging = false;

    private void setupDragListener()
    {
        /**
         * Add touch listeners to allow moving the drag able area of the dialog with the finger
         */
        dialogDragBar.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // While the finger moves, the panel's top follows it 75 pixels above the raw
                // screen Y; for example, a rawY of 400 gives a Y of 325.
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    float newY = event.getRawY() - 75;

                    // Positions at or above 25 are ignored, so the panel cannot be dragged above
                    // its resting place.
                    if(newY > 25)
                    {
                        // On the first move from rest, the panel is held at 25 for that event
                        // instead of jumping to the finger.
                        if(innerParentView.getY() == 25 && !isStartedDragging)
                        { // Custom offset
                            isStartedDragging = true;
                            newY = 25;
                        }

                        if(newY != innerParentView.getY())
                        {
                            innerParentView.setY(newY);
                        }
                    }
                }

                // On release, the panel's top is compared to half the screen height; on a
                // 1920-pixel screen, a top below 960 closes the dialog and anything else springs
                // back.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    Integer height = mContext.getResources().getDisplayMetrics().heightPixels;
                    Integer end = height / 2;

                    if (innerParentView.getY() > end)
                    {
                        closeDialog((int)innerParentView.getY());
                    }
                    else
                    {
                        resetDialog((int)innerParentView.getY());
                    }
                }

                // Consuming every event keeps the bar receiving the move and up events of the same
                // gesture.
                return true;
            }
        });
    }

    /**
     * Animates the panel's Y from start down to the full screen height over 330 ms, then dismisses
     * once the animation ends.
     */
    public void closeDialog(Integer start)
    {
        Integer end = mContext.getResources().getDisplayMetrics().heightPixels;
        ValueAnimator anim = ValueAnimator.ofInt(start, end);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Integer nval = (Integer) animation.getAnimatedValue();
                innerParentView.setY(nval);
            }
        });

        anim.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // The fragment is dismissed only after the panel has left the screen.
                doDismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });

        anim.setDuration(330);
        anim.start();
    }

    /**
     * The panel slides from the resting Y of 25, whatever its current position, down to the screen
     * height, and the fragment is dismissed afterwards; an exception from doDismiss is printed and
     * swallowed.
     */
    @Override
    public void dismiss()
    {
        Integer height = mContext.getResources().getDisplayMetrics().heightPixels;
        ValueAnimator anim = ValueAnimator.ofInt(25, height);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Integer nval = (Integer) animation.getAnimatedValue();
                innerParentView.setY(nval);
            }
        });

        anim.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                try
                {
                    doDismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });

        anim.setDuration(330);
        anim.start();
    }

    /**
     * Unregisters this dialog from DialogImageManager by its tag, then calls the superclass
     * dismiss, which skips the animated override above.
     */
    public void doDismiss()
    {
        DialogImageManager.getInstance().removeDialog(getTag());
        super.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // If no activity is attached, mContext keeps whatever value it already had.
        if(getActivity() != null)
        {
            mContext = getActivity();
        }

        // getIdentifier returns 0 when the app package has no id with that name, and a 0 result
        // skips the view lookup below.
        Integer dialog_bar_id = mContext.getResources().getIdentifier("dialog_drag_bar", "id", getActivity().getPackageName());
        Integer dialog_inner_id = mContext.getResources().getIdentifier("dialog_inner", "id", getActivity().getPackageName());

        if (dialog_bar_id != 0)
        {
            dialogDragBar = (LinearLayout) view.findViewById(dialog_bar_id);
        }

        if (dialog_inner_id != 0)
        {
            innerParentView = (RelativeLayout) view.findViewById(dialog_inner_id);
        }

        // Only the panel is mandatory; a missing drag bar just disables dragging.
        if (innerParentView == null)
        {
            throw new Resources.NotFoundException("Missing dialog_inner as child");
        }

        /**
         * Initialize some custom view settings
         */
        setupInnerViewAnimations();
        // These calls come after the panel check because both the sizing and the slide-in
        // animation use innerParentView and mContext.
        setupDismissListener();

        // Only setup if the drag bar view is available
        if (dialogDragBar != null)
        {
            setupDragListener();
        }
    }

    /**
     * Animates the panel's Y from start back to the resting value of 25 over 330 ms.
     */
    public void resetDialog(Integer start)
    {
        ValueAnimator anim = ValueAnimator.ofInt(start, 25);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Integer nval = (Integer) animation.getAnimatedValue();
                innerParentView.setY(nval);
            }
        });
        anim.setDuration(330);
        anim.reverse();
        anim.start();
    }

    /**
     * Replaces the back key's default behaviour with the animated dismiss and an overlay fade-out.
     */
    public void setupDismissListener()
    {
        /**
         * Listen for back button being triggered and override default behaviour to close with animation
         */
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(final DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Only the key release is consumed; the press and all other keys return false and
                // get the dialog's default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    dismiss();
                    DialogImageManager.getInstance().fadeOutOverlay(true);
                    return true; // Pretend we've processed it
                }
                else
                {
                    return false; // Any other keys are still processed as normal
                }
            }
        });
    }

    /**
     * Sizes the panel to the screen minus 30 dp in width and 60 dp in height, centred with equal
     * side margins. For example, a 1080-pixel-wide screen at 3x density gives a width of 990 and
     * margins of 540 - 495 = 45. The panel then starts at the bottom edge and animates up to Y 25.
     */
    public void setupInnerViewAnimations()
    {
        Integer edge_mg = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        Integer bottom_mg = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        Integer height = mContext.getResources().getDisplayMetrics().heightPixels;
        Integer width = mContext.getResources().getDisplayMetrics().widthPixels;
        Integer n_height = height - bottom_mg;
        Integer n_width = width - edge_mg;

        // The cast requires the panel's parent to be a LinearLayout; any other parent throws
        // ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) innerParentView.getLayoutParams();
        params.height = n_height;
        params.width = n_width;
        params.leftMargin = (width / 2) - (n_width / 2);
        params.rightMargin = (width / 2) - (n_width / 2);

        innerParentView.setLayoutParams(params);
        innerParentView.requestLayout();

        // Places the panel just below the visible screen so that the animation brings it into
        // view.
        innerParentView.setY(height);
        BounceInterpolator boint = new BounceInterpolator();
        boint.getInterpolation(2f);
        ValueAnimator anim = ValueAnimator.ofInt(height, 25);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Integer nval = (Integer) animation.getAnimatedValue();
                innerParentView.setY(nval);
            }
        });
        anim.setDuration(330);
        // The slide-in waits 500 ms before it starts.
        anim.setStartDelay(500);
        anim.reverse();
        anim.start();
    }
}
