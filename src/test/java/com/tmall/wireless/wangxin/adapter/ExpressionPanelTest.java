/*
 * Drives the expression panel under Robolectric with a real ViewPager, page indicator and adapter,
 * and records each code or delete that the listener reports in one ordered list. Then it checks
 * the text helpers that turn codes into image spans or into a word. The panel test depends on its
 * order of steps. It reads the pages from getData before any view is attached and replays taps on
 * them. Only after that does it put the pager on screen, so that the delete key has a laid-out
 * position for the touch sequence.
 */
package com.tmall.wireless.wangxin.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.tmall.wireless.wangxin.R;
import com.tmall.wireless.wangxin.WXConstants;
import com.tmall.wireless.wangxin.utils.ExpressionUtil;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The chat screen's expression panel: pages of 20 faces and the delete key, taps giving codes,
 * and the codes shown as faces in a message and as a word in the recent contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpressionPanelTest {
    @Test
    public void panelPagesFacesWithDeleteKeyAndTapsGiveCodes() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Declared final because the anonymous listener below appends to it: each tap adds its
        // code and each delete adds the word delete, so one list shows the order of events.
        final List<String> typed = new ArrayList<String>();
        ViewPager viewPager = new ViewPager(screen);
        CirclePageIndicator pageIndicator = new CirclePageIndicator(screen);
        ExpressionAdapter expressionAdapter = new ExpressionAdapter(screen.getApplicationContext());
        viewPager.setAdapter(expressionAdapter);
        pageIndicator.setViewPager(viewPager);
        // The listener is attached through the indicator and gets the adapter's grids from
        // getData, and the taps below on those same grids are expected to reach these two
        // callbacks.
        pageIndicator.setOnPageChangeListener(new ExpressionAdapter.GuidePageChangeListener(screen.getApplicationContext(),
                expressionAdapter.getData(), new ExpressionAdapter.GuidePageChangeListener.OnExpressionSellectedListener() {
                    @Override
                    public void onExpressionSellected(String emotion) {
                        typed.add(emotion);
                    }

                    @Override
                    public void onDelete() {
                        typed.add("delete");
                    }
                }));

        // 24 faces: a full page of 20 and the delete key, then the last 4 right before it; the
        // page after the one shown is ready before it is swiped in.
        GridView first = expressionAdapter.getData().get(0);
        GridView last = expressionAdapter.getData().get(1);
        assertEquals(2, expressionAdapter.getCount());
        // Index 19 is the last face of the first page and index 20 its delete key; on the second
        // page faces 20 to 23 sit at positions 0 to 3 and the key at 4, which is why that grid
        // holds 5 items.
        assertEquals(List.of(WXConstants.faceArray[0], WXConstants.faceArray[19], R.drawable.wangxin_shanchu_nm),
                images(first.getAdapter(), 0, 19, 20));
        assertEquals(List.of(WXConstants.faceArray[20], WXConstants.faceArray[23], R.drawable.wangxin_shanchu_nm),
                images(last.getAdapter(), 0, 3, 4));
        assertEquals(5, last.getAdapter().getCount());

        viewPager.setCurrentItem(1);
        last.performItemClick(null, 3, 3);
        last.performItemClick(null, 4, 4);
        // Taps on the first grid are still expected to be reported after page 1 has become
        // current; position and id are passed equal.
        first.performItemClick(null, 1, 1);
        first.performItemClick(null, 20, 20);
        // Position 3 of the second page is faceArray[23], sent as /:24, and position 1 of the
        // first page is faceArray[1], sent as /:02, so the codes are one-based and two digits
        // wide.
        assertEquals(List.of("/:24", "delete", "/:02", "delete"), typed);

        // the delete key held repeats until the touch ends, also when the pager takes it over
        screen.setContentView(viewPager);
        // Attaching the pager and idling lays out the grids; with page 1 current its grid is laid
        // out, so getChildAt(4) is the delete key with real bounds.
        ShadowLooper.idleMainLooper();
        View key = last.getChildAt(4);
        // The touch lands one pixel inside the key's top-left corner, and the looper clock then
        // advances two seconds while it is held.
        last.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, key.getLeft() + 1, key.getTop() + 1, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // ACTION_CANCEL stands for the pager taking the gesture over; the count is taken right
        // after it, and a further second of idle time must add nothing.
        last.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, key.getLeft() + 1, key.getTop() + 1, 0));
        int deleted = typed.size();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Four entries came from the taps, so a size above 6 means the two-second hold produced at
        // least 3 deletes.
        assertTrue(deleted > 6);
        assertEquals(deleted, typed.size());
    }

    @Test
    public void codesShowAsFacesAndAsWordInTheContactList() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // In this text /:02 covers chars 2 to 6 and /:24 covers 11 to 15; /:99 gets no span, so
        // exactly two ImageSpans are expected.
        SpannableString shown = ExpressionUtil.getExpressionString(screen, "hi/:02 and /:24/:99");
        ImageSpan[] faces = shown.getSpans(0, shown.length(), ImageSpan.class);

        assertEquals(2, faces.length);
        assertEquals(List.of(2, 6, 11, 15), List.of(shown.getSpanStart(faces[0]), shown.getSpanEnd(faces[0]),
                shown.getSpanStart(faces[1]), shown.getSpanEnd(faces[1])));
        // The second span's drawable must come from faceArray[23], the 24th face, which matches
        // the one-based code /:24.
        assertEquals(WXConstants.faceArray[23], shadowOf(faces[1].getDrawable()).getCreatedFromResId());
        String word = screen.getString(R.string.wx_msg_expression);
        // In the contact-list form each known code becomes the wx_msg_expression word, while /:99
        // is left as typed.
        assertEquals("a" + word + "b" + word + "/:99", ExpressionUtil.convertExpression(screen, "a/:01b/:13/:99"));
    }

    /**
     * Reads the image entry of each grid item at the given positions, in order; each item is cast
     * to a Map, so an item of another type fails with ClassCastException.
     */
    private static List<Object> images(ListAdapter adapter, int... positions) {
        List<Object> images = new ArrayList<Object>();
        for (int position : positions) {
            images.add(((Map<?, ?>) adapter.getItem(position)).get("image"));
        }
        return images;
    }
}
