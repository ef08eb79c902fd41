/*
 * Builds styled comment lines as one SpannableStringBuilder, putting a caller-supplied
 * ClickableSpan over the name parts so only they respond to taps while the body text stays plain.
 */
package com.lanvivio.yixueyingxiang.app.framework.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;

public class CommentBuilder {

    public static SpannableStringBuilder getStringBuilder(String reply_from_name, ClickableSpan from_span, String reply_to_name, ClickableSpan to_span, String content){
        SpannableStringBuilder multiWord = new SpannableStringBuilder();
        SpannableString replyFrom = new SpannableString("\u200E" + reply_from_name);
        SpannableString replyTo = new SpannableString("\u200E" + reply_to_name);
        replyFrom.setSpan(from_span, 0, replyFrom.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        multiWord.append(replyFrom);
        if (!reply_to_name.isEmpty()) {
            replyTo.setSpan(to_span, 0, replyTo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            multiWord.append("  回复");
            multiWord.append(replyTo);
        }
        multiWord.append("  \u200E" + content);
        return multiWord;
    }

    public static SpannableStringBuilder getBuilder( String name, String content, ClickableSpan span ){
        SpannableStringBuilder multiWord = new SpannableStringBuilder();
        // The span covers the name and its two trailing spaces, so taps on that gap also hit it.
        SpannableString spanString = new SpannableString("\u200E" + name+"  ");
        spanString.setSpan(span, 0, spanString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        multiWord.append(spanString);
        multiWord.append("\u200E" + content);
        return multiWord;
    }

    public static SpannableStringBuilder getBuilder2( String content1, String content2, Clickable4Author span ){
        //兼容content为null
        if(content1==null) content1=" ";
        if(content2==null) content2=" ";
        System.out.println(content1+"---"+content2);

        SpannableStringBuilder multiWord = new SpannableStringBuilder();
        SpannableString spanString = new SpannableString(content2);
        spanString.setSpan(span, 0, spanString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        multiWord.append(content1);
        multiWord.append(spanString);
        return multiWord;
    }
}
