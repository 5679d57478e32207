/*
 * Offers select and delete actions for one skin in a bottom dialog. newInstance passes only the
 * skin's type and url through the arguments, and onCreateView copies them into the skin field. A
 * click closes the dialog, then applies or deletes that skin and refreshes the app through
 * MyApplication.
 */
package com.prisario.music.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.activity.base.BaseDialogFragment;
import com.prisario.music.activity.base.MyApplication;
import com.prisario.music.model.skin.SkinInfo;
import com.prisario.music.model.skin.SkinManager;

import media.soufplayer.musicplayer.R;

public class SkinMenuDialog extends BaseDialogFragment implements View.OnClickListener {
    private SkinInfo skin = new SkinInfo();

    public static SkinMenuDialog newInstance(SkinInfo skin) {
        SkinMenuDialog dialog = new SkinMenuDialog();
        Bundle b = new Bundle();
        // Only type and url travel; any other SkinInfo field stays at its default inside the
        // dialog.
        b.putInt("type", skin.type);
        b.putString("url", skin.url);
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    protected boolean isBottomPopup() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // A missing type falls back to 10, which is not 0, so the delete row stays visible.
            skin.type = getArguments().getInt("type", 10);
            skin.url = getArguments().getString("url");
        }
        View view = inflater.inflate(R.layout.dialog_skin_menu, null);
        view.findViewById(R.id.skin_select).setOnClickListener(this);
        // Type 0 skins get no delete row and no divider, which leaves select as the only action.
        if (skin.type == 0) {
            view.findViewById(R.id.skin_delete).setVisibility(View.GONE);
            view.findViewById(R.id.skin_divider).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.skin_delete).setOnClickListener(this);
        }
        setDialogHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.skin_select) {
            // The skin is applied, the skin mode is set to 1, and then every screen is refreshed.
            // Deleting refreshes as well.
            SkinManager.applySkin(activity, skin);
            SkinManager.setSkinMode(activity, 1);
            MyApplication.instance.refreshAll();
        } else if (v.getId() == R.id.skin_delete) {
            SkinManager.deleteSkin(activity, skin);
            MyApplication.instance.refreshAll();
        }
    }
}
