/*
 * Feeds the intro ViewPager with one CardFragment per OnboardingPage, all created up front in the
 * constructor. instantiateItem swaps in the fragment instance the pager actually uses, so
 * getCardViewAt and applyTypeface work on the live card view. The page count comes from the pages
 * list.
 */
package com.welleza.avs.intro;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.CardView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class IntroPagerAdapter extends FragmentStatePagerAdapter implements CardTransformer.CardAdapter {

    private List<CardFragment> fragments = new ArrayList<>();
    List<OnboardingPage> pages = new ArrayList<>();
    private Typeface typeface;
    private float baseElevation;

    public IntroPagerAdapter(List<OnboardingPage> pages, FragmentManager fm, float baseElevation, Typeface typeface) {
        super(fm);
        this.pages = pages;
        this.typeface = typeface;
        this.baseElevation = baseElevation;
        for (int i = 0; i < pages.size(); i++) {
            addPage(pages.get(i));
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * The superclass may return a different instance from the one getItem built, for example a
     * restored fragment, so the list is updated to match it.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        fragments.set(position, (CardFragment) fragment);
        return fragment;
    }

    /**
     * Returns quietly if there is no typeface, no fragment or no title view yet, so it can be
     * called before a card's view exists.
     */
    public void applyTypeface(Typeface typeface, int index) {
        if (typeface == null) return;

        if (fragments.get(index) == null) return;

        if (fragments.get(index).getTitleView() == null) return;

        fragments.get(index).getTitleView().setTypeface(typeface);
        fragments.get(index).getDescriptionView().setTypeface(typeface);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    /**
     * Adds only a fragment; getCount reads pages.size(), so a page added this way after
     * construction does not raise the count.
     */
    public void addPage(OnboardingPage page) {
        fragments.add(CardFragment.newInstance(page));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public float getBaseElevation() {
        return baseElevation;
    }

    /**
     * Applies the stored typeface each time a card view is requested, so cards built later still
     * get it.
     */
    @Override
    public CardView getCardViewAt(int position) {
        applyTypeface(typeface, position);
        return fragments.get(position).getCardView();
    }
}
