/*
 * Base for the library's custom dialogs. The constructor builds the content through the subclass's
 * createContentView, sizes and dims the window from a Params object, and registers the dialog in
 * the static dialogs map under Params.buildKey. Static helpers look dialogs up in that map to
 * dismiss them, either by exact key or by owning activity. onDismiss removes the entry, so a
 * dialog stays registered from construction until dismissal. createContentView runs inside the
 * super constructor, before any subclass field initializers.
 */
package com.lb.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.lb.library.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 主要功能:自制Dialog 基类
 */

public abstract class BaseDialog extends Dialog implements DialogInterface.OnDismissListener {

    // Created dialogs, keyed by the owning context's string plus the params' string
    protected static final Map<String, BaseDialog> dialogs = new HashMap<String, BaseDialog>();
    /**
     * Kept so onDismiss removes exactly the entry the constructor added.
     */
    private String key;
    public BaseDialog(Context context, Params params) {
        super(context);
        key = params.buildKey(context);
        Logger.log("CommenBaseDialog", "create:" + key);
        // A second dialog built with the same context and Params replaces this entry in the map,
        // since buildKey returns the same cached string.
        dialogs.put(params.buildKey(context) , this);
        // Must come before setContentView, because the window rejects feature requests once
        // content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(createContentView(context, params));
        LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = params.width;
        layoutParams.height = params.height;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.flags |= LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = params.dimAmount;
        getWindow().setAttributes(layoutParams);

        // A null background becomes transparent so no theme background shows behind the content
        // view.
        getWindow().setBackgroundDrawable(params.background == null ? new ColorDrawable(Color.TRANSPARENT) : params.background);
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.canceledOnTouchOutside);
        setOnDismissListener(this);
    }

    protected abstract View createContentView(Context context, Params params);

    public static class Params {

        public int width;
        public int height;
        public int paddingLeft;
        public int paddingRight;
        public int paddingTop;
        public int paddingBottom;
        public Drawable background;
        public float dimAmount;
        public boolean cancelable;
        public boolean canceledOnTouchOutside;

        protected String cacheKey;

        /**
         * Builds context.toString() followed by this object's toString() and caches it on the
         * first call. Later calls return that string whatever context is passed and whatever
         * fields have changed since.
         */
        public String buildKey(Context context) {
           if(cacheKey == null){
               StringBuilder stringBuilder = new StringBuilder(context.toString());
               stringBuilder.append(toString());
               cacheKey = stringBuilder.toString();
           }

            return cacheKey;
        }
    }

    /**
     * buildKey starts every key with the context's toString, so a prefix match finds the dialogs
     * built for this activity.
     */
    public static void dismissAllForActivity(Activity activity) {
        if (!dialogs.isEmpty()) {
            String key = activity.toString();
            Set<String> keys = dialogs.keySet();
            for (String thisKey : keys) {
                if (thisKey.startsWith(key)) {
                    BaseDialog dialog = dialogs.get(thisKey);
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }
            }
        }
    }

    public static void dismissWithParams(Activity activity, Params params) {
        Logger.log("CommenBaseDialog", "dismissDialogWithParams:" + params.buildKey(activity));
        dismissByKey(params.buildKey(activity));

    }

    public static void dismissByKey(String key) {
        if (!dialogs.isEmpty()) {
            BaseDialog baseDialog = dialogs.get(key);
            if (baseDialog != null) {
                baseDialog.dismiss();
            }
        }
    }

    /**
     * Removes the registry entry so the next show call builds a fresh dialog instead of reusing
     * this one.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
       Logger.log("CommenBaseDialog", "onDismiss:" + key);
        dialogs.remove(key);
    }
}
