package com.welnetro.doctor.common.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自定义注解
 * 此注解用于执行一个findviewbyid的操作。
 * 例如：
 * <pre>
 * <code>@</code>ViewAnchor(value = R.id.iv_user_avatar)
 * ImageView mIvUserAvatar;
 * </pre>
 * 执行上面代码后，其功能与：<code>mIvUserAvatar=(ImageView)
 * findViewById(R.id.iv_user_avatar)</code>代码等效。
 **/
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewAnchor {
    /**
     * view的ID
     */
    int value() default 0;

    /**
     * 注解R.class来源信息
     * 例如：
     * <pre>
     * <code>@</code>ViewAnchor(value = R.id.iv_user_avatar)
     * <code>@</code>ViewAnchor.R(R.class)
     * ImageView mIvUserAvatar2;
     * </pre>
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD, ElementType.TYPE})
    @interface R {
        // Names the R class whose ids apply to this field or type; it is kept at runtime so
        // reflection can read it.
        Class value();
    }

    /**
     * 跳过检查
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    @interface Skip {
    }
}
