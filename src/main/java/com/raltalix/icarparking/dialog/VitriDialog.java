package com.raltalix.icarparking.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.raltalix.icarparking.R;
import com.raltalix.icarparking.service.MainService;
import com.raltalix.icarparking.utils.PreferenceUtil;

/**
 * Picks the overlay's position, "vitri": one of the screen's four corners (0 top left, 1 top
 * right, 2 bottom left, 3 bottom right). The choice is stored and the running overlay moves there.
 */
public class VitriDialog extends Dialog implements View.OnClickListener {

    public VitriDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vitri);

        findViewById(R.id.btnTrenTrai).setOnClickListener(this);
        findViewById(R.id.btnTrenPhai).setOnClickListener(this);
        findViewById(R.id.btnDuoiTrai).setOnClickListener(this);
        findViewById(R.id.btnDuoiPhai).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button's tag is its vitri.
        int vitri = Integer.parseInt((String) v.getTag());
        PreferenceUtil.setPreference(getContext(), "vitri", vitri);

        if (MainService.isAttach) {
            MainService.setViTri(getContext(), vitri, MainService.params.width, MainService.params.height);
            MainService.params.x = MainService.vitriX;
            MainService.params.y = MainService.vitriY;
            MainService.windowManager.updateViewLayout(MainService.floatyView, MainService.params);
        }
        dismiss();
    }
}
