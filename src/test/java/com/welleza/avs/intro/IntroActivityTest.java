/*
 * Opens the intro from the start screen's Info tile and pages through its three cards with the
 * next and prev buttons. The tests check both ends, the Skip and Finish label, and the hint image
 * that is removed after a while. click() advances the looper a second after each tap so pager
 * scrolling and posted changes settle before the asserts.
 */
package com.welleza.avs.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welleza.avs.Activity.StartActivity;
import com.welleza.avs.Activity.StartActivityTest;
import com.welleza.avs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /** The intro as the Info tile opens it. */
    com.welleza.avs.Activity.IntroActivity openIntro() {
        StartActivity start = StartActivityTest.start(false);
        start.findViewById(R.id.llInfo).performClick();
        return Robolectric.buildActivity(com.welleza.avs.Activity.IntroActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
    }

    void click(IntroActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void nextAndPrevPageThroughTheCardsAndStopAtTheEnds() {
        IntroActivity activity = openIntro();
        ViewPager pager = activity.findViewById(R.id.vp_pager);
        TextView skip = activity.findViewById(R.id.btn_skip);
        RelativeLayout parent = activity.findViewById(R.id.parent_layout);
        // The hint is taken as the parent's last child, and the next line checks that it shows the
        // translate drawable.
        ImageView hint = (ImageView) parent.getChildAt(parent.getChildCount() - 1);
        assertEquals(R.drawable.translate, shadowOf(hint.getDrawable()).getCreatedFromResId());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Skip", skip.getText().toString());
        // Prev is hidden on the first card, yet performClick still runs on a GONE view, and the
        // page stays at 0.
        assertEquals(View.GONE, activity.findViewById(R.id.ivPrev).getVisibility());

        click(activity, R.id.ivPrev);
        assertEquals(0, pager.getCurrentItem());
        click(activity, R.id.ivNext);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivPrev).getVisibility());
        click(activity, R.id.ivNext);
        assertEquals(2, pager.getCurrentItem());
        // The third card is the last: the skip button reads Finish and next is hidden. Clicking
        // next there still leaves page 2.
        assertEquals("Finish", skip.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ivNext).getVisibility());
        click(activity, R.id.ivNext);
        assertEquals(2, pager.getCurrentItem());
        click(activity, R.id.ivPrev);
        assertEquals(1, pager.getCurrentItem());

        // About 9.5 s of looper time have passed since opening (0.5 s, plus 1 s for each of five
        // clicks, plus 4 s), and by then the hint is gone from the parent.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(-1, parent.indexOfChild(hint));
    }

    @Test
    public void skipAndFinishCloseTheIntro() {
        IntroActivity activity = openIntro();
        // Skip on the first card finishes the intro. After two nexts the same button reads Finish
        // and also finishes it.
        click(activity, R.id.btn_skip);
        assertTrue(activity.isFinishing());

        activity = openIntro();
        click(activity, R.id.ivNext);
        click(activity, R.id.ivNext);
        click(activity, R.id.btn_skip);
        assertTrue(activity.isFinishing());
    }
}
