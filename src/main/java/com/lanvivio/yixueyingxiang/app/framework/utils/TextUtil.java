package com.lanvivio.yixueyingxiang.app.framework.utils;

import android.text.TextUtils;

/**
 * 文字格式化工具类
 */
public class TextUtil {

    /**
     * Departments are stored as "group name" joined by a space (see DepartmentPickerDialog); only
     * the second part is shown, e.g. "内科 心血管内科" gives "心血管内科". Without a second part the
     * text is returned as is.
     */
    public static String formatDepartment(String department) {
        if (TextUtils.isEmpty(department)) {
            return department;
        }
        // Only the second part is used, e.g. "a b c" gives "b"; with two spaces in a row the
        // second part is empty and the text is returned whole.
        String[] parts = department.split(" ");
        if (parts.length >= 2 && !TextUtils.isEmpty(parts[1])) {
            return parts[1];
        }
        return department;
    }
}
