/*
 * Splits text on whitespace, then splits each word at every '#', and hands each piece after the
 * first to collectHashtags, which tests the whole piece against the pattern and, on failure,
 * retries with one fewer trailing character.
 */
package com.ali.android.record.ui.widget;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 从文本中提取#话题，话题只保留字母、数字和下划线，结果以空格分隔
 **/
public class HashtagParser {

    public static String extractHashtags(String sourceText) {
        List<String> hashtagLists = new ArrayList<>();
        if (!TextUtils.isEmpty(sourceText)) {
            String[] tempHashTags = sourceText.split("\\s");
            //切割空格
            if (tempHashTags.length > 0) {
                for (String tempHashTag : tempHashTags) {
                    if (!TextUtils.isEmpty(tempHashTag) && tempHashTag.contains("#")) {
                        // Example: "a#foo!#bar" splits into "a", "foo!" and "bar"; "a" is skipped,
                        // "foo!" shrinks to "foo", and the result is "#foo #bar". An empty piece
                        // such as the one produced by "##" is skipped by the isEmpty check.
                        String[] hashTags = tempHashTag.split("#");
                        //切割每个#号
                        for (int j = 0; j < hashTags.length; j++) {
                            //第一段在#号之前，跳过
                            if (j == 0) {
                                continue;
                            }
                            collectHashtags(hashTags[j], hashtagLists);
                        }
                    }
                }
            }
        }
        StringBuilder hashtags = new StringBuilder();
        for (String s : hashtagLists) {
            hashtags.append(s).append(" ");
        }
        return hashtags.toString().trim();
    }

    //不匹配时去掉末尾一个字符后重试
    private static void collectHashtags(String tag, List<String> list) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (matchesTagPattern(tag)) {
            list.add("#" + tag);
        } else if (tag.length() > 1) {
            // Only trailing characters are dropped, so "!foo" shrinks to "!" and yields nothing,
            // because a single character is not retried.
            collectHashtags(tag.substring(0, tag.length() - 1), list);
        }
    }

    private static boolean matchesTagPattern(String tag) {
        return Pattern.compile("^[a-zA-Z0-9_]+$").matcher(tag).matches();
    }

}
