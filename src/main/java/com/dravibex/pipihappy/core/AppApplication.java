/*
 * Application entry point that builds the manager set at startup. It opens the database, creates
 * four managers, and registers them by concrete class. For each manager it then calls
 * onManagerCreate and fills its @Manager fields, and only once all are done does it call
 * onAllManagerCreated. It then calls UserInfoManager.loadUserInfo and registers the alarm.
 * getInstance and getManager give the rest of the app access to this singleton and its managers.
 */
package com.dravibex.pipihappy.core;

import android.app.Application;

import com.dravibex.pipihappy.core.manager.AppAlarmManager;
import com.dravibex.pipihappy.core.manager.BaseManager;
import com.dravibex.pipihappy.core.manager.WcpManager;
import com.dravibex.pipihappy.core.manager.chat.ChatManager;
import com.dravibex.pipihappy.core.manager.user.CardManager;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.dravibex.pipihappy.db.DBHelper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 应用入口：创建并持有各个Manager
 */
public class AppApplication extends Application {

    /**
     * Set in onCreate; it is null until the Application has been created.
     */
    private static AppApplication sInstance;

    /**
     * Managers by class, in creation order.
     */
    private final Map<Class<?>, BaseManager> mManagers = new LinkedHashMap<>();

    /**
     * 在线状态：1在线，0离线
     */
    private int mOnlineState;

    public static AppApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        //打开数据库
        DBHelper.init(this);

        // UserInfoManager comes before ChatManager, whose onManagerCreate reads the current user.
        BaseManager[] managers = {new WcpManager(), new UserInfoManager(), new ChatManager(), new CardManager()};
        for (BaseManager manager : managers) {
            // Every manager is registered before any onManagerCreate runs, so injection in the
            // next loop also finds managers that come later in the array.
            mManagers.put(manager.getClass(), manager);
        }
        for (BaseManager manager : managers) {
            manager.onManagerCreate(this);
            // Injection follows each manager's own onManagerCreate, so @Manager fields are still
            // null inside onManagerCreate and are set by the time onAllManagerCreated runs.
            injectManagers(manager);
        }
        for (BaseManager manager : managers) {
            // This second pass starts only after every manager has been created and injected.
            manager.onAllManagerCreated();
        }

        //加载本地用户，有则连接服务器（需要注入完成）
        getManager(UserInfoManager.class).loadUserInfo();
        //保活闹钟
        AppAlarmManager.getInstance().register();
    }

    /**
     * 给带@Manager的字段注入对应的Manager
     */
    private void injectManagers(BaseManager target) {
        // Only fields declared directly on the manager's own class are scanned; inherited @Manager
        // fields are not filled.
        for (Field field : target.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Manager.class)) {
                field.setAccessible(true);
                try {
                    // Looks up the map by the field's declared type, which must be the exact
                    // concrete manager class; a supertype or an unregistered type gets null.
                    field.set(target, mManagers.get(field.getType()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T getManager(Class<T> managerClass) {
        // Unchecked cast keyed on the exact class; returns null for a class that is not in the
        // map.
        return (T) mManagers.get(managerClass);
    }

    public void setOnlineState(int onlineState) {
        mOnlineState = onlineState;
    }

    /**
     * 标记需要注入Manager的字段
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Manager {
    }
}
