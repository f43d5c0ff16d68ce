/*
 * An abstract onboarding screen that pages through cards in a ViewPager, with skip, previous and
 * next controls and a circle page indicator. onCreate binds the views and sets up the first-page
 * state. A subclass then calls setPages, after any setSkipTypeface, so the typeface reaches the
 * pager adapter. onPageSelected rearranges the controls for the first, middle and last pages with
 * short fade animations. onClick moves between pages or hands off to the subclass's onSkip.
 */
package com.welleza.avs.intro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welleza.avs.R;

import java.util.List;

@SuppressLint("NewApi")
public abstract class IntroActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Multiplies by the screen density; for example, 5 dp at density 3.0 gives 15.0 px.
     */
    public float dpToPx(int dp, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dp * scale;
    }


    private ViewPager viewPager;

    private FrameLayout navigationLayout;
    private RelativeLayout parentLayout;

    private ImageView nextButton;
    private ImageView prevButton;

    private TextView skipButton;
    private CircleIndicatorView pageIndicator;

    private IntroPagerAdapter pagerAdapter;
    private CardTransformer cardTransformer;
    private boolean useColors = false;
    private List<Integer> colors;
    private ImageView backgroundImage;
    private View backgroundOverlay;
    private List<OnboardingPage> pages;
    private Typeface typeface;



    private void hideView(final View v) {
        fadeOutView(v, true);
    }

    /**
     * When animated is false the duration is 0, so the view still ends GONE, just at once. A view
     * that is already GONE is left as is.
     */
    private void fadeOutView(final View v, boolean animated) {
        long fadeTime = 300;

        if (!animated) fadeTime = 0;

        if (v.getVisibility() == View.GONE) return;

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(fadeTime);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.GONE);
            }
        });

        v.startAnimation(alphaAnimation);
    }

    /**
     * Runs a 300 ms fade from transparent, and visibility becomes VISIBLE when the animation ends.
     * A view that is already VISIBLE returns early.
     */
    private void fadeInView(final View v) {
        if (v.getVisibility() == View.VISIBLE) return;

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(300);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }
        });

        v.startAnimation(alphaAnimation);
    }

    /**
     * From API 21 the content is laid out behind the status bar, which gets a see-through colour;
     * older versions keep their default bars.
     */
    private void applyTransparentBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_transparent));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
    }

    /**
     * Moves the button up by 5 dp from its laid-out position over 500 ms; at density 2.0 that is a
     * -10 px translation.
     */
    private void animateSkipButtonIn() {
        skipButton.setVisibility(View.VISIBLE);
        int translation = 5;
        skipButton
                .animate()
                .translationY(0 - dpToPx(translation, this))
                .setInterpolator(new DecelerateInterpolator()).setDuration(500)
                .start();
    }

    /**
     * The margins are raw pixels, not passed through dpToPx, so they look smaller on denser
     * screens.
     */
    private void layoutSkipButtonStart() {

        skipButton.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START;

        params.leftMargin = 24;
        params.topMargin = 20;

        skipButton.setLayoutParams(params);
    }

    /**
     * Leaves the button INVISIBLE; only the last-page branch of onPageSelected shows it again
     * through animateSkipButtonIn, so middle pages have no skip button.
     */
    private void layoutSkipButtonCenter() {
        skipButton.setVisibility(View.INVISIBLE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.topMargin = 16;
        skipButton.setLayoutParams(params);
    }

    private void hideActionBar() {
        if (getSupportActionBar() != null) {

            getSupportActionBar().hide();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The typeface is also stored for setPages, so it only reaches the page cards if set before
     * that call.
     */
    public void setSkipTypeface(Typeface typeface) {
        skipButton.setTypeface(typeface);
        this.typeface = typeface;
    }

    @SuppressLint("NewApi")
    public void setSkipBackground(Drawable drawable) {
        skipButton.setBackground(drawable);
    }

    public void setSkipText(CharSequence text) {
        skipButton.setText(text);
    }

    /**
     * Requires onCreate to have run, since it uses viewPager and pageIndicator. The cards get a
     * base elevation of 0.
     */
    public void setPages(List<OnboardingPage> pages) {
        this.pages = pages;
        pagerAdapter = new IntroPagerAdapter(pages, getSupportFragmentManager(), dpToPx(0, this), typeface);
        cardTransformer = new CardTransformer(viewPager, pagerAdapter);
        cardTransformer.setTransformEnabled(true);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(false, cardTransformer);

        pageIndicator.setPageIndicators(pages.size());
    }

    /**
     * GONE removes the navigation bar from layout rather than just hiding it.
     */
    public void setNavigationVisible(boolean visible) {
        navigationLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // called when a new page has been selected
    @Override
    public void onPageSelected(int position) {
        // With 4 pages, position 3 takes the last-page branch, 0 the first-page branch and 1 or 2
        // the middle branch. With a single page, position 0 matches the last-page test first.
        int count = pagerAdapter.getCount();
        pageIndicator.setCurrentPage(position);
        if (position == count - 1) {
            setSkipText("Finish");
            hideView(pageIndicator);
            layoutSkipButtonCenter();
            animateSkipButtonIn();
            hideView(nextButton);
            fadeInView(prevButton);

        } else if (position == 0) {
            setSkipText("Skip");
            fadeInView(pageIndicator);
            layoutSkipButtonStart();
            hideView(prevButton);
            fadeInView(nextButton);

        } else {
            fadeInView(pageIndicator);
            layoutSkipButtonCenter();
            fadeInView(prevButton);
            fadeInView(nextButton);
        }

        // Tinting only happens when useColors is true and there is exactly one colour per page.
        if (useColors && pages.size() == colors.size()) {
            backgroundImage.setBackgroundColor(ContextCompat.getColor(this, colors.get(position)));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public abstract void onSkip();

    public void showTranslateHint() {
        new TutorialHint().setImage(R.drawable.translate).setParent(parentLayout).setDuration(4000).show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int currentPos = viewPager.getCurrentItem();

        // These guards keep the prev and next buttons from moving past the ends of the pager.
        boolean isFirst = (currentPos == 0);
        boolean isLast = (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1);

        // The skip button calls onSkip on every page, including when it reads "Finish".
        if (id == R.id.btn_skip) {
            onSkip();

        } else if (id == R.id.ivPrev) {
            if (isFirst) return;
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);

        } else if (id == R.id.ivNext) {
            if (isLast) return;
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ahoy);

        applyTransparentBars();
        hideActionBar();

        parentLayout = findViewById(R.id.parent_layout);
        pageIndicator = findViewById(R.id.circle_indicator_view);
        skipButton = findViewById(R.id.btn_skip);
        navigationLayout = findViewById(R.id.navigation_layout);
        nextButton = findViewById(R.id.ivNext);
        prevButton = findViewById(R.id.ivPrev);
        backgroundImage = findViewById(R.id.background_image);
        backgroundOverlay = findViewById(R.id.background_image_overlay);
        viewPager = findViewById(R.id.vp_pager);
        viewPager.addOnPageChangeListener(this);
        skipButton.setOnClickListener( this);
        prevButton.setOnClickListener( this);
        nextButton.setOnClickListener( this);

        // Puts the controls into the same state that onPageSelected sets for position 0, with the
        // previous arrow hidden instantly.
        layoutSkipButtonStart();
        fadeOutView(prevButton, false);
    }
}
