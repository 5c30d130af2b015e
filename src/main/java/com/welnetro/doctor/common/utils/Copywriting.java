/*
 * Presents a text template, found by key in CopywritingManager, as a Spanned. put substitutes
 * values for placeholders of the form ${key}, and every CharSequence and Spanned method first
 * calls generateSpan, which parses the content as HTML once and caches the result. Because the
 * cached result is not rebuilt, all put calls must come before the first read; replacements made
 * later do not appear. Content that is empty or null yields an empty SpannableString, built again
 * on each call.
 */
package com.welnetro.doctor.common.utils;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public class Copywriting implements Spanned {

    private String key;

    private String content;

    /**
     * Parsed HTML cache; null until the first read of a non-empty template.
     */
    private Spanned spanned = null;

    public Copywriting(String key) {
        this.key = key;
        // An empty key leaves content null, and the object then reads as an empty string.
        if (!TextUtils.isEmpty(key))
            content = CopywritingManager.getInstance().getContent(key);
            return;
    }

    public Copywriting put(String key, String value) {
        // With no template, or an empty key, the call does nothing and still returns this for
        // chaining.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(key)) {
            String fmtKey = "${" + key + "}";
            // Replaces every occurrence: put("name", "Li") turns "Hi ${name}, ${name}" into "Hi
            // Li, Li".
            content = content.replace(fmtKey, value);
        }
        return this;
    }

    private void generateSpan() {
        if (!TextUtils.isEmpty(content)) {
            // Once parsed, the cache is kept even if content changes afterwards.
            if (spanned == null) {
                spanned = Html.fromHtml(content);
            }
        } else {
            spanned = new SpannableString("");
        }
    }

    @Override
    public <T> T[] getSpans(int start, int end, Class<T> type) {
        generateSpan();
        return spanned.getSpans(start, end, type);
    }

    @Override
    public int getSpanStart(Object tag) {
        generateSpan();
        return spanned.getSpanStart(tag);
    }

    @Override
    public int getSpanEnd(Object tag) {
        generateSpan();
        return spanned.getSpanEnd(tag);
    }

    @Override
    public int getSpanFlags(Object tag) {
        generateSpan();
        return spanned.getSpanFlags(tag);
    }

    @Override
    public int nextSpanTransition(int start, int limit, Class type) {
        generateSpan();
        return spanned.nextSpanTransition(start, limit, type);
    }

    @Override
    public char charAt(int index) {
        generateSpan();
        return spanned.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        generateSpan();
        return spanned.subSequence(start, end);
    }

    @Override
    public String toString() {
        generateSpan();
        return spanned.toString();
    }

    @Override
    public int length() {
        generateSpan();
        return spanned.length();
    }
}
