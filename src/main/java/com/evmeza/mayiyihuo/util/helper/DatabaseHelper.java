/*
 * Opens the SQLite database mayiyihuo.db through ORMLite and creates the DemoInfo table the first
 * time it is opened. getHelper builds one instance lazily on the application context, and every
 * caller after that receives the same one.
 */
package com.evmeza.mayiyihuo.util.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evmeza.mayiyihuo.entity.DemoInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * ORMLite 数据库：表 DemoInfo；getHelper 返回全应用共用的一个实例，Dao 用继承来的 getDao 取得
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "mayiyihuo.db";
    private static final int DB_VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * synchronized, so two threads calling at once cannot build two helpers. The application
     * context keeps the long-lived instance from holding on to an activity.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, DemoInfo.class);
        } catch (SQLException e) {
            // onCreate cannot throw SQLException, so a failure is rethrown unchecked and aborts
            // opening the database.
            throw new RuntimeException("create tables", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        try {
            // An upgrade drops DemoInfo and rebuilds it, so every stored row is lost when
            // DB_VERSION is raised. The true flag ignores errors such as the table not existing.
            TableUtils.dropTable(connectionSource, DemoInfo.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException("upgrade tables", e);
        }
    }
}
