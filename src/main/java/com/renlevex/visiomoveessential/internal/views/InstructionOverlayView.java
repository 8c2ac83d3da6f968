/*
 * Shows an inflated overlay made of a title, an icon inside a container and a custom background,
 * and copies this view's elevation onto each of those children so they sit at the same depth.
 * While attached, the icon bounces vertically without end: attaching starts the animation at most
 * once, and detaching cancels it and clears the flag so a later attach starts it again. The
 * direction comes from setAnimateUp and is read only when the animation starts, so it must be set
 * before attach to take effect. setColors passes the fill color to the background and the text
 * color to the title.
 */
package com.renlevex.visiomoveessential.internal.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.internal.utils.BounceInterpolator;

/**
 * Displays an instruction overlay: an animated icon and a title
 * on top of a VMEInstructionOverlayBackgroundView.
 */
public class InstructionOverlayView extends ConstraintLayout {

    private TextView title;
    private ImageView icon;
    private ConstraintLayout iconContainer;
    private VMEInstructionOverlayBackgroundView background;
    /**
     * Guards against starting a second animator when attach happens while one is already running;
     * it is reset on detach.
     */
    private boolean animating = false;
    private ObjectAnimator anim;
    private boolean animateUp;

    /**
     * Length of one bounce cycle in milliseconds, shared by every instance because it is static.
     */
    static long ANIMATION_DURATION_MS = 2000;

    public InstructionOverlayView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.vme_instruction_overlay_viewgroup, this);
        icon = findViewById(R.id.icon);
        title = findViewById(R.id.title);
        background = findViewById(R.id.background);
        iconContainer = findViewById(R.id.iconContainer);
        // View elevation exists only from Lollipop on, so older versions skip the copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float elevation = getElevation();
            background.setElevation(elevation);
            title.setElevation(elevation);
            iconContainer.setElevation(elevation);
            icon.setElevation(elevation);
        }
    }

    /**
     * The animation is started at most once while the view is attached; detaching cancels it.
     */
    private void startAnimationOnce() {
        if (!animating) {
            animating = true;
            startIconAnimation();
        }
    }

    private void startIconAnimation() {
        // Uses the icon drawable's intrinsic height as the travel distance, so an icon drawable
        // must be set before the view is attached.
        float targetTranslation = icon.getDrawable().getIntrinsicHeight();
        if (!animateUp) {
            targetTranslation = -targetTranslation;
        }
        // With a height of 40 and animateUp false, the target goes from -40 to 40 and the start is
        // -40, so the icon moves down from 40 px above its rest position to 40 px below it. With
        // animateUp true, the target is -40 and the start is 40, so the icon moves up.
        targetTranslation *= -1;
        float initialTranslation = targetTranslation * -1;
        icon.setTranslationY(initialTranslation);
        anim = ObjectAnimator.ofFloat(icon, "translationY",
                targetTranslation);
        anim.setDuration(ANIMATION_DURATION_MS);
        // Repeats forever in the default restart mode, so each cycle jumps back to the start
        // offset.
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setInterpolator(new BounceInterpolator());
        anim.start();
    }

    public void setColors(int fillColor, int textColor) {
        background.setFillColor(fillColor);
        title.setTextColor(textColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimationOnce();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping the animator here, together with clearing the flag, lets the next
        // onAttachedToWindow build a fresh animator.
        anim.cancel();
        animating = false;
    }

    public void setAnimateUp(boolean up) {
        animateUp = up;
    }

    @Override
    public void setElevation(float elevation) {
        super.setElevation(elevation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Reads the value back after super has stored it and gives it to all four children,
            // keeping them level with the overlay.
            float allElevation = getElevation();
            background.setElevation(allElevation);
            title.setElevation(allElevation);
            icon.setElevation(allElevation);
            iconContainer.setElevation(allElevation);
        }
    }

    public void setIconResource(int resource) {
        icon.setImageResource(resource);
    }

    public void setIconResource(Bitmap bitmap) {
        icon.setImageBitmap(bitmap);
    }

    public void setTitleText(CharSequence text) {
        title.setText(text);
    }
}
