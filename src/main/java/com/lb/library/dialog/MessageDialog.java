/*
 * Builds a message dialog on top of BaseDialog. createContentView stacks an optional bold title, a
 * multi-line message, a caller-supplied view and a right-aligned button row, each only when its
 * MessageParams field is non-null. MessageParams.createDefault fills in sizes and colors. Its
 * hashCode feeds the inherited registry key, so showMessage can re-show a dialog still registered
 * for the same activity and params object. Buttons report clicks to the params' listeners, or
 * dismiss the dialog when none is set.
 */
package com.lb.library.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.DisplayUtils;
import com.lb.library.StateDrawables;
import com.lb.library.TextViewUtil;

/**
 * 主要功能:消息Dialog
 */

public class MessageDialog extends BaseDialog {
    public MessageDialog(Context context, MessageParams messageParams) {
        super(context, messageParams);
    }

    @Override
    protected View createContentView(Context context, Params params) {
        // The cast holds only because the constructor accepts MessageParams. Spacing comes from
        // each child's margins.
        MessageParams messageParams = (MessageParams) params;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (messageParams.title != null) {
            addTitle(context, messageParams, layout);
        }
        if (messageParams.message != null) {
            addMessage(context, messageParams, layout);
        }
        if (messageParams.customView != null) {
            addCustomView(context, messageParams, layout);
        }
        // Either button text on its own is enough to create the button row.
        if (messageParams.negativeText != null || messageParams.positiveText != null) {
            addButtons(context, messageParams, layout);
        }

        return layout;
    }

