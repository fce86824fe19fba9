/*
 * Shows a paged, pull-to-refresh list of mini games and opens a tapped game in BrowserActivity.
 * onCreateView builds the view once, reads the current user id, wires the adapter and swipe
 * layout, then sends the first request. Refresh and load-more both go through reqMiniGames, which
 * sends mLimitBegin as the offset and LIMIT_NUM as the page size. Its callback replaces the
 * adapter data when mLimitBegin is 0 and appends it otherwise, then advances mLimitBegin by the
 * number of items received.
 */
package com.dravibex.pipihappy.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.entity.MiniGameInfo;
import com.dravibex.pipihappy.core.http.BaseResult;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.requester.home.MiniGameRequester;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.dravibex.pipihappy.ui.BrowserActivity;
import com.dravibex.pipihappy.ui.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment 批批主页
 */
public class PiFragment extends Fragment {

    /**
     * Page size sent with every request as limitNum.
     */
    public static final int LIMIT_NUM = 10;

    View mContainerView;

    @FindViewById(R.id.fragment_game_list_stll)
    SwipeToLoadLayout mSwipeToLoadLayout;

    @FindViewById(R.id.swipe_target)
    RecyclerView mDataRv;

    private GameAdapter mAdapter;

    /**
     * Offset of the next page, counting items received since the last refresh reset it to 0; the
     * value 0 also tells onResult to replace the list rather than append to it.
     */
    private int mLimitBegin;

    private int mUserId;

    public PiFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and the first request sent only once per fragment instance; a later
        // onCreateView returns the cached view as is, keeping its list and offset.
        if (mContainerView == null) {
            mContainerView = inflater.inflate(R.layout.fragment_pi, container, false);
            // Injection must run before initView, which uses the injected mSwipeToLoadLayout and
            // mDataRv.
            ViewInjecter.inject(this, mContainerView);
            initData();
            initView();
            reqMiniGames();
        }
        return mContainerView;
    }

    private void initData() {
        // Read once at view creation, so the chained calls need a current user info to exist here,
        // and a user change afterwards is not picked up in game URLs.
        mUserId = AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId();
    }

    private void initView() {
        mDataRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The divider draws a transparent drawable, so it only adds spacing between rows.
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.divider_recycler_view_transparent));
        mDataRv.addItemDecoration(decoration);
        mAdapter = new GameAdapter(new ArrayList<MiniGameInfo>());
        mDataRv.setAdapter(mAdapter);
        listenAdapter();
        listenSwipeToLoadLayout();
    }

    private void listenAdapter() {
        mAdapter.setOnItemClickListener(new OnItemClickListener<MiniGameInfo>() {
            @Override
            public void onItemClick(MiniGameInfo miniGameInfo, int position) {
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                // The query text is appended directly after getGameUrl(), so that URL must already
                // end with '?' or '&'; a URL ending in '?' and user 42 give
                // '...?uid=42&gameType=pipiShrimp'.
                intent.putExtra(BrowserActivity.EXTRA_DATA_KEY_LOADING_URL,
                        miniGameInfo.getGameUrl() + "uid=" + mUserId + "&gameType=pipiShrimp");
                intent.putExtra(BrowserActivity.EXTRA_DATA_KEY_HIDE_TITLE, true);
                startActivity(intent);
            }
        });
    }

    private void listenSwipeToLoadLayout() {
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the offset makes the response replace the list instead of appending to
                // it.
                mLimitBegin = 0;
                reqMiniGames();
            }
        });
        mSwipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more keeps the current offset, so it asks for the items after those already
                // shown.
                reqMiniGames();
            }
        });
    }

    private void reqMiniGames() {
        MiniGameRequester requester = new MiniGameRequester(new OnResultListener<List<MiniGameInfo>>() {
            @Override
            public void onResult(BaseResult result, List<MiniGameInfo> miniGameInfos) {
                // Both indicators are stopped before the result is checked, so they also end on
                // failure.
                if (mSwipeToLoadLayout.isRefreshing()) {
                    mSwipeToLoadLayout.setRefreshing(false);
                }
                if (mSwipeToLoadLayout.isLoadingMore()) {
                    mSwipeToLoadLayout.setLoadingMore(false);
                }
                if (result != null && result.getResult() == 0) {
                    if (miniGameInfos != null) {
                        // Example: a first page of 10 goes to setData and the offset becomes 10; a
                        // load-more returning 4 goes to addData and the offset becomes 14; a
                        // refresh resets it to 0 and its page replaces all 14 rows.
                        if (mLimitBegin == 0) {
                            mAdapter.setData(miniGameInfos);
                        } else {
                            mAdapter.addData(miniGameInfos);
                        }
                        // An empty page leaves the offset unchanged, so the next load-more asks
                        // for the same offset again.
                        mLimitBegin += miniGameInfos.size();
                    }
                } else {
                    // On failure only an initial load or a refresh clears the list; a failed
                    // load-more keeps the rows already shown and the offset.
                    if (mLimitBegin == 0) {
                        mAdapter.setData(new ArrayList<MiniGameInfo>());
                    }
                }
            }
        });
        requester.limitBegin = mLimitBegin;
        requester.limitNum = LIMIT_NUM;
        requester.doPost();
    }

}
