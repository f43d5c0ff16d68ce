/*
 * Scales the intro cards from the scroll offset rather than per page. It registers itself as the
 * ViewPager's page change listener. Each onPageScrolled grows the card being left and the card
 * being entered in proportion to how much of each is on screen. Nothing changes until
 * setTransformEnabled(true).
 */
package com.welleza.avs.intro;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

/**
 * While a page slides, the card coming in grows and the one going out shrinks back.
 */
public class CardTransformer implements ViewPager.PageTransformer, ViewPager.OnPageChangeListener {
    /**
     * A card filling the screen is drawn 10% larger than its normal size.
     */
    private static final float SCALE = 0.1f;

    private final CardAdapter adapter;
    private boolean transformEnabled;

    public interface CardAdapter {
        float getBaseElevation();

        CardView getCardViewAt(int position);

        int getCount();
    }

    public CardTransformer(ViewPager viewPager, CardAdapter adapter) {
        this.adapter = adapter;
        viewPager.addOnPageChangeListener(this);
    }

    public void setTransformEnabled(boolean enabled) {
        transformEnabled = enabled;
    }

    // The cards are scaled from onPageScrolled, which knows their positions.
    @Override
    public void transformPage(View page, float position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!transformEnabled) return;
        // Example with offset 0.25: the card at position scales to 1.075 with elevation base ×
        // 1.75, and the next card scales to 1.025 with elevation base × 1.25.
        scaleCard(position, 1 - positionOffset);
        scaleCard(position + 1, positionOffset);
    }

    // share is how much of the screen the card's page takes, from 0 to 1.
    private void scaleCard(int position, float share) {
        // On the last page there is no next card, so position + 1 is skipped.
        if (position >= adapter.getCount()) return;
        CardView card = adapter.getCardViewAt(position);
        // A page whose fragment has no view yet returns null.
        if (card == null) return;
        card.setScaleX(1 + SCALE * share);
        card.setScaleY(1 + SCALE * share);
        card.setCardElevation(adapter.getBaseElevation() * (1 + share));
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
