package b.a.a.a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for a progress bar library's ProgressBar view (shortened name b.a.a.a.a, not served
 * here): a plain ProgressBar, made in code or from a layout.
 */
public class a extends ProgressBar
{
    public a(Context context)
    {
        super(context);
    }

    public a(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public a(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
