// Stand-in for Swrve's message view (not the real SDK): a plain view with one button per action
// of the message; a button press dismisses the view and calls the custom button listener.
package com.swrve.sdk.messaging.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.swrve.sdk.messaging.ISwrveCustomButtonListener;
import com.swrve.sdk.messaging.SwrveMessage;

public class SwrveMessageView extends LinearLayout
{
    private int mShowAnimation = 0;
    private int mDismissAnimation = 0;

    SwrveMessageView(Context context, SwrveMessage message, final ISwrveCustomButtonListener listener)
    {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.argb(0xC0, 0, 0, 0));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (final String action : message.getActions())
        {
            Button button = new Button(context);
            button.setText(action);
            button.setOnClickListener(v -> {
                Log.i("stub.swrve", "button " + action);
                dismiss();
                if (listener != null) listener.onAction(action);
            });
            addView(button);
        }
    }

    public void setShowAnimation(int animation)
    {
        mShowAnimation = animation;
    }

    public void setDismissAnimation(int animation)
    {
        mDismissAnimation = animation;
    }

    public void startAnimation()
    {
        if (mShowAnimation != 0)
        {
            startAnimation(AnimationUtils.loadAnimation(getContext(), mShowAnimation));
        }
    }

    // A view with a running animation is drawn until it ends, after it is removed.
    private void dismiss()
    {
        if (mDismissAnimation != 0)
        {
            startAnimation(AnimationUtils.loadAnimation(getContext(), mDismissAnimation));
        }
        if (getParent() instanceof ViewGroup)
        {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