    /**
     * The view is added as is, so it must not already have a parent. While the dialog stays
     * registered, showMessage reuses it and does not add the view again.
     */
    private void addCustomView(Context context, final MessageParams params, LinearLayout layout) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 8dp above and below and 24dp at the sides, matching the message text.
        layoutParams.topMargin = DensityUtils.dp2px(context, 8);
        layoutParams.leftMargin = DensityUtils.dp2px(context, 24);
        layoutParams.rightMargin = layoutParams.leftMargin;
        layoutParams.bottomMargin = layoutParams.topMargin;
        layout.addView(params.customView, layoutParams);
    }

    /**
     * Button row: 56dp tall and right-aligned. The positive button is added first, so it sits to
     * the left of the negative one.
     */
    private void addButtons(Context context, final MessageParams params, LinearLayout layout) {

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        int buttonLayoutPadding = DensityUtils.dp2px(context, 12);
        buttonLayout.setPadding(buttonLayoutPadding, 0, buttonLayoutPadding, 0);
        buttonLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        int buttonLayoutHeight = DensityUtils.dp2px(getContext(), 56);
        int buttonPadding = DensityUtils.dp2px(getContext(), 12);
        int buttonMargin = DensityUtils.dp2px(getContext(), 14);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonLayoutHeight);
        layout.addView(buttonLayout, buttonLayoutParams);
        if (params.positiveText != null) {
            TextView positiveButton = new TextView(context);
            positiveButton.setTextColor(params.positiveTextColor);
            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
            positiveButton.setText(params.positiveText);
            positiveButton.setAllCaps(true);
            positiveButton.setSingleLine();
            positiveButton.setPadding(buttonPadding, buttonPadding / 2, buttonPadding, buttonPadding / 2);
            TextViewUtil.setBackground(positiveButton, params.positiveBackground);
            // 监听 器
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A set listener receives BUTTON_POSITIVE and decides whether the dialog
                    // closes; without one, the click only dismisses.
                    if (params.positiveListener != null) {
                        params.positiveListener.onClick(MessageDialog.this, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dismiss();
                    }
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = buttonMargin;
            buttonLayout.addView(positiveButton, layoutParams);

        }
        if (params.negativeText != null) {
            TextView negativeButton = new TextView(context);
            negativeButton.setTextColor(params.negativeTextColor);
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.buttonTextSize);
            negativeButton.setText(params.negativeText);
            negativeButton.setSingleLine();
            negativeButton.setAllCaps(true);
            negativeButton.setPadding(buttonPadding, buttonPadding / 2, buttonPadding, buttonPadding / 2);
            TextViewUtil.setBackground(negativeButton, params.negativeBackground);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule for the negative button, with BUTTON_NEGATIVE.
                    if (params.negativeListener != null) {
                        params.negativeListener.onClick(MessageDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dismiss();
                    }
                }
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = buttonMargin;
            buttonLayout.addView(negativeButton, layoutParams);

        }
    }

    private void addMessage(Context context, final MessageParams params, LinearLayout layout) {
        TextView textView = new TextView(context);
        textView.setTextColor(params.messageColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.messageSize);
        textView.setText(params.message);
        // Unlike the title, the message may wrap across lines. The 1.2 multiplier adds 20% to each
        // line's height.
        textView.setLineSpacing(0, 1.2f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtils.dp2px(context, 8);
        layoutParams.leftMargin = DensityUtils.dp2px(context, 24);
        layoutParams.rightMargin = layoutParams.leftMargin;
        layoutParams.bottomMargin = layoutParams.topMargin;
        layout.addView(textView, layoutParams);

    }

    /**
     * Title: a bold single line with 24dp top and side margins and half of that, 12dp, below.
     */
    public void addTitle(Context context, MessageParams messageParams, LinearLayout layout) {
        TextView textView = new TextView(context);
        textView.setTextColor(messageParams.titleColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageParams.titleSize);
        textView.setText(messageParams.title);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setSingleLine();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtils.dp2px(context, 24);
        layoutParams.leftMargin = layoutParams.topMargin;
        layoutParams.rightMargin = layoutParams.topMargin;
        layoutParams.bottomMargin = layoutParams.topMargin / 2;
        layout.addView(textView, layoutParams);
    }

    /**
     * Configuration for MessageDialog. A null title, message, view or button text leaves that part
     * out.
     */
    public static class MessageParams extends Params {
        public int titleColor;
        public int titleSize;
        public float buttonTextSize;
        public String title;
        public String message;
        public int messageColor;
        public float messageSize;

        public String positiveText;
        public Drawable positiveBackground;
        public OnClickListener positiveListener;
        public int positiveTextColor;
        public int negativeTextColor;
        public String negativeText;

        public Drawable negativeBackground;
        public OnClickListener negativeListener;
        public View customView;

        /**
         * Sizes are converted to pixels because the views apply them with COMPLEX_UNIT_PX. Width
         * is DisplayUtils.getDialogWidth with 0.9, and height wraps content. Both buttons use the
         * accent 0x1a9ef1 for text, and a state background built from transparent and 0x1a1a9ef1.
         */
        public static MessageParams createDefault(Context context) {
            MessageParams params = new MessageParams();
            params.width = DisplayUtils.getDialogWidth(context, 0.9f);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.background = new ColorDrawable(Color.WHITE);
            params.cancelable = true;

            params.titleSize = DensityUtils.sp2px(context, 20);
            params.messageSize = DensityUtils.sp2px(context, 16);
            params.buttonTextSize = DensityUtils.sp2px(context, 16);
            params.canceledOnTouchOutside = true;
            params.dimAmount = 0.35f;

            params.messageColor = 0xFF666666;

            params.positiveBackground = StateDrawables.createStateDrawable(Color.TRANSPARENT, 0x1a1a9ef1);
            params.positiveTextColor = 0xFF1a9ef1;

            params.negativeBackground = StateDrawables.createStateDrawable(Color.TRANSPARENT, 0x1a1a9ef1);
            params.negativeTextColor = 0xFF1a9ef1;
            params.titleColor = Color.BLACK;

            return params;
        }

        /**
         * Starts from Object's identity hash, so two separate params objects differ even when
         * their content is equal. It then mixes in message, texts, colors, title and customView
         * with multiplier 31; sizes, listeners and backgrounds are left out. Params does not
         * override toString, so Object.toString prints this hash into the buildKey string, but
         * only as it stands at the first buildKey call, which caches the key.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = super.hashCode();
            result = prime * result + ((message == null) ? 0 : message.hashCode());
            result = prime * result + messageColor;
            result = prime * result + ((positiveText == null) ? 0 : positiveText.hashCode());
            result = prime * result + ((customView == null) ? 0 : customView.hashCode());
            result = prime * result + positiveTextColor;
            result = prime * result + ((negativeText == null) ? 0 : negativeText.hashCode());
            result = prime * result + negativeTextColor;
            result = prime * result + ((title == null) ? 0 : title.hashCode());
            result = prime * result + titleColor;
            return result;
        }

    }

    public static void showMessage(Activity activity, final MessageParams messageParams) {
        // Skipped for a finishing activity, whose window is going away.
        if (!activity.isFinishing()) {
            // A dialog still registered under this activity and params object is shown again as
            // built, so field changes made after its creation do not reach its views.
            BaseDialog baseDialog = dialogs.get(messageParams.buildKey(activity));
            if (baseDialog == null) {
                baseDialog = new MessageDialog(activity, messageParams);
            }
            baseDialog.show();
        }
    }

}
