/*
 * One intro page. newInstance packs the page into arguments so the page survives fragment
 * recreation, and onCreateView inflates the card and fills it from those arguments. The card and
 * its two text views are kept in fields for callers such as CardTransformer's adapter.
 */
package com.welleza.avs.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleza.avs.R;

/**
 * One intro page: its icon, title and description on a card.
 */
public class CardFragment extends Fragment {
    private CardView cardView;
    private TextView titleView;
    private TextView descriptionView;

    /**
     * Title, description and icon id go under fixed keys that onCreateView reads back. Only these
     * values are kept, not the OnboardingPage itself.
     */
    public static CardFragment newInstance(OnboardingPage page) {
        Bundle args = new Bundle();
        args.putString("title", page.getTitle());
        args.putString("description", page.getDescription());
        args.putInt("icon", page.getIconResId());
        CardFragment fragment = new CardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card, container, false);
        cardView = view.findViewById(R.id.card_view);
        titleView = view.findViewById(R.id.tv_title);
        descriptionView = view.findViewById(R.id.tv_desc);
        titleView.setText(getArguments().getString("title"));
        descriptionView.setText(getArguments().getString("description"));
        ((ImageView) view.findViewById(R.id.iv_image)).setImageResource(getArguments().getInt("icon"));
        return view;
    }

    /**
     * Null until onCreateView has run; CardTransformer checks for that before scaling.
     */
    public CardView getCardView() {
        return cardView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }
}
