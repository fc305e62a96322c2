/*
 * Stores IBasePo objects in SharedPreferences by reflection, one file per object, named with the
 * lower-cased "SimpleClassName::id", or just the class name when the id is null. A save writes a
 * "verCode" key and each supported non-static, non-final declared field. A read builds a new
 * instance and sets its fields from the stored map. Both first compare the stored verCode with the
 * requested one and delete files that are older. doReadAll and doDeleteAll find ids by listing the
 * app's shared_prefs directory.
 */
package com.calmelia.iotsdk.persist;

import android.content.Context;
import android.content.SharedPreferences;

import com.calmelia.iotsdk.entity.po.IBasePo;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 持久化数据处理类
 */
public class SPHelper {

    /**
     * A missing verCode reads as 0 in checkVerIsNew, so at version 1 a file that was never saved
     * counts as old.
     */
    public static final int DEFAULT_SP_VERCODE = 1;
    private static final String DELIMITER = "::";

    /**
     * pos must be non-null; null entries are skipped and each object gets its own file.
     */
    public static void doSaveAll(Context context, IBasePo[] pos) {
        for (int i = 0; i < pos.length; i++) {
            if (pos[i] != null) {
                doSave(context, pos[i]);
            }
        }
    }

    /**
     * 保存数据到xml中，文件命名规则：simpleClassName::id
     *
     * @param context
     * @param po
     */
    public static void doSave(Context context, IBasePo po) {
        doSave(context, po, DEFAULT_SP_VERCODE);
    }

