/*
 * Wraps one xUtils DbUtils database in a process-wide singleton and offers save, delete, update
 * and query helpers over entity classes. install builds the single DBManage on its first call, and
 * the constructor creates the shared static DbUtils there, so every helper needs an instance
 * obtained from install. Each helper forwards to DbUtils, mostly with a Selector of one or two
 * conditions. Each one catches DbException and only prints it, so a failed query returns null and
 * a failed write returns silently.
 */
package com.aldatix.library.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DBManage {
    /**
     * Shared by every call and created at most once, from the Context passed to the first install.
     */
    private static DbUtils db;
    private static DBManage dbm;
    private Context con;

    private DBManage(Context con) {
        if (db == null) {
            db = DbUtils.create(con);
            // Turns on transaction use in DbUtils before any helper can run.
            db.configAllowTransaction(true);
        }
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances; later calls
     * ignore their Context and return the first instance.
     */
    public static synchronized DBManage install(Context con) {
        if (dbm == null) {
            dbm = new DBManage(con);
        }
        return dbm;
    }

    // 筛选指定值
    public List filterByValue(Class cla, String mkey1, int[] mValue1,
                              String mKey2, String mValue2) {
        List obj = null;
        try {
            // Keeps rows whose mkey1 column is one of mValue1 and whose mKey2 column differs from
            // mValue2; for example, mValue1 {1, 2} with mValue2 "a" matches rows where mkey1 is 1
            // or 2 and mKey2 is not "a".
            obj = db.findAll(Selector.from(cla).where(mkey1, "in", mValue1)
                    .and(mKey2, "!=", mValue2));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public void deleteList(List list) {
        try {
            db.deleteAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveList(List list) {
        try {
            // Inserts every element with saveAll, unlike save below, which calls saveOrUpdate for
            // a single object.
            db.saveAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row of cla's table, or null after a DbException.
     */
    public Object findFrist(Class cla) {
        Object obj = null;
        try {
            obj = db.findFirst(cla);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public List findAllByValue(Selector selector) {
        List list = null;
        try {
            list = db.findAll(selector);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Equality filter on a single column; findAll2FilterValue below runs the same query with !=
     * instead.
     */
    public List findAllByValue(Class cla, String key, Object value) {
        List list = null;
        try {
            list = db.findAll(Selector.from(cla).where(key, "=", value));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List findAll2FilterValue(Class cla, String key, Object value) {
        List list = null;
        try {
            list = db.findAll(Selector.from(cla).where(key, "!=", value));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    // 查询所有数据
    public List findAll(Class cla) {
        List list = null;
        try {
            list = db.findAll(cla);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    // 保存数据
    public void save(Object obj) {
        try {
            db.saveOrUpdate(obj);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 删除数据
    public void delete(Object obj) {
        try {
            db.delete(obj);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the three-argument findAllByValue, but returns only the first match.
     */
    public Object findOne(Class cla, String key, Object value) {
        Object obj = null;
        try {
            obj = db.findFirst(Selector.from(cla).where(key, "=", value));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public void updata(Object obj, String state) {

        try {
            db.update(obj, state);
        } catch (DbException e) {
            e.printStackTrace();
        }

    }


    public List filterByValue2(Class cla, String mkey1, int mValue1,
                               String mKey2, int mValue2) {
        List obj = null;
        try {
            // Same shape as filterByValue, but the first condition is equality with a single int;
            // FindByValue2 below requires both columns to equal their values.
            obj = db.findAll(Selector.from(cla).where(mkey1, "=", mValue1)
                    .and(mKey2, "!=", mValue2));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public List FindByValue2(Class cla, String mkey1, int mValue1,
                             String mKey2, int mValue2) {
        List obj = null;
        try {
            obj = db.findAll(Selector.from(cla).where(mkey1, "=", mValue1)
                    .and(mKey2, "=", mValue2));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return obj;
    }

}
