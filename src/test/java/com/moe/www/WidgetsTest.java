/*
 * Tests the app's own views outside any app screen: the repeat-click filter, the letter index bar
 * and the pull-to-refresh layout. touch sends a single synthetic MotionEvent at x = 10, and later
 * advances Robolectric's main looper clock so delayed work and time-based checks run. Each test
 * builds its view inside an empty Activity and counts listener calls in one-element arrays, which
 * the anonymous listeners can change.
 */
package com.moe.www;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.moe.widget.listener.OnMultiClickListener;
import com.moe.widget.smart_refresh_util.SmartRefreshLayout;
import com.moe.widget.view.LetterIndexBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the app's own views carry for the screens. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, x is fixed at 10 and meta state is 0; the event
        // is recycled once it has been dispatched.
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void later(long ms) {
        // Moves the main looper clock forward and runs every task that comes due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void multiClickDropsRepeatsInsideItsInterval() {
        int[] clicks = {0};
        View button = new View(Robolectric.setupActivity(Activity.class));
        button.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                clicks[0]++;
            }
        });
        button.performClick();
        button.performClick();
        later(300);
        button.performClick();
        // The first click counts, while the immediate repeat and the click 300 ms later are
        // dropped.
        assertEquals(1, clicks[0]);
        later(1000);
        button.performClick();
        // A click 1000 ms after the last attempt counts again, so the interval is over 300 ms.
        assertEquals(2, clicks[0]);
    }

    @Test
    public void letterIndexBarReportsTheLetterUnderTheFinger() {
        LetterIndexBar bar = new LetterIndexBar(Robolectric.setupActivity(Activity.class), null);
        bar.layout(0, 0, 20, 270); // 27 rows of 10 px: A..Z, #
        List<String> letters = new ArrayList<>();
        List<Boolean> touched = new ArrayList<>();
        bar.setOnIndexLetterChangedListener(new LetterIndexBar.OnIndexLetterChangedListener() {
            @Override
            public void onLetterChanged(CharSequence letter, int position, float y) {
                letters.add(letter.toString());
            }

            @Override
            public void onTouched(boolean hasTouched) {
                touched.add(hasTouched);
            }
        });
        // At 10 px per row, y = 25 falls in row 2, which is C.
        touch(bar, MotionEvent.ACTION_DOWN, 25);
        // y = 28 is still row 2, so no second C is reported.
        touch(bar, MotionEvent.ACTION_MOVE, 28);
        // y = 255 falls in row 25, Z, and y = 265 falls in row 26, #.
        touch(bar, MotionEvent.ACTION_MOVE, 255);
        touch(bar, MotionEvent.ACTION_MOVE, 265);
        touch(bar, MotionEvent.ACTION_UP, 265);
        assertEquals(Arrays.asList("C", "Z", "#"), letters);
        // onTouched reports true on the first touch and false on release, with nothing for the
        // moves.
        assertEquals(Arrays.asList(true, false), touched);
    }

    @Test
    public void refreshOnAPullAndLoadMoreAtTheEnd() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The gallery layout supplies a real refresh frame that wraps its list.
        activity.setContentView(R.layout.activity_gallery);
        SmartRefreshLayout layout = activity.findViewById(R.id.rf_frame_gallery_list);
        RecyclerView list = activity.findViewById(R.id.lv_gallery_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
                TextView row = new TextView(parent.getContext());
                // Forty rows of 100 px give a list far taller than the screen, so it has an end to
                // scroll to.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 40;
            }
        });
        int[] refreshes = {0};
        int[] loads = {0};
        layout.setOnRefreshListener(refreshLayout -> refreshes[0]++);
        layout.setOnLoadMoreListener(refreshLayout -> loads[0]++);
        // Lets layout and posted setup work run before any touch arrives.
        later(100);

        // pull down from the top of the list
        touch(layout, MotionEvent.ACTION_DOWN, 10);
        // The finger moves down in 30 px steps to y = 600, far enough to trigger a refresh on
        // release.
        for (int y = 30; y <= 600; y += 30) {
            touch(layout, MotionEvent.ACTION_MOVE, y);
        }
        touch(layout, MotionEvent.ACTION_UP, 600);
        assertEquals(1, refreshes[0]);
        // The refresh must be finished, or the layout would stay in its refreshing state.
        layout.finishRefresh();

        // 500 px is not the end of the list, so no load yet.
        list.scrollBy(0, 500);
        assertEquals(0, loads[0]);
        list.scrollBy(0, 100000);
        assertEquals(1, loads[0]);
        // no second load until the first one is finished
        list.scrollBy(0, -300);
        list.scrollBy(0, 300);
        // A repeat at the end during a load does not start another one.
        assertEquals(1, loads[0]);
        layout.finishLoadMore();
        list.scrollBy(0, -300);
        list.scrollBy(0, 300);
        // Once finishLoadMore has been called, reaching the end again loads again, and the refresh
        // count stays at 1.
        assertEquals(2, loads[0]);
        assertEquals(1, refreshes[0]);
    }
}