    public static void doSave(Context context, IBasePo po, int verCode) {

        if (context != null && po != null) {

            // A file written with a lower verCode, e.g. 1 when saving with 2, is cleared and
            // deleted first, so no stale keys survive into the new version.
            deleteOldSp(context, po.getClass(), po.getId(), verCode);

            String name = getSpName(po);
            SharedPreferences sp = context
                    .getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("verCode", verCode);

            try {
                // Only fields declared on the object's own class are saved, not inherited ones;
                // primitives come back boxed, so the instanceof checks below match them.
                Field[] fs = po.getClass().getDeclaredFields();
                if (fs != null) {
                    for (int i = 0; i < fs.length; i++) {
                        if (fs[i] == null || Modifier.isStatic(fs[i].getModifiers())
                                || Modifier.isFinal(fs[i].getModifiers())) {
                            continue;
                        }

                        Object value = fs[i].get(po);
                        if (value == null) {
                            // Null values and empty strings are not written, so any value already
                            // in the file for that field stays.
                            continue;
                        }

                        if (value instanceof String) {
                            String val = (String) fs[i].get(po);
                            if (val.equals("")) {
                                continue;
                            }
                            editor.putString(fs[i].getName(), val);

                        } else if (value instanceof Boolean) {
                            Boolean val = (Boolean) fs[i].get(po);
                            editor.putBoolean(fs[i].getName(), val);

                        } else if (value instanceof Integer) {
                            Integer val = (Integer) fs[i].get(po);
                            editor.putInt(fs[i].getName(), val);

                        } else if (value instanceof Long) {
                            Long val = (Long) fs[i].get(po);
                            editor.putLong(fs[i].getName(), val);

                        } else if (value instanceof Float) {
                            Float val = (Float) fs[i].get(po);
                            editor.putFloat(fs[i].getName(), val);

                        } else if (value instanceof Double) {
                            Double val = (Double) fs[i].get(po);
                            // Doubles are narrowed to float, so 0.1 comes back as the float
                            // nearest 0.1. Types other than these six are ignored.
                            editor.putFloat(fs[i].getName(), val.floatValue());

                        }
                    }
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // apply() writes asynchronously. It also runs after a caught exception, keeping
            // verCode and any fields already put.
            editor.apply();
        }
    }


    /**
     * 读取所有匹配cls的数据
     *
     * @param context
     * @param cls
     * @return
     */
    public static  <T extends IBasePo> T[] doReadAll(Context context, Class<T> cls) {

        T[] pos = null;
        String[] fileNames = findSpIds(context, cls);
        if (fileNames != null && fileNames.length > 0) {
            // An element stays null wherever doRead returns null, e.g. a file holding only
            // verCode. The whole result is null when no file matches.
            pos = (T[]) Array.newInstance(cls, fileNames.length);
            for (int i = 0; i < fileNames.length; i++) {
                pos[i] = doRead(context, cls, fileNames[i], DEFAULT_SP_VERCODE);
            }
        }
        return pos;
    }

    public static <T extends IBasePo > T doRead(Context context,
                                                  Class<T> cls) {
        return doRead(context, cls, null, DEFAULT_SP_VERCODE);
    }

    public static <T extends IBasePo > T doRead(Context context, String poId, Class<T> cls) {
        return doRead(context, cls, poId, DEFAULT_SP_VERCODE);
    }

    /**
     * 读取数据，注意，如果version号不匹配，会自动删除旧的版本
     *
     * @param context
     * @param cls
     * @param poId
     * @param version
     * @return
     */

    public static <T extends IBasePo> T doRead(Context context, Class<T> cls, String poId, int version) {

        IBasePo po = null;

        if (context != null && cls != null) {

            // A file below the requested version is deleted and null returned, e.g. reading
            // version 2 from a file saved at 1. A file that does not exist has verCode 0 and takes
            // the same path.
            if(deleteOldSp(context, cls, poId, version)){
                return null;
            }

            String name = getSpName(poId, cls);
            SharedPreferences sp = context
                    .getSharedPreferences(name, Context.MODE_PRIVATE);
            try {
                Field[] fs = cls.getDeclaredFields();

                Map<String, ?> maps = sp.getAll();
                for (int i = 0; i < fs.length; i++) {
                    if (Modifier.isFinal(fs[i].getModifiers())
                            || Modifier.isStatic(fs[i].getModifiers())) {
                        continue;
                    }

                    // Keys with no matching field, such as verCode, are ignored. Fields with no
                    // stored key keep the value the constructor gave them.
                    if(maps == null || maps.get(fs[i].getName()) == null){
                        continue;
                    }
                    // The instance is made only once a stored field is found, so a file with no
                    // field values yields null; cls needs an accessible no-arg constructor.
                    if (po == null) {
                        po = cls.newInstance();
                    }
                    // The stored object is assigned directly, so the field's type must accept what
                    // doSave wrote for it.
                    fs[i].set(po, maps.get(fs[i].getName()));
                }
                return (T) po;

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 删除所有对应的id文件
     *
     * @param context
     * @param delClazz
     */
    public static boolean doDeleteAll(Context context, Class<? extends IBasePo> delClazz) {

        String[] fileNames = findSpIds(context, delClazz);
        boolean isDel = false;
        if (fileNames != null && fileNames.length > 0) {
            // 全部删除成功才返回true
            isDel = true;
            for (int i = 0; i < fileNames.length; i++) {
                // isDel turns false at the first failed delete and stays false, but the loop still
                // deletes every remaining file; with no files it returns false.
                if (doDelete(context, delClazz, fileNames[i]) && isDel) {
                    isDel = true;
                }else{
                    isDel = false;
                }
            }
        }
        return isDel;
    }
    /**
     * 删除不带id的数据文件
     *
     * @param context
     * @param delClazz
     */
    public static boolean doDelete(Context context, Class<? extends IBasePo> delClazz) {
        return doDelete(context, delClazz, null);
    }

    /**
     * 删除一个id对应的数据文件
     *
     * @param context
     * @param delClazz
     */
    public static boolean doDelete(Context context, Class<? extends IBasePo> delClazz, String delId) {

        if (context != null && delClazz != null) {
            String name = getSpName(delId, delClazz);
            // The instance already loaded in memory is emptied too, or it would still hand out the
            // old values after the file is gone.
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
            // The return value reports only that the file existed, not whether delete() succeeded.
            String path = context.getApplicationInfo().dataDir + "/shared_prefs";

            File file = new File(path, name + ".xml");
            if (file.exists()) {
                file.delete();
                return true;
            }
        }
        return false;
    }

    /**
     * @param context
     * @param cls
     * @param po_id
     * @param verCodeNew
     * @return 旧的版本为false，新的版本为true
     */
    public static boolean checkVerIsNew(Context context,Class<? extends IBasePo> cls, String po_id, int verCodeNew) {
        String name = getSpName(po_id, cls);
        SharedPreferences sp = context
                .getSharedPreferences(name, Context.MODE_PRIVATE);
        // Example: stored 1 and requested 1 gives true; stored 1 and requested 2, or no file at
        // all, gives false.
        int ver = sp.getInt("verCode", 0);
        if (ver >= verCodeNew) {
            return true;
        }
        return false;
    }

    /**
     *
     * @param context
     * @param cls
     * @param po_id
     * @param verCode
     * @return 当有旧版本存在时，会删除旧版本，并返回true
     */
    public static boolean deleteOldSp(Context context, Class<? extends IBasePo> cls, String po_id, int verCode) {
        // 判断版本号是否最新，旧的直接删除
        boolean isNew = checkVerIsNew
                (context, cls, po_id, verCode);
        if (!isNew) {
            doDelete(context, cls, po_id);
            return true;
        }
        return false;
    }

    private static String getSpName(IBasePo po) {
        // Example: a DevJo with id "A1" maps to "devjo::a1". Because of the lower-casing, ids that
        // differ only in case share one file.
        return (po.getClass().getSimpleName() +
                (po.getId() != null? (SPHelper.DELIMITER + po.getId()) : "")).toLowerCase();
    }

    private static String getSpName(String id, Class<? extends IBasePo> cls) {
        return (cls.getSimpleName() +
                (id != null? (SPHelper.DELIMITER + id) : "")).toLowerCase();
    }

    private static String[] findSpIds(Context context, Class<? extends IBasePo> cls) {
        File base = new File(context.getApplicationInfo().dataDir + "/shared_prefs");
        File[] childFileArr = base.listFiles();
        List<String> idlist = new ArrayList<String>();
        String[] idS = null;
        if (childFileArr != null && childFileArr.length > 0) {
            for (File file : childFileArr) {
                // Any file whose name contains the lower-cased class name matches, e.g. both
                // devjo::a1.xml and mydevjo::b2.xml for DevJo.
                if (file != null && file.isFile()
                        && file.getName().contains(cls.getSimpleName().toLowerCase())) {
                    String[] s = file.getName().split(SPHelper.DELIMITER);
                    // Files without "::", such as the no-id file, are skipped. The id kept is the
                    // lower-cased text after "::" without ".xml".
                    if (s != null && s.length > 1 && s[1] != null && !s[1].equals("")) {
                        idlist.add(s[1].replace(".xml", ""));
                    }
                }

            }
            // Null when the directory cannot be listed or is empty; otherwise an array, which may
            // be empty.
            idS = idlist.toArray(new String[0]);
        }
        return idS;
    }
}
