/*
 * Looks up player profile cards through three tiers: an in-memory SparseArray keyed by userId,
 * then the greenDAO Friend table, then a network request. A hit in the database is copied into
 * memory. A network hit is written to both memory and the database before the listener is called.
 * onManagerCreate must run before any other method, because it creates the in-memory map.
 * convertFriend and convertUserDetailInfo map between the network entity and the database row
 * using the same nine fields in both directions.
 */
package com.dravibex.pipihappy.core.manager.user;

import android.os.Build;
import android.util.SparseArray;

import com.dravibex.library.util.log.Logger;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.entity.user.UserDetailInfo;
import com.dravibex.pipihappy.core.http.BaseResult;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.requester.user.UserDetailRequester;
import com.dravibex.pipihappy.core.manager.BaseManager;
import com.dravibex.pipihappy.db.DBHelper;
import com.dravibex.pipihappy.db.Friend;
import com.dravibex.pipihappy.db.FriendDao;

import java.util.List;

public class CardManager extends BaseManager {

    /**
     * Null until onManagerCreate runs. Holds at most 51 entries, given the size check in
     * addUserDetailToMemory.
     */
    private SparseArray<UserDetailInfo> userDetailSparseArray;

    @Override
    public void onManagerCreate(AppApplication application) {
        userDetailSparseArray = new SparseArray<>();
    }

    /**
     * 添加玩家资料到内存中，超过50份时先移除一部分
     *
     * @param userId
     * @param userDetailInfo
     */
    private void addUserDetailToMemory(int userId, UserDetailInfo userDetailInfo) {
        // The size is checked before the new entry is added. At 50 entries, nothing is removed and
        // the count grows to 51. At 51 entries, 25 are removed, leaving 26, and the append brings
        // it to 27.
        if (userDetailSparseArray.size() > 50) { //玩家资料超过最大缓存条目
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // SparseArray keeps its keys sorted, so this removes the 25 entries with the
                // smallest userIds, not the oldest ones. removeAtRange exists only from API 19 on.
                userDetailSparseArray.removeAtRange(0, 25); //移除前25个
            } else {
                // Below API 19 the whole cache is emptied instead.
                userDetailSparseArray.clear();
            }
            Logger.log(1, "资料超过最大缓存条目，移除一半, 目前尺寸：" + userDetailSparseArray.size());
        }

        // append behaves like put when the key is not larger than every existing key, so a
        // repeated userId replaces the old entry.
        userDetailSparseArray.append(userId, userDetailInfo);
    }

    /**
     * 保存玩家资料到内存和数据库
     *
     * @param userDetailInfo
     */
    public void saveCardToDB(UserDetailInfo userDetailInfo) {
        // A null argument is ignored without any write.
        if (userDetailInfo != null) {
            //内存也要更新
            addUserDetailToMemory(userDetailInfo.getUserId(), userDetailInfo);

            //数据库更新
            FriendDao friendDao = DBHelper.getDaoSession().getFriendDao();
            // Writes a row with the same primary key over the existing one, instead of adding a
            // duplicate.
            friendDao.insertOrReplace(convertFriend(userDetailInfo));
        }
    }

    /**
     * 从内存中/数据库中/网络中获取玩家信息
     *
     * @param userId
     * @param listener
     */
    public void getCardInfoFromDB(final int userId, OnGetCardListener listener) {
        // A memory hit calls the listener synchronously, on the caller's thread.
        if (userDetailSparseArray.get(userId) != null) {
            Logger.log(1, "从内存获取玩家情感房玩家信息");
            listener.onGetEmotionCard(userDetailSparseArray.get(userId));
        } else {
            FriendDao friendDao = DBHelper.getDaoSession().getFriendDao();
            // Only the first matching row is used.
            List<Friend> friendList = friendDao.queryBuilder().where(FriendDao.Properties.UserId.eq(userId)).build().list();

            if (friendList == null || friendList.size() == 0) {    //不存在
                // Missing from both memory and the database, so the listener is called later from
                // the network callback.
                getCardInfoFromNet(userId, listener);
            } else {
                UserDetailInfo userDetailInfo = convertUserDetailInfo(friendList.get(0));
                // A database hit is promoted into memory, so the next lookup for this user skips
                // the query.
                addUserDetailToMemory(userId, userDetailInfo);
                listener.onGetEmotionCard(userDetailInfo);
            }
        }
    }

    /**
     * 从网络中获取玩家资料
     *
     * @param userId
     * @param listener
     */
    public void getCardInfoFromNet(final int userId, OnGetCardListener listener) {
        final UserDetailRequester userDetailRequester = new UserDetailRequester(new OnResultListener<UserDetailInfo>() {
            @Override
            public void onResult(BaseResult result, UserDetailInfo data) {
                // A null result, meaning a failed request, and null data both give the listener
                // null, so "not found" and "request failed" look the same to it.
                if (result == null) {
                    listener.onGetEmotionCard(null);
                } else {
                    if (data != null) {
                        // The card is saved to memory and the database before the listener sees
                        // it.
                        saveCardToDB(data);

                        Logger.log(1, "从网络获取玩家信息");
                        listener.onGetEmotionCard(data);
                    } else {
                        listener.onGetEmotionCard(null);
                    }
                }
            }
        });
        userDetailRequester.fromUserId = userId;
        userDetailRequester.doPost();
    }

    /**
     * Any new field must be copied in both this method and convertUserDetailInfo, or it will be
     * lost on the round trip. Note that the row field "birthday" corresponds to the entity field
     * "birthDt".
     */
    public Friend convertFriend(UserDetailInfo userDetailInfo) {
        Friend friend = new Friend();
        friend.setUserId(userDetailInfo.getUserId());
        friend.setNickname(userDetailInfo.getNickname());
        friend.setGender(userDetailInfo.getGender());
        friend.setConstellation(userDetailInfo.getConstellation());
        friend.setCity(userDetailInfo.getCity());
        friend.setSign(userDetailInfo.getSign());
        friend.setBirthday(userDetailInfo.getBirthDt());
        friend.setAvatar(userDetailInfo.getAvatar());
        friend.setIsFriend(userDetailInfo.getIsFriend());
        return friend;
    }

    public UserDetailInfo convertUserDetailInfo(Friend friend) {
        UserDetailInfo userDetailInfo = new UserDetailInfo();
        userDetailInfo.setUserId(friend.getUserId());
        userDetailInfo.setNickname(friend.getNickname());
        userDetailInfo.setGender(friend.getGender());
        userDetailInfo.setConstellation(friend.getConstellation());
        userDetailInfo.setCity(friend.getCity());
        userDetailInfo.setSign(friend.getSign());
        userDetailInfo.setBirthDt(friend.getBirthday());
        userDetailInfo.setAvatar(friend.getAvatar());
        userDetailInfo.setIsFriend(friend.getIsFriend());
        return userDetailInfo;
    }

    public interface OnGetCardListener {
        void onGetEmotionCard(UserDetailInfo userDetailInfo);
    }

}
