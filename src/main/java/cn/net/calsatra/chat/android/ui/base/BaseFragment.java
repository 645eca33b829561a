/*
 * Sets the lifecycle of the app's fragment pages. onCreate registers the fragment in
 * DataSave.context and fetches the shared BagSend. onCreateView builds the view with initLayout,
 * binds its AutoView fields and only then calls initView. onDestroy unregisters the fragment.
 */
package cn.net.calsatra.chat.android.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calsatra.base.client.net.bagsend.BagSend;
import com.calsatra.base.client.net.classutil.DataSave;

/**
 * Base of the app's pages: registered in DataSave.context while it lives, its view made by
 * initLayout, its AutoView fields bound, then initView.
 */
public abstract class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();

    protected BagSend bagSend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataSave.context.putBean(this);
        bagSend = DataSave.context.getBean(BagSend.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initLayout(inflater, container, savedInstanceState);
        // Binding runs before initView so subclasses can use their AutoView fields there. The ids
        // are looked up under this fragment's own view.
        BaseActivity.bindViews(this, view);
        initView(view, savedInstanceState);
        return view;
    }

    protected abstract View initLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void initView(View view, Bundle savedInstanceState);

    /**
     * Reloads the page's data.
     */
    public abstract void onRefreshData();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Entries are keyed by class name. The entry is removed only if it still maps to this
        // instance, so a newer fragment of the same class keeps its registration.
        if (DataSave.context.getHashMap().get(getClass().getName()) == this) {
            DataSave.context.removeBean(this);
        }
    }
}
