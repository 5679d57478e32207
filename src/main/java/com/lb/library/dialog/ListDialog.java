/*
 * Builds a list dialog on top of BaseDialog. createContentView stacks an optional bold title, a
 * ListView and a right-aligned button row in a vertical layout, and each part appears only when
 * its ListParams fields are set. Rows come from the caller's adapter or, if there is none, from
 * ItemAdapter over the items strings, which colors the selected index and tints rows by state.
 * ListParams.createDefault fills in sizes and colors. showList re-shows a dialog still registered
 * under the same activity-and-params key, or builds a new one and shows it.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.DisplayUtils;
import com.lb.library.StateDrawables;
import com.lb.library.TextViewUtil;

import java.util.List;

/**
 * 主要功能: dialog 列表
 */

public class ListDialog extends BaseDialog {

    /**
     * Default adapter: one single-line TextView per string in params.items, with the row at
     * params.selectedIndex colored differently.
     */
    class ItemAdapter extends BaseAdapter {
        ListParams params;
        final int itemPadding = DensityUtils.dp2px(ListDialog.this.getContext(), 24);
        /**
         * Tint for the row state background: the first non-zero of selectedColor,
         * negativeTextColor, positiveTextColor and titleColor, or black if all are zero, at alpha
         * 26 of 255.
         */
        final int highlightColor;

        public ItemAdapter(ListParams params) {
            super();
            this.params = params;
            int acc = Color.BLACK;
            if (params.selectedColor != 0) {
                acc = params.selectedColor;
            } else if (params.negativeTextColor != 0) {
                acc = params.negativeTextColor;
            } else if (params.positiveTextColor != 0) {
                acc = params.positiveTextColor;
            } else if (params.titleColor != 0) {
                acc = params.titleColor;
            }
            // With createDefault's selectedColor 0xFF1a9ef1 this gives 0x1a1a9ef1, the same value
            // used in the default button backgrounds. A color of 0 counts as unset and is skipped.
            highlightColor = Color.argb(26, Color.red(acc), Color.green(acc), Color.blue(acc));
        }


        /**
         * List.get throws for a position outside items; getCount keeps ListView within range.
         */
        public String getItemText(int position) {
            return params.items.get(position);
        }

        @Override
        public int getCount() {
            // Null items yields an empty list rather than a failure.
            return params.items != null ? params.items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are the TextViews built below, so the cast holds for this adapter's
            // own views.
            TextView tv = (TextView) convertView;
            // Styling is applied once per new row; only the color and text below depend on
            // position.
            if (tv == null) {
                tv = new TextView(ListDialog.this.getContext());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.itemTextSize);
                tv.setSingleLine();

                Drawable drawable = StateDrawables.createStateDrawable(Color.TRANSPARENT, highlightColor);

                TextViewUtil.setBackground(tv, drawable);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setMinHeight(DensityUtils.dp2px(ListDialog.this.getContext(), 48));
                tv.setPadding(itemPadding, 0, itemPadding, 0);
            }

