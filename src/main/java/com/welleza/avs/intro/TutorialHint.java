/*
 * Builder for a temporary image overlay: set the image, parent and duration, then show adds the
 * image centred in the parent and removes it after the duration.
 */
package com.welleza.avs.intro;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Shows an image in the middle of a layout and takes it away after a while.
 */
public class TutorialHint {
    private int imageResId;
    private ViewGroup parent;
    private int duration;

    public TutorialHint setImage(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    public TutorialHint setParent(ViewGroup parent) {
        this.parent = parent;
        return this;
    }

    // In milliseconds.
    public TutorialHint setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * parent must be set before show.
     */
    public void show() {
        final ImageView hint = new ImageView(parent.getContext());
        hint.setImageResource(imageResId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(hint, params);
        // Removal runs on the parent's message queue after duration milliseconds; the default of 0
        // removes it on the next pass. Each show adds its own view, so repeated calls overlap.
        parent.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(hint);
            }
        }, duration);
    }
}
