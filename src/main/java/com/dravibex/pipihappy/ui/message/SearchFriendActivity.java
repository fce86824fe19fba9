/*
 * Looks up another user by numeric account id and opens FriendInfoActivity for the match. onCreate
 * inflates the layout and injects the annotated views, then initView shows the current user's own
 * id and installs a text watcher. The watcher shows a clear button whenever the field has text,
 * and copies the trimmed text into a tappable search label once the text exceeds five characters.
 * Tapping that label parses it as an int and posts a UserDetailRequester, whose response either
 * shows a not-found toast or starts FriendInfoActivity with the found id.
 */
package com.dravibex.pipihappy.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravibex.library.util.log.Logger;
import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.entity.user.UserDetailInfo;
import com.dravibex.pipihappy.core.entity.user.UserInfo;
import com.dravibex.pipihappy.core.http.BaseResult;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.requester.user.UserDetailRequester;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.dravibex.pipihappy.ui.BaseActivity;

public class SearchFriendActivity extends BaseActivity {
    @FindViewById(R.id.activity_search_friend_clear_iv)
    ImageView mClearIv;
    @FindViewById(R.id.activity_search_friend_search_account_et)
    EditText mSearchAccountEt;
    @FindViewById(R.id.activity_search_friend_search_account_tv)
    TextView mSearchAccountTv;
    @FindViewById(R.id.activity_search_friend_me_account_tv)
    TextView mMeAccountTv;
    /**
     * Current user's info, read once in initView from UserInfoManager.
     */
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        // Injection must follow setContentView so the annotated ids resolve against this layout,
        // and must precede initView, which uses the fields.
        ViewInjecter.inject(this);
        initView();
    }

    @OnClick({R.id.activity_search_friend_clear_iv, R.id.activity_search_friend_search_account_tv})
    public void OnClick(View view){
        switch(view.getId()){
            case R.id.activity_search_friend_clear_iv:
                mSearchAccountEt.setText("");
                break;
            case R.id.activity_search_friend_search_account_tv:
                // The query is read from the label, not the edit field, so it is the trimmed text
                // the watcher last copied there.
                reqFriendInfo(mSearchAccountTv.getText().toString().trim());
                break;
        }
    }

    private void initView(){
        mUserInfo = AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo();
        mMeAccountTv.setText(getString(R.string.my_account_text) + mUserInfo.getUserId());
        initListener();
    }

    private void initListener(){
        mSearchAccountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.toString().isEmpty()){
                    mClearIv.setVisibility(View.GONE);
                }else{
                    mClearIv.setVisibility(View.VISIBLE);
                }
                // Example: typing 12345 keeps the label hidden, and a sixth character shows it.
                // The length check counts spaces, while the label shows the trimmed text.
                if (charSequence.length() > 5){
                    mSearchAccountTv.setVisibility(View.VISIBLE);
                    mSearchAccountTv.setText(charSequence.toString().trim());
                }else{
                    mSearchAccountTv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void reqFriendInfo(String friendAccount){
        UserDetailRequester userDetailRequester = new UserDetailRequester(new OnResultListener<UserDetailInfo>() {
            @Override
            public void onResult(BaseResult baseResult, UserDetailInfo userDetailInfo) {
                // A null result or any nonzero result code is reported as a missing user.
                if(baseResult == null || baseResult.getResult() != 0){
                    showToast(getString(R.string.user_not_exist));
                    return;
                }
                Logger.log(2, "request:" + userDetailInfo.toString());
                // A successful response carrying user id 0 is also treated as no such user.
                if (userDetailInfo.getUserId() == 0){
                    showToast(getString(R.string.user_not_exist));
                    return;
                }
                Intent intent = new Intent(getActivity(), FriendInfoActivity.class);
                // FriendInfoActivity receives the found id under the "user_id" extra key.
                intent.putExtra("user_id", userDetailInfo.getUserId());
                startActivity(intent);
            }
        });
        // Integer.parseInt throws NumberFormatException for text that is not a plain base-10 int,
        // such as letters or values above 2147483647.
        userDetailRequester.fromUserId = Integer.parseInt(friendAccount);
        userDetailRequester.doPost();
    }
}
