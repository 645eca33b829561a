/*
 * The main screen holds two pages; haoyou moves to page 1 and liaotianshi back to page 0. The
 * first back press only shows a toast and keeps the activity, while a second press right after it
 * finishes the activity.
 */
package cn.net.calsatra.chat.android;

import androidx.viewpager2.widget.ViewPager2;

import cn.net.calsatra.chat.android.ui.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainTest extends Device {
    @Test
    public void twoPagesAndBackTwiceExits() {
        MainActivity main = register("pw");
        ViewPager2 pages = main.findViewById(R.id.main_vp);
        assertEquals(2, pages.getAdapter().getItemCount());
        main.haoyou(null);
        assertEquals(1, pages.getCurrentItem());
        main.liaotianshi(null);
        assertEquals(0, pages.getCurrentItem());

        main.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        // Pressed right after the first, with no looper time passing in between.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
