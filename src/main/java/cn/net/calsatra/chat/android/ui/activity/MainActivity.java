/*
 * Hosts a chat-room list page and a friend list page in a ViewPager2 that only moves when
 * liaotianshi or haoyou is called. Both fragments are built up front, reusing any fragment already
 * registered under a matching tag, and the adapter hands out those same instances by position.
 * Back has to be pressed twice within two seconds to close the screen.
 */
package cn.net.calsatra.chat.android.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cn.net.calsatra.chat.android.R;
import cn.net.calsatra.chat.android.autobuild.AutoView;
import cn.net.calsatra.chat.android.ui.activity.fragment.ChatListFragment;
import cn.net.calsatra.chat.android.ui.activity.fragment.UserListFragment;
import cn.net.calsatra.chat.android.ui.base.BaseActivity;
import cn.net.calsatra.chat.android.ui.util.ToastUtil;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    @AutoView(R.id.main_vp)
    ViewPager2 mainVp;



    private String[] mTitles_cold = {"聊天室", "好友", "设置"};
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    ChatListFragment chatListFragment;
    UserListFragment userListFragment;

    @Override
    protected void initData(Bundle savedInstanceState) {


        chatListFragment = new ChatListFragment();
        userListFragment =   new UserListFragment();
        // Insertion order sets the page index: 0 is the chat list and 1 the friend list, which
        // liaotianshi and haoyou depend on.
        mFragments.add(instantiateFragment(mainVp,0,chatListFragment));
        mFragments.add(instantiateFragment(mainVp,1,userListFragment));
        mainVp.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return mFragments.size();
            }

            @Override
            public Fragment createFragment(int position) {
                return mFragments.get(position);
            }
        });

        mainVp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Log.d("TAGMain", "走到这里了2");
            }
        });

        // Swiping is off, so a page change happens only through the two switch methods.
        mainVp.setUserInputEnabled(false);

        mainVp.setOffscreenPageLimit(1);
    }
    /**
     * Builds a tag from the pager's view id and the position and returns the fragment registered
     * under it, or the given default when none is found.
     */
    private Fragment instantiateFragment(ViewPager2 viewPager, int position, Fragment defaultFragment) {
        String tag = "android:switcher:" + viewPager.getId() + ":" + position;
        Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(tag);
        return (fragmentByTag != null) ? fragmentByTag : defaultFragment;
    }
    /**
     * Starts at 0, so the first back press always falls in the toast branch.
     */
    private long exitTime = 0;
    @Override
    public void onBackPressed() {
        // Press at time t shows the toast; a second press at t+1500 ms finishes, while one at
        // t+2500 ms shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtil.show("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
    public void liaotianshi(View view){
        mainVp.setCurrentItem(0);
    }

    public void haoyou(View view)
    {
        mainVp.setCurrentItem(1);
    }

    @Override
    protected int initView(Bundle savedInstanceState) {
        return R.layout.activity_main;
    }


}