            if (params.selectedIndex == position) {
                // The color is set on every bind because a recycled row may last have shown the
                // selected item. A selectedColor of 0 falls back to textColor.
                tv.setTextColor(params.selectedColor != 0 ? params.selectedColor : params.textColor);
            } else {
                tv.setTextColor(params.textColor);
            }
            tv.setText(getItemText(position));
            return tv;
        }

    }

    /**
     * Configuration for ListDialog. Null title, items and button texts leave those parts out, and
     * several colors treat 0 as unset.
     */
    public static class ListParams extends Params {
        public List<String> items;
        public OnClickListener positiveListener;
        public OnClickListener negativeListener;
        public int titleColor;
        public int titleSize;
        public float buttonTextSize;
        public String title;

        public int dividerColor;
        public BaseAdapter adapter;
        public AdapterView.OnItemClickListener itemClickListener;
        public int textColor;
        public int itemTextSize;
        /**
         * -1 marks no row as selected, since positions start at 0.
         */
        public int selectedIndex = -1;
        public int selectedColor;

        public String positiveText;
        public Drawable positiveBackground;
        public int positiveTextColor;
        public int negativeTextColor;

        public String negativeText;
        public Drawable negativeBackground;

        /**
         * Sizes are converted to pixels here because the views apply them with COMPLEX_UNIT_PX.
         * Width is DisplayUtils.getDialogWidth with 0.9, and height wraps content. The accent
         * 0x1a9ef1 is used opaque for selected and button text, and at alpha 0x1a in the button
         * state backgrounds.
         */
        public static ListParams createDefault(Context context, List<String> items) {
            ListParams params = new ListParams();
            params.width = DisplayUtils.getDialogWidth(context, 0.9f);
            params.items = items;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.titleSize = DensityUtils.sp2px(context, 20);
            params.itemTextSize = DensityUtils.sp2px(context, 16);
            params.buttonTextSize = DensityUtils.sp2px(context, 16);
            params.background = new ColorDrawable(Color.WHITE);

            // Color.TRANSPARENT is 0, so by default addList shows no divider.
            params.dividerColor = Color.TRANSPARENT;
            params.textColor = 0xFF666666;
            params.selectedColor = 0xFF1a9ef1;

            params.cancelable = true;
            params.canceledOnTouchOutside = true;
            params.dimAmount = 0.35f;

            params.positiveBackground = StateDrawables.createStateDrawable(Color.TRANSPARENT, 0x1a1a9ef1);
            params.positiveTextColor = 0xFF1a9ef1;

            params.negativeBackground = StateDrawables.createStateDrawable(Color.TRANSPARENT, 0x1a1a9ef1);
            params.negativeTextColor = 0xFF1a9ef1;
            params.titleColor = Color.BLACK;
            return params;
        }
    }

    public ListDialog(Context context, ListParams params) {
        super(context, params);
    }

    @Override
    protected View createContentView(Context context, Params params) {
        // The cast holds only because the constructor accepts ListParams.
        ListParams listParams = (ListParams) params;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The outer padding comes straight from Params; createDefault leaves it at 0.
        layout.setPadding(listParams.paddingLeft, listParams.paddingTop, listParams.paddingRight,
                listParams.paddingBottom);
        if (listParams.title != null) {
            addTitle(context, listParams, layout);
        }
        // A caller-supplied adapter is enough to show the list, even when items is null.
        if (listParams.items != null || listParams.adapter != null) {
            addList(context, listParams, layout);
        }
        if (listParams.positiveText != null || listParams.negativeText != null) {
            addButtons(context, listParams, layout);
        }
        return layout;
    }

    private void addList(Context context, final ListParams listParams, LinearLayout layout) {
        ListView listView = new ListView(context);
        // A value of 0 removes the divider entirely; any other color draws a 1px line.
        if (listParams.dividerColor == 0) {
            listView.setDivider(null);
            listView.setDividerHeight(0);
        } else {
            listView.setDivider(new ColorDrawable(listParams.dividerColor));
            listView.setDividerHeight(1);
        }
        // Rows carry their own state background, so the list's own selector is made invisible.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setCacheColorHint(Color.TRANSPARENT);
        // May be null, which leaves rows without click handling.
        listView.setOnItemClickListener(listParams.itemClickListener);
        if (listParams.adapter == null) {
            // The adapter is stored back into params, so later dialogs built from the same
            // ListParams reuse it rather than creating another.
            listParams.adapter = new ItemAdapter(listParams);
        }
        listView.setAdapter(listParams.adapter);
        // Measure one row to estimate the list height; an empty list has no row to measure
        int itemHeight = 0;
        if (listParams.adapter.getCount() > 0) {
            // Builds row 0 with no parent and measures it unconstrained (0 is
            // MeasureSpec.UNSPECIFIED) to get its natural height. Every row is assumed to share
            // that height.
            View view = listParams.adapter.getView(0, null, null);
            view.measure(0, 0);
            itemHeight = view.getMeasuredHeight();
        }

        // max counts at least one row, but with a count of 0 itemHeight is also 0, so the estimate
        // stays 0.
        int listHeight = Math.max(1, listParams.adapter.getCount()) * itemHeight;
        // The cap is two thirds of the screen height in portrait and half in landscape. For
        // example, a 1920px portrait screen gives 1920*2/3 = 1280.
        int maxHeight = DisplayUtils.getScreenHeight(getContext()) * 2 / (DisplayUtils.isLandscape(getContext()) ? 4 : 3);

        // Short lists wrap their content; longer ones get the fixed cap and scroll. With 144px
        // rows and a 1280px cap, 8 rows (1152px) wrap, while 9 rows (1296px) are capped.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                 listHeight < maxHeight ?  ViewGroup.LayoutParams.WRAP_CONTENT : maxHeight
        );
        // Without a button row, an 8dp gap keeps the last row off the dialog's bottom edge.
        if(listParams.negativeText == null && listParams.positiveText == null){
            layoutParams.bottomMargin = DensityUtils.dp2px(context, 8);
        }
        layout.addView(listView, layoutParams);
    }

    private void addButtons(Context context, final ListParams params, LinearLayout layout) {

        // Button row: 56dp tall with 12dp side padding, and its children pushed to the right.
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        int buttonLayoutPadding = DensityUtils.dp2px(context, 12);
        buttonLayout.setPadding(buttonLayoutPadding, 0, buttonLayoutPadding, 0);
        buttonLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        int buttonLayoutHeight = DensityUtils.dp2px(getContext(), 56);
        int buttonPadding = DensityUtils.dp2px(getContext(), 12);
        int buttonMargin = DensityUtils.dp2px(getContext(), 14);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonLayoutHeight);
        // The row is attached before its buttons. The positive button is added first, so it sits
        // to the left of the negative one.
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
                    // With a listener set, the dialog stays open unless the listener dismisses it;
                    // without one, the click only dismisses.
                    if (params.positiveListener != null) {
                        params.positiveListener.onClick(ListDialog.this, DialogInterface.BUTTON_POSITIVE);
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
                    if (params.negativeListener != null) {
                        // Same rule as the positive button: a listener receives BUTTON_NEGATIVE
                        // and decides, otherwise the dialog closes.
                        params.negativeListener.onClick(ListDialog.this, DialogInterface.BUTTON_NEGATIVE);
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

    /**
     * Title: a bold single line with 24dp top and side margins and half of that below.
     */
    public void addTitle(Context context, ListParams listParams, LinearLayout layout) {
        TextView textView = new TextView(context);
        textView.setTextColor(listParams.titleColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, listParams.titleSize);
        textView.setText(listParams.title);
        textView.setSingleLine();
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtils.dp2px(context, 24);
        layoutParams.leftMargin = layoutParams.topMargin;
        layoutParams.rightMargin = layoutParams.topMargin;
        layoutParams.bottomMargin = layoutParams.topMargin / 2;

        layout.addView(textView, layoutParams);
    }

    public static void showList(Activity activity, final ListParams listParams) {
        // Nothing is shown for a finishing activity, whose window is going away.
        if (!activity.isFinishing()) {
            // The key combines the activity and this params object. If its dialog is still
            // registered, it is shown again with the views built from the params at creation, so
            // later field changes are not applied.
            BaseDialog baseDialog = dialogs.get(listParams.buildKey(activity));
            if (baseDialog == null) {
                baseDialog = new ListDialog(activity, listParams);
            }
            baseDialog.show();
        }
    }
}
