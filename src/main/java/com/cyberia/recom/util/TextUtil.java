/*
 * Joins text pieces into one SpannableString and styles each piece's character range: most pieces
 * get a foreground colour, and one piece can be drawn as an image instead. It also converts
 * full-width characters to half-width, swaps or strips a few CJK bracket marks, and measures text
 * width. Every buildSpannableText overload first concatenates the pieces, then walks a running
 * offset so that piece i covers [sum of earlier lengths, that sum plus its own length).
 */
package com.cyberia.recom.util;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class TextUtil {
    
    /**
     * Example: texts {"ab","cde"} give the string "abcde" with spans [0,2) and [2,5), coloured by
     * colorResIds[0] and colorResIds[1]. colorResIds must be at least as long as texts, or the
     * lookup throws ArrayIndexOutOfBoundsException. An empty piece gets a zero-length span.
     */
    public static SpannableString buildSpannableText(int[] colorResIds, String[] texts) {
        int len = texts.length;
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < len; i++) {
            sb.append(texts[i]);
        }
        SpannableString ss = new SpannableString(sb.toString());
        
        int total = 0;
        for (int i = 0; i < len; i++) {
        	// temp is the start of piece i and total becomes its end, so the spans never overlap.
        	int temp = total;
        	total = total + texts[i].length();
        	ss.setSpan(new ForegroundColorSpan(colorResIds[i]), temp, total, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        return ss;
    }
    
    
    /**
     * When drawable is not null, the characters of the first piece are covered by a bottom-aligned
     * ImageSpan and shown as the image, and colorResIds[0] is never read. With a null drawable
     * this behaves like the colour-only overload.
     */
    public static SpannableString buildSpannableText(int[] colorResIds, String[] texts, Drawable drawable) {
        int len = texts.length;
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < len; i++) {
            sb.append(texts[i]);
        }
        SpannableString ss = new SpannableString(sb.toString());
        
        int total = 0;
        for (int i = 0; i < len; i++) {
        	int temp = total;
        	total = total + texts[i].length();
        	if (drawable != null && i == 0) {
        		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        		ss.setSpan(span, temp, total, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        	} else {
        		ss.setSpan(new ForegroundColorSpan(colorResIds[i]), temp, total, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
        }
        
        return ss;
    }
    
    
    /**
     * Same as the previous overload, but the caller picks the ImageSpan vertical alignment, for
     * example ImageSpan.ALIGN_BASELINE.
     */
    public static SpannableString buildSpannableText(int[] colorResIds, String[] texts, Drawable drawable, int verticalAlignment) {
        int len = texts.length;
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < len; i++) {
            sb.append(texts[i]);
        }
        SpannableString ss = new SpannableString(sb.toString());
        
        int total = 0;
        for (int i = 0; i < len; i++) {
        	int temp = total;
        	total = total + texts[i].length();
        	if (drawable != null && i == 0) {
        		ImageSpan span = new ImageSpan(drawable, verticalAlignment);
        		ss.setSpan(span, temp, total, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        	} else {
        		ss.setSpan(new ForegroundColorSpan(colorResIds[i]), temp, total, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
        }
        
        return ss;
    }
    
    
    /**
     * The image replaces the piece at imgViewIdx instead of the first piece. An index outside
     * 0..texts.length-1 leaves every piece coloured.
     */
    public static SpannableString buildSpannableText(int[] colorResIds, String[] texts, int imgViewIdx, Drawable drawable) {
        int len = texts.length;
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < len; i++) {
            sb.append(texts[i]);
        }
        SpannableString ss = new SpannableString(sb.toString());
        
        int total = 0;
        for (int i = 0; i < len; i++) {
        	int temp = total;
        	total = total + texts[i].length();
        	if (drawable != null && i == imgViewIdx) {
        		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        		ss.setSpan(span, temp, total, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        	} else {
        		ss.setSpan(new ForegroundColorSpan(colorResIds[i]), temp, total, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
        }
        
        return ss;
    }
    
    
    // 全角转半角
    public static String ToDBC(String input) {
        // The ideographic space becomes an ASCII space. Full-width forms 65281..65374 are shifted
        // down by 65248 onto 33..126, so 'Ａ' (65313) becomes 'A' (65).
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        String returnString = new String(c);
        // 【 and 】 lie outside the shifted range, so StringFilter still has to turn them into [ and
        // ]. Full-width ！ is already '!' by this point.
        returnString = StringFilter(returnString);
        return returnString;
    }
    
    /**
     * The literal replacements run before the character-class removal, so 【】！ are already
     * converted by then and only 『』 are deleted. Example: "【新】『书』！ " becomes "[新]书!" after the
     * trailing space is trimmed.
     */
    public static String StringFilter(String str) throws PatternSyntaxException {
        // 替换全角括号和感叹号，再清除『』
        String regEx="[『』【】！]";
        String regEx_before = "【";
        String regEx_after = "】";
        String regEx_excla = "！";
        Pattern p = Pattern.compile(regEx);
        String rs = str.replaceAll(regEx_before,"[").replaceAll(regEx_after, "]").replaceAll(regEx_excla, "!");
        Matcher m = p.matcher(rs);
        return m.replaceAll("").trim();
    }
    
    
    public static float getTextWidth(String text, float textSize) {
    	// A new TextPaint with the default typeface is built on each call. textSize and the
    	// returned width are both in pixels.
    	TextPaint fontPaint = new TextPaint();
    	fontPaint.setTextSize(textSize);
    	return fontPaint.measureText(text);
    }
    
}
