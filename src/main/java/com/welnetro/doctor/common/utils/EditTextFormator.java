/*
 * Restricts and validates the text of input boxes. The phone box is limited to 11 digits through
 * input filters, and the check methods read the trimmed text, test it with regular expressions and
 * report a failure as a toast unless showTip is false. The single instance holds no state.
 */
package com.welnetro.doctor.common.utils;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 输入框的格式限制与校验（单例）。
 * 校验方法在不通过时默认弹出提示；传showTip为false时只返回结果不提示。
 */
public class EditTextFormator {

    /**
     * Used by the LengthFilter, and it matches the 11 characters that checkPhone's pattern
     * requires.
     */
    private static final int PHONE_LENGTH = 11;

    private static EditTextFormator sInstance;

    private EditTextFormator() {
    }

    public static synchronized EditTextFormator getInstance() {
        if (sInstance == null) {
            sInstance = new EditTextFormator();
        }
        return sInstance;
    }

    /**
     * 把输入框限制为手机号：只能输入数字，最多11位。不插入空格等分隔符，取到的文字就是号码本身。
     */
    public void formatPhoneEditText(EditText editText) {
        if (editText == null) {
            return;
        }
        // The phone keyboard still offers symbols such as + or #, so the digit filter below is
        // still needed.
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        InputFilter digitsOnly = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // sb stays null while every character is a digit, so the input is accepted as is.
                // At the first non-digit, sb is seeded with the digits before it; later digits are
                // appended and later non-digits dropped. For example, pasting "138-0013" gives
                // "1380013".
                StringBuilder sb = null;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (c >= '0' && c <= '9') {
                        if (sb != null) {
                            sb.append(c);
                        }
                    } else if (sb == null) {
                        sb = new StringBuilder(source.subSequence(start, i));
                    }
                }
                // null表示原样接受
                return sb == null ? null : sb;
            }
        };
        // Filters run in array order: non-digits are removed first, then LengthFilter cuts the
        // result so the box holds at most 11 characters.
        editText.setFilters(new InputFilter[]{digitsOnly, new InputFilter.LengthFilter(PHONE_LENGTH)});
    }

    public boolean checkPhone(EditText editText) {
        return checkPhone(editText, true);
    }

    /**
     * 手机号须为1开头的11位数字。
     */
    public boolean checkPhone(EditText editText, boolean showTip) {
        String phone = getText(editText);
        if (phone.length() == 0) {
            tip(showTip, "请输入手机号");
            return false;
        }
        // Example: "13800138000" passes, while "23800138000" or any 10-digit number fails.
        if (!phone.matches("^1\\d{10}$")) {
            tip(showTip, "请输入正确的手机号");
            return false;
        }
        return true;
    }

    /**
     * 密码不能为空，也不能包含空格。长度等其他要求由调用方另行检查。
     */
    public boolean checkPassword(EditText editText) {
        // Unlike the other checks, the password is not trimmed and the tip is always shown, so a
        // leading or trailing space fails the space test.
        String password = editText == null ? "" : editText.getText().toString();
        if (password.length() == 0) {
            tip(true, "请输入密码");
            return false;
        }
        if (password.contains(" ")) {
            tip(true, "密码不能包含空格");
            return false;
        }
        return true;
    }

    public boolean checkVerifyCode(EditText editText) {
        return checkVerifyCode(editText, true);
    }

    /**
     * 验证码不能为空，且只能是数字。
     */
    public boolean checkVerifyCode(EditText editText, boolean showTip) {
        String code = getText(editText);
        if (code.length() == 0) {
            tip(showTip, "请输入验证码");
            return false;
        }
        // In Java, \d matches only ASCII digits 0 to 9 unless other flags are set.
        if (!code.matches("^\\d+$")) {
            tip(showTip, "验证码格式不正确");
            return false;
        }
        return true;
    }

    private static String getText(EditText editText) {
        if (editText == null || editText.getText() == null) {
            return "";
        }
        // Leading and trailing whitespace is trimmed before any check, so an input of only spaces
        // counts as empty.
        return editText.getText().toString().trim();
    }

    private static void tip(boolean showTip, String msg) {
        if (showTip) {
            ToastUtil.showMessage(msg);
        }
    }
}
