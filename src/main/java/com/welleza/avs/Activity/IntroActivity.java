/*
 * Fills the shared intro screen with three pages (Record, Split, Creations); the list order is the
 * order of the cards. It calls showTranslateHint after the pages are set.
 */
package com.welleza.avs.Activity;

import android.os.Bundle;

import com.welleza.avs.intro.OnboardingPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's intro: one card for each of its jobs.
 */
public class IntroActivity extends com.welleza.avs.intro.IntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<OnboardingPage> pages = new ArrayList<>();
        pages.add(new OnboardingPage("Record", "Record a new video with the camera.", android.R.drawable.ic_menu_camera));
        pages.add(new OnboardingPage("Split", "Pick a video and split it into equal parts of 1 to 60 seconds.", android.R.drawable.ic_menu_crop));
        pages.add(new OnboardingPage("Creations", "Find the parts of every split in its own folder.", android.R.drawable.ic_menu_gallery));
        setPages(pages);
        showTranslateHint();
    }

    @Override
    public void onSkip() {
        // Skipping only closes the intro. The screen that opened it stays underneath, as
        // StartActivityTest's info test expects.
        finish();
    }
}
