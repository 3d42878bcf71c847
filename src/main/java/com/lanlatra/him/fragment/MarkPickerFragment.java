/*
 * Shows a list of marks fetched from the server and lets the user pick among them, with marks
 * already held in GlobalConstant.mMarkBeans shown as checked. Each resume reloads the list with an
 * empty keyword. MarkManager parses the response, each mark is matched by title against the global
 * selection, and the result goes to a MarkAdapter that is built once per view and refreshed after
 * that. The first check change writes the adapter's checked marks back to the global list, reports
 * them to the listener and closes the fragment. The select button closes it too, but leaves the
 * selection as it was.
 */
package com.lanlatra.him.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanlatra.him.R;
import com.lanlatra.him.adapter.MarkAdapter;
import com.lanlatra.him.adapter.bean.MarkBean;
import com.lanlatra.him.adapter.control.MarkManager;
import com.lanlatra.him.constant.GlobalConstant;
import com.lanlatra.him.net.changer.MarkChanger;
import com.lanlatra.him.wrapper.JHResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class MarkPickerFragment extends BaseFragment {

    private ListView mListView;

    private List<MarkBean> mMarks;

    private MarkAdapter mMarkAdapter;

    private MarkChanger mMarkChanger;

    private MarkManager mMarkManager;


    /**
     * Receives the checked marks after a check change. The listener is called without a null
     * check, so setOnMarkCompleteListener has to be called before the list can be touched.
     */
    public interface OnMarkCompleteListener {
        void onComplete(List<MarkBean> lists);
    }

    private OnMarkCompleteListener onMarkCompleteListener;

    public void setOnMarkCompleteListener(OnMarkCompleteListener listener) {
        onMarkCompleteListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mark_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        initView(view);
    }

    /**
     * mMarks is created once here and later cleared and refilled in place by queryMarks rather
     * than replaced, so the same list object is always what goes to the adapter.
     */
    private void init() {
        mMarkChanger = new MarkChanger();
        mMarkManager = new MarkManager();
        mMarks = new ArrayList<>();
    }

    private void initView(View view) {
        view.findViewById(R.id.mark_picker_select)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaves the picker without touching GlobalConstant.mMarkBeans; only a
                        // check change in the list writes it.
                        popBackStack();
                    }
                });
        mListView = (ListView) view.findViewById(R.id.mark_list_view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the picker reloads the whole list with an empty
        // keyword and recomputes the checks.
        queryMarks("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a rebuilt view's list gets an adapter of its own
        mMarkAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // help gc
        mMarkAdapter = null;
    }

    /**
     * On success, the parsed marks replace the contents of mMarks, and a map from list position to
     * checked state is built for the adapter.
     */
    private void queryMarks(String keyword) {
        mMarkChanger.queryMarks(keyword, 2,
                new JHResponseHandler(this) {
                    @Override
                    public void onSuccess(JSONArray response) {
                        super.onSuccess(response);
                        // Keys are positions in markBeans. For example, fetched marks [A, B, C]
                        // with global selection [B] give {0=false, 1=true, 2=false}.
                        HashMap<Integer, Boolean> checks = new HashMap<>();
                        List<MarkBean> markBeans = mMarkManager.getMarkBeans(response);
                        mMarks.clear();
                        for (int i = 0; i < markBeans.size(); i++) {
                            MarkBean markBean = markBeans.get(i);
                            checks.put(i, false);
                            // Matching is by title only, and the loop does not stop at the first
                            // match; a mark counts as checked if any global mark has the same
                            // title.
                            for (MarkBean glMarkBean : GlobalConstant.mMarkBeans) {
                                if (glMarkBean.getTitle().equals(markBean.getTitle())) {
                                    checks.put(i, true);
                                }
                            }
                            mMarks.add(markBean);
                        }
                        // The adapter is null on the first load and after onDestroyView, so each
                        // new view gets a new adapter while later loads on the same view refresh
                        // the existing one.
                        if (mMarkAdapter == null) {
                            mMarkAdapter = new MarkAdapter(getRootActivity(), mMarks, checks);
                            mListView.setAdapter(mMarkAdapter);
                        } else {
                            mMarkAdapter.refresh(mMarks, checks);
                        }
                        // Any single check change ends the picker: the global selection becomes
                        // the adapter's full checked set, the listener gets that same list, and
                        // the fragment is popped.
                        mMarkAdapter.setOnItemCheckListener(new MarkAdapter.OnItemCheckListener() {
                            @Override
                            public void onCheckChanged(boolean check, MarkBean markBean) {
                                GlobalConstant.mMarkBeans = mMarkAdapter.getCheckedMarks();
                                onMarkCompleteListener.onComplete(GlobalConstant.mMarkBeans);
                                popBackStack();
                            }
                        });
                    }
                });

    }

}
