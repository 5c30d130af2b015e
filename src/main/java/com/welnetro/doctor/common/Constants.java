/*
 * Integer keys grouped in nested interfaces. Values repeat across groups, so a key has meaning
 * only inside its own group.
 */
package com.welnetro.doctor.common;

public interface Constants {
    interface ArticleListFragmentKey{
        int DIAGNOSIS = 1;
    }

    /** CategorisSelectAdapter 用到的类型*/
    interface CategorisSelectAdapter{
        /** 取消原因列表*/
        int CANCER = 1;
        /** 紧急程度*/
        int DIAGNOSIS_SESSION = 2;
    }
}
