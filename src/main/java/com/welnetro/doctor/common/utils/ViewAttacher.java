/*
 * Fills the View fields of a host object by reflection, assigning each one the result of
 * root.findViewById for an id chosen by annotation or field name. attach walks the host class and
 * its superclasses until it reaches a framework class. bindField picks the id, and assigns the
 * view only when its type matches; findId answers name lookups from a per-id-class table that
 * getIdTable builds once.
 */
package com.welnetro.doctor.common.utils;

import android.app.Activity;
import android.view.View;

import com.welnetro.doctor.R;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 按字段名绑定控件：把宿主对象（Activity、Fragment、ViewHolder、自定义View等）中每个View类型的
 * 字段，赋值为根View里id名与字段名相同的控件，相当于 field = (Type) root.findViewById(R.id.field)。
 * <ul>
 * <li>先按字段名精确匹配R.id；没有时再找唯一一个只有大小写不同的id（如字段titleview对应id titleView）。</li>
 * <li>字段上有{@link ViewAnchor}且value不为0时，直接使用该id；有{@link ViewAnchor.Skip}的字段跳过。</li>
 * <li>字段或宿主类上有{@link ViewAnchor.R}时，id从该R类的id表中查找。</li>
 * <li>非View类型、static、final和编译器生成的字段跳过；找不到id或控件、类型不符时跳过，字段保持原值。</li>
 * <li>宿主的父类字段也会绑定，遇到android.、java.等框架类为止。</li>
 * <li>不会设置点击监听，调用方自己setOnClickListener。</li>
 * </ul>
 */
public class ViewAttacher {

    private static final String TAG = "ViewAttacher";

    /** R类 → (id名 → id值) */
    private static final Map<Class<?>, Map<String, Integer>> ID_TABLES = new HashMap<Class<?>, Map<String, Integer>>();

    /**
     * 以Activity的内容视图为根，绑定Activity自身的字段。须在setContentView之后调用。
     */
    public static void attach(Activity activity) {
        if (activity == null) {
            return;
        }
        // The decor view contains the content view, so ids from setContentView are found; if this
        // is called before setContentView, no view is found and the fields stay unchanged.
        attach(activity.getWindow().getDecorView(), activity);
    }

    /**
     * 以root为根，绑定host的字段。
     */
    public static void attach(View root, Object host) {
        if (root == null || host == null) {
            return;
        }
        Class<?> clazz = host.getClass();
        while (clazz != null && !isFrameworkClass(clazz)) {
            Class<?> typeRClass = null;
            // The class-level R annotation is read again at each level, so it applies only to
            // fields declared in that same class.
            ViewAnchor.R typeR = clazz.getAnnotation(ViewAnchor.R.class);
            if (typeR != null) {
                typeRClass = typeR.value();
            }
            for (Field field : clazz.getDeclaredFields()) {
                bindField(root, host, field, typeRClass);
            }
            clazz = clazz.getSuperclass();
        }
    }

    private static void bindField(View root, Object host, Field field, Class<?> typeRClass) {
        int mod = field.getModifiers();
        // Static fields are not per instance and final fields cannot be reassigned; synthetic
        // fields, such as an inner class's reference to its outer instance, are skipped too.
        if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()) {
            return;
        }
        if (!View.class.isAssignableFrom(field.getType())) {
            return;
        }
        if (field.getAnnotation(ViewAnchor.Skip.class) != null) {
            return;
        }
        // Id precedence: a non-zero ViewAnchor value first, then a name lookup in the field's R
        // annotation, else in the class's R annotation, else in the app's R.
        int id = 0;
        ViewAnchor anchor = field.getAnnotation(ViewAnchor.class);
        if (anchor != null) {
            id = anchor.value();
        }
        if (id == 0) {
            Class<?> rClass = typeRClass;
            ViewAnchor.R fieldR = field.getAnnotation(ViewAnchor.R.class);
            if (fieldR != null) {
                rClass = fieldR.value();
            }
            id = findId(rClass, field.getName());
        }
        if (id == 0) {
            return;
        }
        View view = root.findViewById(id);
        if (view == null) {
            return;
        }
        // A view of another type is logged and left unassigned, so field.set is never called with
        // a mismatched view.
        if (!field.getType().isInstance(view)) {
            LogUtil.e(TAG, host.getClass().getName() + "." + field.getName() + " is "
                    + field.getType().getName() + " but the view is " + view.getClass().getName());
            return;
        }
        try {
            field.setAccessible(true);
            field.set(host, view);
        } catch (IllegalAccessException e) {
            LogUtil.e(TAG, "can not set " + field.getName() + ": " + e.getMessage());
        }
    }

    private static boolean isFrameworkClass(Class<?> clazz) {
        String name = clazz.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.")
                || name.startsWith("dalvik.") || name.startsWith("com.android.");
    }

    /**
     * 在R类（为null时用本应用的R）的id表中按名字找id，找不到返回0。
     */
    private static int findId(Class<?> rClass, String name) {
        Map<String, Integer> table = getIdTable(rClass);
        Integer id = table.get(name);
        if (id != null) {
            return id;
        }
        // The case-insensitive key is used only when no exact name matches; for example a field
        // titleview finds the id titleView through "titleview#lower".
        id = table.get(name.toLowerCase(Locale.US) + "#lower");
        return id == null ? 0 : id;
    }

    private static synchronized Map<String, Integer> getIdTable(Class<?> rClass) {
        Class<?> idClass = R.id.class;
        // The app's own R, or a null class, uses R.id directly. For any other R class, its nested
        // id class is loaded by name; if that load fails, the error is logged and the app's R.id
        // is used instead.
        if (rClass != null && rClass != R.class) {
            try {
                idClass = Class.forName(rClass.getName() + "$id", true, rClass.getClassLoader());
            } catch (ClassNotFoundException e) {
                LogUtil.e(TAG, "no id class in " + rClass.getName());
            }
        }
        Map<String, Integer> table = ID_TABLES.get(idClass);
        if (table != null) {
            return table;
        }
        table = new HashMap<String, Integer>();
        // 小写形式的键只在不冲突时保留，冲突的（如alipayLayout与alipaylayout）不做大小写兼容。
        Map<String, Integer> lowerCount = new HashMap<String, Integer>();
        // Each public static int field becomes two entries: its exact name, and its lowercase name
        // with "#lower" appended. The two cannot clash, since '#' never appears in a Java
        // identifier.
        for (Field f : idClass.getFields()) {
            if (f.getType() != int.class || !Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                int value = f.getInt(null);
                table.put(f.getName(), value);
                String lower = f.getName().toLowerCase(Locale.US) + "#lower";
                Integer count = lowerCount.get(lower);
                lowerCount.put(lower, count == null ? 1 : count + 1);
                table.put(lower, value);
            } catch (IllegalAccessException e) {
                // 公有静态常量，不会发生
            }
        }
        // Lowercase keys produced by more than one id are removed; helpText and helptext, for
        // example, give a count of 2, so neither can be found case-insensitively.
        for (Map.Entry<String, Integer> entry : lowerCount.entrySet()) {
            if (entry.getValue() > 1) {
                table.remove(entry.getKey());
            }
        }
        ID_TABLES.put(idClass, table);
        return table;
    }
}
