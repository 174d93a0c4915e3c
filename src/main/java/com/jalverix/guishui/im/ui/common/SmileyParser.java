/*
 * Turns emoticon phrases in text into inline images. A lazily created singleton loads the phrase
 * strings from a resource array and pairs phrase i with smileyResIds[i] in two static maps. It
 * also compiles one regex that matches any phrase. addSmileySpans scans the text with that regex
 * and covers each match with a bottom-aligned ImageSpan sized from DensityUtils.
 */
package com.jalverix.guishui.im.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.jalverix.guishui.R;
import com.jalverix.guishui.im.util.DensityUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("UseSparseArrays") public class SmileyParser {

    private String[] phrases;
    private Context context;
    private final int phraseArrayId = R.array.default_emo_phrase;
    /**
     * Position i must match entry i of default_emo_phrase; reordering either list swaps which
     * image a phrase shows, and the 37 entries must equal the phrase count.
     */
    private final int[] smileyResIds = {
            R.mipmap.slice1,
            R.mipmap.slice2,
            R.mipmap.slice3,
            R.mipmap.slice4,
            R.mipmap.slice5,
            R.mipmap.slice6,
            R.mipmap.slice7,
            R.mipmap.slice8,
            R.mipmap.slice9,
            R.mipmap.slice10,
            R.mipmap.slice11,
            R.mipmap.slice12,
            R.mipmap.slice13,
            R.mipmap.slice14,
            R.mipmap.slice15,
            R.mipmap.slice16,
            R.mipmap.slice17,
            R.mipmap.slice18,
            R.mipmap.slice19,
            R.mipmap.slice20,
            R.mipmap.slice21,
            R.mipmap.slice38,
            R.mipmap.slice22,
            R.mipmap.slice23,
            R.mipmap.slice24,
            R.mipmap.slice34,
            R.mipmap.slice32,
            R.mipmap.slice31,
            R.mipmap.slice29,
            R.mipmap.slice26,
            R.mipmap.slice28,
            R.mipmap.slice25,
            R.mipmap.slice30,
            R.mipmap.slice33,
            R.mipmap.slice37,
            R.mipmap.slice36,
            R.mipmap.slice35,
    };

    private static HashMap<String, Integer> textToResId;
    private static HashMap<Integer, String> resIdToText;

    private Pattern pattern;

    private static SmileyParser instance = null;

    public static boolean isEnabled = false;

    private SmileyParser(Context context) {

        this.context = context;
        phrases = this.context.getResources().getStringArray(phraseArrayId);
        buildMaps();
        pattern = buildPattern();
    }

    public int[] getSmileyResIds() {
        return smileyResIds;
    }

    /**
     * A null context before the first creation returns null; once created, the first context is
     * kept and later ones are ignored.
     */
    public static synchronized SmileyParser getInstance(Context context) {
        if (null == instance) {
            if (context != null)
                instance = new SmileyParser(context);
        }
        return instance;
    }

    private void buildMaps() {
        // A count mismatch aborts the constructor, so getInstance throws instead of building a
        // half-set parser.
        if (smileyResIds.length != phrases.length) {
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }

        textToResId = new HashMap<String, Integer>(phrases.length);
        resIdToText = new HashMap<Integer, String>(phrases.length);

        for (int i = 0; i < phrases.length; i++) {
            // If a phrase or id repeats, the later index overwrites the earlier mapping.
            textToResId.put(phrases[i], smileyResIds[i]);
            resIdToText.put(smileyResIds[i], phrases[i]);
        }
    }

    private Pattern buildPattern() {
        // Each phrase is quoted so regex characters match literally, and the trailing '|' becomes
        // ')': phrases "[a]" and "b" give (\Q[a]\E|\Qb\E). Alternatives are tried in array order,
        // so a phrase that is a prefix of a later one wins at the same position.
        StringBuilder patternString = new StringBuilder(phrases.length * 3);

        patternString.append('(');
        for (String s : phrases) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        return Pattern.compile(patternString.toString());
    }

    // 将文字中的表情短语替换为表情图片
    public CharSequence addSmileySpans(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            // Every match is one of the phrases, so the lookup always finds an id to unbox.
            int resId = textToResId.get(matcher.group());
            Drawable drawable = context.getResources().getDrawable(resId);
            // The icon is a square of 0.8 times getEmoCellSize, truncated to int; a value of 50 gives
            // 40.
            int iconSize = (int) (DensityUtils.getEmoCellSize(context) * 0.8);
            drawable.setBounds(0, 0, iconSize, iconSize);
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            // The phrase text stays in the builder and the span only draws over it; with
            // INCLUSIVE_INCLUSIVE, text inserted at either edge joins the span.
            builder.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return builder;
    }

}
