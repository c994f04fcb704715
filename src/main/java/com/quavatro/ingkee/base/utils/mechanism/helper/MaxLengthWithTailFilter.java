/*
 * Caps input text at mMaxLength characters. When an edit would exceed the limit, the inserted text
 * is cut to the room left and mTailString (three dots by default) is appended.
 */
package com.quavatro.ingkee.base.utils.mechanism.helper;

import android.text.InputFilter;
import android.text.Spanned;

@SuppressWarnings("unused")
public class MaxLengthWithTailFilter implements InputFilter {

    public final int mMaxLength;
    public final String mTailString;

    public MaxLengthWithTailFilter(int maxLength) {
        this(maxLength, "...");
    }

    public MaxLengthWithTailFilter(int maxLength, String tailString) {
        mMaxLength = maxLength;
        mTailString = tailString;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Room left is the limit minus the existing text that survives the edit. With a limit of
        // 5, dest "abc" and an insertion at the end, keep is 5 - 3 = 2, so source "defg" becomes
        // "de...".
        int keep = mMaxLength - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            // Null tells the framework to accept the source unchanged because it fits.
            return null;
        } else {
            keep += start;
            // don't cut a surrogate pair in half
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                // If the only kept character was a high surrogate, the insertion is rejected
                // entirely and no tail is added.
                if (keep == start) {
                    return "";
                }
            }
            return source.subSequence(start, keep).toString().concat(mTailString);
        }
    }
}
