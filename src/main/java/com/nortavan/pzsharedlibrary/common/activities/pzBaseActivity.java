/*
 * Base activity that wraps its context for custom fonts, sets system UI visibility flags, shows
 * styled snackbars, tints the status bar and slides a bar view out of and back into view.
 * animateBars is driven by two shared flags: barHidden picks the direction, and animating drops
 * calls while a 230 ms slide runs. When an animated show ends, hideRunnable is posted on
 * hideHandler for 15 seconds later and calls animateBars again to hide the bar; each hide removes
 * a pending post, and so does onDestroy. onResume and onPause register and unregister a receiver
 * through GcmManager, so it is registered only while the activity is in the foreground.
 */
package com.nortavan.pzsharedlibrary.common.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import com.nortavan.pzsharedlibrary.common.gcm.GcmManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class pzBaseActivity extends AppCompatActivity
{
    /**
     * Where the bar is placed on screen
     */
    public enum BarPosition
    {
        /**
         * TOP hides the bar by moving it up by its own height. BOTTOM hides it by moving it down
         * past the height of the content view.
         */
        TOP, BOTTOM
    }

    private boolean autoHide = false;

    /**
     * The bar that slides in and out
     */
    private ViewGroup barLayout;

    /**
     * The content whose top margin follows the bar
     */
    private ViewGroup contentLayout;

    private HashMap extras = new HashMap();

    /**
     * The position of the bar
     */
    private BarPosition barPosition = BarPosition.TOP;

    private ImageButton closeButton = null;

    /**
     * Whether the bar is currently hidden
     */
    private boolean barHidden;

    /**
     * Whether the bar is currently animating
     */
    private boolean animating = false;

    /**
     * Auto hide handlers
     */
    private Handler hideHandler = new Handler();
    /**
     * Hides the bar with animation and without moving the content. It is posted 15000 ms after an
     * animated show ends, and removed when a hide starts or the activity is destroyed.
     */
    private Runnable hideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // animated is true, so animateBars takes its hide branch whatever barHidden holds, and
            // hideButtons true makes the hide a slide.
            animateBars(true, false, true);
        }
    };

    /**
     * The action button is added only when both callback and buttonTitle are given; its click only
     * dismisses the snackbar, and the callback receives the dismiss events. extraPad pads all four
     * sides of the message text.
     */
    public void showSnackbar(View rootView, CharSequence title, String buttonTitle, int textColor, Drawable backgroundDrawable, final int extraPad, Snackbar.Callback callback)
    {
        // setDuration replaces the LENGTH_LONG duration with 5500 ms.
        final Snackbar snackbar = Snackbar.make(rootView, title, Snackbar.LENGTH_LONG).setDuration(5500);

        // If either value is null, the snackbar has no button and the callback is never attached.
        if(callback != null && buttonTitle != null)
        {
            snackbar.setAction(buttonTitle, new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    snackbar.dismiss();
                }
            });

            snackbar.addCallback(callback);
        }

        View snackBarView = snackbar.getView();
        snackBarView.setBackground(backgroundDrawable);

        TextView textView = (TextView) snackBarView.findViewById(android.support.design.R.id.snackbar_text);

        // Falls back to the first direct TextView child when the support id finds nothing. Only
        // one level of children is searched.
        if(textView == null)
        {
            ViewGroup viewGroup = ((ViewGroup)snackBarView);

            for(int i =0; i < viewGroup.getChildCount(); i++)
            {
                if(viewGroup.getChildAt(i) instanceof TextView)
                {
                    textView = (TextView) viewGroup.getChildAt(i);
                    break;
                }
            }
        }

        // If no TextView is found, the text keeps its default color, padding and line limit, but
        // the snackbar is still shown.
        if(textView != null)
        {
            textView.setMaxLines(5);
            textView.setPadding(extraPad, extraPad, extraPad, extraPad);
            textView.setTextColor(textColor);
        }

        snackbar.show();
    }

    /**
     * Same as the four-argument form with immersive false, so the navigation bar is never given
     * the hide flag.
     */
    @TargetApi(16)
    public void applyUiVisibility(boolean fullscreen, boolean hiddenNavBar, boolean hiddenStatusbar)
    {
        applyUiVisibility(fullscreen,hiddenNavBar,hiddenStatusbar, false);
    }

    /**
     * Flag sets by case: nothing set leaves uiOptions at 0; hiddenNavBar alone gives FULLSCREEN;
     * fullscreen alone gives LAYOUT_STABLE and LAYOUT_FULLSCREEN; both give those three flags.
     * HIDE_NAVIGATION is added in the hiddenNavBar cases only when immersive is true.
     */
    public void applyUiVisibility(boolean fullscreen, boolean hiddenNavBar, boolean hiddenStatusbar, boolean immersive)
    {
        if(Build.VERSION.SDK_INT >= 16)
        {
            View decorView = getWindow().getDecorView();

            // With hiddenNavBar but not fullscreen, only the status bar is hidden here, through
            // SYSTEM_UI_FLAG_FULLSCREEN.
            int uiOptions = (hiddenNavBar && !fullscreen) ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0;

            if(hiddenNavBar && immersive)
            {
                uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }

            // This assigns rather than ORs. hiddenNavBar is false in this branch, so uiOptions is
            // still 0 and nothing is lost.
            if(fullscreen && !hiddenNavBar)
            {
                // Lay out behind the status bar
                uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }

            // Combined with the flags above, so immersive keeps the navigation bar hidden.
            if(fullscreen && hiddenNavBar)
            {
                // Hide Status bar
                uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }

            // Every flag used is positive, so this only skips the case where no flag was chosen,
            // which leaves the current visibility as it was.
            if(uiOptions > 0)
            {
                decorView.setSystemUiVisibility(uiOptions);
            }

            // The action bar is hidden in every call on API 16 and above, whatever the arguments
            // are.
            if(getSupportActionBar() != null)
            {
                getSupportActionBar().hide();
            }


            // hiddenStatusbar only makes the status bar transparent; on API 16 to 20 it has no
            // effect.
            if(hiddenStatusbar && Build.VERSION.SDK_INT >= 21)
            {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
        else
        {
            // Below API 16 the arguments are ignored and the window just gets the fullscreen flag.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Plug Calligraphy library to enable Custom Font Support
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Hides when the bar is shown or when animated is true, and shows only when the bar is hidden
     * and animated is false. hideButtons picks a 230 ms slide over an instant move, and
     * scaleContent, used only with a slide, also animates contentLayout's top margin. For example,
     * animateBars(true, true, false) on a shown bar slides it away and shrinks the margin.
     */
    public void animateBars(boolean hideButtons, boolean scaleContent, boolean animated)
    {
        // animating is set only by the slide paths and cleared in their onAnimationEnd, so calls
        // made during a slide are ignored.
        if(animating)
            return;

        if(!barHidden || animated)
        {
            if(hideHandler != null && hideRunnable != null)
            {
                // Removing the pending auto-hide first stops it firing again after this hide.
                hideHandler.removeCallbacks(hideRunnable);
            }

            if(hideButtons)
            {
                animating = true;

                // For TOP, a bar 120 px tall gets translationY -120, which places it just above
                // its layout position.
                int inset = -barLayout.getMeasuredHeight();

                if(barPosition == BarPosition.BOTTOM)
                {
                    // For BOTTOM, content 1800 px tall plus a 120 px bar gives 1920, which pushes
                    // the bar below the content.
                    inset = (findViewById(android.R.id.content).getMeasuredHeight()) + barLayout.getMeasuredHeight();
                }

                barLayout.animate().translationY(inset).setDuration(230).setListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // Both flags change only when the slide finishes, not when it starts.
                        barHidden = true;
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {

                    }
                }).start();

                if(scaleContent)
                {
                    // Converts 10 dp to pixels, for example 30 px at density 3.
                    int offBy = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                    // The margin runs between 0 and the bar height minus that offset, for example
                    // 120 - 30 = 90 px.
                    final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, barLayout.getMeasuredHeight() - offBy);

                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                    {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator)
                        {
                            Integer value = (Integer) valueAnimator.getAnimatedValue();

                            // The cast requires contentLayout to sit in a RelativeLayout; other
                            // parent types throw ClassCastException on the first frame.
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                            params.topMargin = value;

                            contentLayout.setLayoutParams(params);
                            contentLayout.requestLayout();
                        }
                    });

                    valueAnimator.setDuration(230);
                    // reverse() runs the values from 90 down to 0, so the content moves up as the
                    // bar leaves.
                    valueAnimator.reverse();
                }
            }
            else
            {
                int inset = -barLayout.getMeasuredHeight();

                if(barPosition == BarPosition.BOTTOM)
                {
                    inset = (findViewById(android.R.id.content).getMeasuredHeight()) + barLayout.getMeasuredHeight();
                }

                // The instant path sets the Y coordinate directly, and barHidden changes at once
                // with no listener.
                barLayout.setY(inset);
                barHidden = true;
            }
        }
        else
        {
            // Reached only when barHidden is true and animated is false.
            if(hideButtons)
            {
                animating = true;

                // Translation 0 returns the bar to its place in the layout.
                barLayout.animate().translationY(0).setDuration(230).setListener(new Animator.AnimatorListener()
                {

                    @Override
                    public void onAnimationStart(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        barHidden = false;
                        animating = false;

                        if(hideHandler != null)
                        {
                            // Each animated show schedules an automatic hide 15000 ms later.
                            hideHandler.postDelayed(hideRunnable, 15000);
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
                }).start();

                if(scaleContent)
                {
                    int offBy = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                    final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, barLayout.getMeasuredHeight() - offBy);

                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                    {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator)
                        {
                            Integer value = (Integer) valueAnimator.getAnimatedValue();

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                            params.topMargin = value;
                            contentLayout.setLayoutParams(params);
                            contentLayout.requestLayout();
                        }
                    });

                    valueAnimator.setDuration(230);
                    // start() runs 0 up to the bar height minus 10 dp, so the content moves down
                    // as the bar returns.
                    valueAnimator.start();
                }
            }
            else
            {
                // Back to its place in the layout, at the top or the bottom.
                barLayout.setTranslationY(0);
                // The instant show schedules no auto-hide, unlike the animated one.
                barHidden = false;
            }
        }
    }

    /**
     * colorId is a color resource id, resolved through ContextCompat. Below Lollipop nothing
     * changes.
     */
    public void tintStatusBar(int colorId)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();

            // The window must draw the system bar backgrounds for setStatusBarColor to take
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this,colorId));
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // getInstance may return null, and then the pause does nothing more.
        if(GcmManager.getInstance() != null)
        {
            GcmManager.getInstance().unregisterReceiver();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Registration is paired with the unregister in onPause.
        if(GcmManager.getInstance() != null)
        {
            GcmManager.getInstance().registerReceiverIfNeeded();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A pending auto-hide would otherwise run on the finished activity.
        hideHandler.removeCallbacks(hideRunnable);
    }
}
