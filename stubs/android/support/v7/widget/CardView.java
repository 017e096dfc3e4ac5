// Stand-in for the support library's CardView, which Maven Central does not serve:
// a plain FrameLayout with the constructor that layout inflation calls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Unlike the support library's CardView, this stub draws no card background, corners or shadow.
 */
public class CardView extends FrameLayout
{
	public CardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
