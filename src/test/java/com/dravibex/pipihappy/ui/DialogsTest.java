/*
 * Shows each small dialog inside a bare BaseActivity and checks the text, images and click
 * behaviour its code sets. show() idles the main looper after show() so the fragment's view exists
 * when it is returned. tapCloses idles again after the click so a dismissal has been committed
 * before isAdded is read. The tests cover AddFriendResponseDialog naming BackendStandIn users,
 * GenderDialog's text and listener, UserAvatarDialog's default and loaded image, and MainTabItem's
 * badge.
 */
package com.dravibex.pipihappy.ui;

import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.standin.BackendStandIn;
import com.dravibex.pipihappy.ui.me.GenderDialog;
import com.dravibex.pipihappy.view.MainTabItem;
import com.dravibex.pipihappy.view.UserAvatarDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The small dialogs and the tab item show the text and images their code sets and answer
 * their clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private BaseActivity mHost;

    @Before
    public void setUp() {
        BackendStandIn.start();
        BackendStandIn.reset();
        // The activity is built with no intent; it only hosts the dialogs.
        mHost = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private View show(DialogFragment dialog) {
        // Every dialog is shown under the same "dialog" tag.
        dialog.show(mHost.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Taps the view and lets the dismissal run; returns whether the dialog is gone. */
    private boolean tapCloses(DialogFragment dialog, View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return !dialog.isAdded();
    }

    @Test
    public void addFriendResponseNamesTheFriend() {
        int[] friends = {BackendStandIn.addUser("13900000006", "小明", 1), BackendStandIn.addUser("13900000007", "", 2)};
        // The second user has an empty name, so the expected text falls back to "对方". The answer
        // word chooses between the agreed and refused wording, and a tab separates the name from
        // the rest of the text.
        String[] expected = {"小明\t同意了你的好友申请", "对方\t拒绝了你的好友申请"};
        String[] answers = {"同意", "拒绝"};
        // 回答到来前就关掉的对话框（同一轮主线程里打开又点确定）：其回答先于下一个对话框的到来，不再填写
        AddFriendResponseDialog closed = AddFriendResponseDialog.getInstance();
        closed.setResponseContent(friends[0], answers[0]);
        // showNow commits the transaction synchronously, so getView is usable at once and the sure
        // icon can be clicked in the same main-thread pass.
        closed.showNow(mHost.getSupportFragmentManager(), "closed");
        closed.getView().findViewById(R.id.dialog_add_friend_response_sure_iv).performClick();
        // Each pass uses a new dialog instance. The content is filled in asynchronously, so the
        // test polls before checking that the sure icon dismisses the dialog.
        for (int i = 0; i < 2; i++) {
            AddFriendResponseDialog dialog = AddFriendResponseDialog.getInstance();
            dialog.setResponseContent(friends[i], answers[i]);
            View view = show(dialog);
            // The expected text is copied to a local variable so the lambda passed to waitFor can
            // capture it.
            String want = expected[i];
            TestSupport.waitFor(() -> want.equals(text(view, R.id.dialog_add_friend_response_content_tv)));
            assertTrue(tapCloses(dialog, view.findViewById(R.id.dialog_add_friend_response_sure_iv)));
        }
    }

    @Test
    public void genderDialogShowsTheGenderAndPassesClicks() {
        List<String> events = new ArrayList<>();
        GenderDialog dialog = GenderDialog.getInstance();
        dialog.setOnEventListener(new GenderDialog.OnEventListener() {
            @Override
            public void onOkSure() {
                events.add("ok");
            }

            @Override
            public void onChooseGender() {
                events.add("choose");
            }
        });
        View view = show(dialog);
        // Before setText is called, the label shows the not_change_redo string. setText(2) shows 女
        // and setText(1) shows 男.
        assertEquals(mHost.getString(R.string.not_change_redo), text(view, R.id.dialog_gender_sex_tv));
        dialog.setText(2);
        assertEquals("女", text(view, R.id.dialog_gender_sex_tv));
        dialog.setText(1);
        assertEquals("男", text(view, R.id.dialog_gender_sex_tv));

        view.findViewById(R.id.dialog_gender_sex_tv).performClick();
        view.findViewById(R.id.dialog_gender_ok_btn).performClick();
        // The sex label and the OK button each reach the listener, and the events are recorded in
        // the order they were clicked.
        assertEquals("[choose, ok]", events.toString());
    }

    @Test
    public void avatarDialogShowsTheAvatarAndClosesOnTap() {
        // An empty URL shows the big default avatar resource.
        UserAvatarDialog dialog = UserAvatarDialog.getInstance("", true);
        View view = show(dialog);
        ImageView avatar = view.findViewById(R.id.layout_user_avatar_iv);
        assertEquals(R.drawable.ic_user_default_avatar_big, imageOf(avatar));
        int width = mHost.getWindowManager().getDefaultDisplay().getWidth();
        // The height is the screen width minus 5dp rounded to pixels. For example, at density 1.0,
        // 5 × 1.0 + 0.5 = 5.5 truncates to 5, so a width of 320 gives 315.
        assertEquals(width - (int) (5 * mHost.getResources().getDisplayMetrics().density + 0.5f),
                avatar.getLayoutParams().height);
        assertTrue(tapCloses(dialog, view.findViewById(R.id.layout_user_avatar_container_fl)));

        // A non-empty URL with false switches the image to CENTER_INSIDE and fetches
        // BackendStandIn.IMAGE_URL.
        ImageView loaded = show(UserAvatarDialog.getInstance(BackendStandIn.IMAGE_URL, false)).findViewById(R.id.layout_user_avatar_iv);
        assertEquals(ImageView.ScaleType.CENTER_INSIDE, loaded.getScaleType());
        // 占位图淡出，换成从服务器取到的 8x8 图片
        TestSupport.waitFor(() -> loaded.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) loaded.getDrawable()).getDrawable(1).getIntrinsicWidth() == 8);
    }

    @Test
    public void tabItemShowsItsTextImageAndUnreadCount() {
        // The tab item is built from an attribute set rather than a layout, with tabText and
        // tabNormalDrawable supplying its text and image.
        MainTabItem item = new MainTabItem(mHost, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tabText, "消息")
                .addAttribute(R.attr.tabNormalDrawable, "@drawable/ic_h5_share")
                .build());
        TextView badge = item.findViewById(R.id.main_tab_red_point);
        assertEquals("消息", text(item, R.id.main_tab_text));
        assertEquals(R.drawable.ic_h5_share, imageOf(item.findViewById(R.id.main_tab_image)));
        assertEquals(View.GONE, badge.getVisibility());

        // A positive count shows the badge with that number, and 0 hides it again.
        item.setRedPointNum(3);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        item.setRedPointNum(0);
        assertEquals(View.GONE, badge.getVisibility());
    }
}
