package com.kr.libcommon.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import java.util.List;

/**
 * A consent row: a check box and its text, whose link names (setProtocolText) open their pages.
 * A click on the row toggles the box; a tap on a link name only reports the link. setChecked
 * changes the box silently, so rows kept in sync by code do not call each other back.
 */
public class KrCheckBox extends LinearLayout {
    private static final int LINK_COLOR = Color.parseColor("#FF3D7FD6");

    private CheckBox checkBox;
    private TextView textView;
    private Consumer<Boolean> checkBoxClickListener;
    private OnProtocolClickListener onProtocolClickListener;

    public interface OnProtocolClickListener {
        void onProtocolClick(String protocolName, String protocolUrl);

        void onCheckBoxClick(boolean isChecked);
    }

    /**
     * A link name inside the row's text and the page it opens.
     */
    public static class ProtocolLink {
        private final String name;
        private final String url;

        public ProtocolLink(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    public KrCheckBox(Context context) {
        super(context);
        init(context);
    }

    public KrCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KrCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);

        checkBox = new CheckBox(context);
        // The row takes the clicks, so the box itself does not toggle on its own.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#FF333333"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(textView, textParams);

        setOnClickListener(v -> toggle());
    }

    private void toggle() {
        boolean isChecked = !checkBox.isChecked();
        checkBox.setChecked(isChecked);
        if (checkBoxClickListener != null) {
            checkBoxClickListener.accept(isChecked);
        }
        if (onProtocolClickListener != null) {
            onProtocolClickListener.onCheckBoxClick(isChecked);
        }
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Sets the text with each link's name made clickable (its first occurrence); a name that is
     * not in the text is skipped.
     */
    public void setProtocolText(String content, List<ProtocolLink> links) {
        if (content == null) {
            content = "";
        }
        SpannableString spannable = new SpannableString(content);
        if (links != null) {
            for (ProtocolLink link : links) {
                if (link == null || TextUtils.isEmpty(link.getName())) {
                    continue;
                }
                int start = content.indexOf(link.getName());
                if (start < 0) {
                    continue;
                }
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (onProtocolClickListener != null) {
                            onProtocolClickListener.onProtocolClick(link.getName(), link.getUrl());
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(LINK_COLOR);
                        ds.setUnderlineText(true);
                    }
                }, start, start + link.getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * Told the new state after each click on the row.
     */
    public void setCheckBoxClickListener(Consumer<Boolean> checkBoxClickListener) {
        this.checkBoxClickListener = checkBoxClickListener;
    }

    public void setOnProtocolClickListener(OnProtocolClickListener onProtocolClickListener) {
        this.onProtocolClickListener = onProtocolClickListener;
    }
}
