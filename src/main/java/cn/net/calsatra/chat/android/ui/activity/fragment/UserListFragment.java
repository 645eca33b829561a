/*
 * Shows the users stored in the local ChatUserBean table in a list view and reloads them from the
 * database each time the page resumes. initView binds the adapter to the users list once.
 * onRefreshData then refills that same list in place and tells the adapter to redraw.
 */
package cn.net.calsatra.chat.android.ui.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.net.calsatra.chat.android.R;
import cn.net.calsatra.chat.android.autobuild.AutoView;
import cn.net.calsatra.chat.android.bean.ChatUserBean;
import cn.net.calsatra.chat.android.dao.Sql;
import cn.net.calsatra.chat.android.ui.activity.adapter.UserListAdapter;
import cn.net.calsatra.chat.android.ui.base.BaseFragment;

import com.calsatra.base.base.Autowired;

import java.util.ArrayList;

/**
 * The friends page: the users saved in the local table.
 */
public class UserListFragment extends BaseFragment {
    @AutoView(R.id.activity_user_list)
    ListView listView;
    @Autowired
    private Sql sql;

    /**
     * The adapter holds this list, so it is cleared and refilled rather than replaced.
     */
    private final ArrayList<ChatUserBean> users = new ArrayList<>();
    private UserListAdapter userListAdapter;

    @Override
    protected View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_user_list, container, false);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        userListAdapter = new UserListAdapter(getContext(), users);
        listView.setAdapter(userListAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up users saved while the page was hidden.
        onRefreshData();
    }

    @Override
    public void onRefreshData() {
        users.clear();
        users.addAll(sql.selectList(new ChatUserBean()));
        userListAdapter.notifyDataSetChanged();
    }
}
