package moe.codeest.enviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for GSYVideoPlayer's loading view (not served): k() starts its animation, j() resets it. */
public class ENDownloadView extends View {

    private final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);

    public ENDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> invalidate());
    }

    public void k() {
        animator.start();
    }

    public void j() {
        animator.cancel();
    }
}
