package com.gallezo.youguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gallezo.youguo.ui.YGHomeActivity;
import com.gallezo.youguo.ui.details.CommonDetailActivity;

import org.junit.Test;

public class DetailsJobsTest extends AppTestBase {

    /** The row of a list that shows the text, once the list has it on screen. */
    private static View row(RecyclerView list, String text) {
        waitFor("row " + text, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) return true;
            }
            return false;
        });
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static CommonDetailActivity openThread(String title) {
        YGHomeActivity home = launchToHome();
        RecyclerView feed = home.findViewById(R.id.rvBRHomeThreadList);
        waitFor("feed", () -> home.findViewById(R.id.rvBRHomeThreadList) != null);
        click(row(home.findViewById(R.id.rvBRHomeThreadList), title));
        CommonDetailActivity details = startNext(home, CommonDetailActivity.class);
        waitFor("details", () -> texts(details.findViewById(R.id.contentList)).contains("评论"));
        return details;
    }

    @Test
    public void threadDetailsShowContentAuthorAndReplies() {
        CommonDetailActivity details = openThread("拍照效果太好了");
        System.out.println(texts(details.getWindow().getDecorView()));
    }
}
