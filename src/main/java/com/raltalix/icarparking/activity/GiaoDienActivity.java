/*
 * Runs the settings screen for a floating car overlay that MainService holds. The user can pick
 * the car picture, one of three sizes, a sound toggle and a 180-degree flip. Each choice is
 * written to preferences and pushed straight into MainService's static overlay fields. onCreate
 * finds the views and sets fonts, then initData reads stored values, wires listeners, fills the
 * car list once overlay and storage permissions allow, and binds MainService. onActivityResult and
 * onRequestPermissionsResult pick up the same setup after the system permission screens return.
 */
package com.raltalix.icarparking.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.raltalix.icarparking.R;
import com.raltalix.icarparking.dialog.VitriDialog;
import com.raltalix.icarparking.service.MainService;
import com.raltalix.icarparking.utils.PreferenceUtil;
import com.raltalix.icarparking.utils.SmartUtils;

public class GiaoDienActivity extends Activity {

    /**
     * Request code passed to startActivityForResult for the overlay settings screen and matched
     * again in onActivityResult.
     */
    public static int OVERLAY_PERMISSION_CODE = 2525;
    /**
     * Set true on every resume and false on destroy; public and static, so it can be read without
     * a reference to this activity.
     */
    public static boolean isResumeFirst;
    /**
     * Instance that last ran onCreate; onDestroy clears it only while it still points at that
     * instance, so a newer activity's reference survives an older one's destroy.
     */
    public static GiaoDienActivity me;
    /**
     * Sound toggle held statically; onDestroy clears it together with me.
     */
    public static ToggleButton toggleButton;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private LinearLayout horizontalbar;
    private TextView tvMauXe, tvAmThanh, tvKichThuoc, tvNho, tvVua, tvLon, tvInfo1, tvInfo3, tvInfo4, tvInfo5, tvInfo6;
    private ImageView ivLogo, ivCar, ivDaoMat;
    /**
     * Index of the chosen car asset, or 9999 for the custom picture.
     */
    private int posImage;
    private Typeface font1, font2;
    /**
     * Overlay scale factor, set here to 1, 1.2 or 1.4; it multiplies MainService's base width and
     * height.
     */
    private float kichthuoc;
    /**
     * isFirst records whether first-run defaults were stored; isLanDau stays true until initData
     * ends, so the radio check made there does not resize the overlay or rewrite the preference.
     */
    private boolean isFirst, isLanDau = true;
    private RadioGroup groupCategory;
    private RadioButton rbNho, rbVua, rbLon;
    /**
     * Time in milliseconds of the last accepted sound toggle, used for a three-second cooldown.
     */
    private long bienthoigian = 0;
    private boolean isboundService = false;
    int i = 0;

    /**
     * Maps each size button to a factor, stores it under "kichthuoc" and resizes the overlay; for
     * example tapping rbLon stores 1.4 and calls changeKichThuoc(1.4).
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeCategory = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rbNho:
                    // Skipped while initData restores the stored choice, so only later taps
                    // resize.
                    if (!isLanDau) {
                        kichthuoc = 1F;
                        PreferenceUtil.setPreferenceFloat(getApplicationContext(), "kichthuoc", kichthuoc);
                        changeKichThuoc(kichthuoc);
                    }
                    break;
                case R.id.rbVua:
                    if (!isLanDau) {
                        kichthuoc = 1.2F;
                        PreferenceUtil.setPreferenceFloat(getApplicationContext(), "kichthuoc", kichthuoc);
                        changeKichThuoc(kichthuoc);
                    }
                    break;
                case R.id.rbLon:
                    if (!isLanDau) {
                        kichthuoc = 1.4F;
                        PreferenceUtil.setPreferenceFloat(getApplicationContext(), "kichthuoc", kichthuoc);
                        changeKichThuoc(kichthuoc);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giaodien);

        me = this;

        // Views must be found before initData reads and sets them.
        initUI();

        initData();
    }

    private void initUI() {

        ivLogo = findViewById(R.id.ivLogo);
        ivCar = findViewById(R.id.ivCar);
        ivDaoMat = findViewById(R.id.ivDaoMat);
        horizontalbar = findViewById(R.id.horizontalbar);

        rbNho = findViewById(R.id.rbNho);
        rbVua = findViewById(R.id.rbVua);
        rbLon = findViewById(R.id.rbLon);

        groupCategory = findViewById(R.id.radio_group);
        groupCategory.setOnCheckedChangeListener(onCheckedChangeCategory);

        tvMauXe = findViewById(R.id.tvMauXe);
        tvAmThanh = findViewById(R.id.tvAmThanh);
        tvKichThuoc = findViewById(R.id.tvKichThuoc);
        tvNho = findViewById(R.id.tvNho);
        tvVua = findViewById(R.id.tvVua);
        tvLon = findViewById(R.id.tvLon);

        tvInfo1 = findViewById(R.id.tvInfo1);
        tvInfo3 = findViewById(R.id.tvInfo3);
        tvInfo4 = findViewById(R.id.tvInfo4);
        tvInfo5 = findViewById(R.id.tvInfo5);
        tvInfo6 = findViewById(R.id.tvInfo6);

        toggleButton = findViewById(R.id.toggleButton1);

        setupFont();

    }

    private void initData() {
        // Unset preferences fall back to car 0, not yet initialised, and scale 0.
        posImage = PreferenceUtil.getPreference(this, "posimage", 0);
        isFirst = PreferenceUtil.getPreferenceBoolean(this, "isFirst", false);
        kichthuoc = PreferenceUtil.getPreferenceFloat(this, "kichthuoc", 0);

        // 9999 is the custom picture on external storage, as the car list stores it.
        if (posImage == 9999) {
            SmartUtils.loadPicassoFromFileResize(ivCar, MainService.kichthuocX, MainService.kichthuocY);
        } else {
            SmartUtils.loadPicassoFromAssets(ivCar, "car_" + posImage + ".png");
        }

        // The toggle mirrors the device's sound state only while a serial device is connected;
        // amThanh 0 shows as checked.
        if (MainService.m_serialDevice != null) {
            if (MainService.amThanh == 0) {
                toggleButton.setChecked(true);
            } else {
                toggleButton.setChecked(false);
            }
        }

        // On first run, store the middle size 1.2 and position 0, then mark setup done so this
        // runs once.
        if (!isFirst) {
            kichthuoc = 1.2F;
            PreferenceUtil.setPreferenceFloat(getApplicationContext(), "kichthuoc", kichthuoc);
            PreferenceUtil.setPreference(getApplicationContext(), "vitri", 0);
            PreferenceUtil.setPreferenceBoolean(getApplicationContext(), "isFirst", true);
        }

        // Exact float comparison holds because this file stores only the literals 1, 1.2 and 1.4;
        // any other value, such as a leftover 0, selects the large button without storing it.
        if (kichthuoc == 1F) {
            rbNho.setChecked(true);
        } else if (kichthuoc == 1.2F) {
            rbVua.setChecked(true);
        } else {
            rbLon.setChecked(true);
        }

        // Tapping the preview opens VitriDialog centred and untitled; a touch outside dismisses
        // it.
        ivCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VitriDialog vitriDialog = new VitriDialog(GiaoDienActivity.this);
                vitriDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                vitriDialog.setCanceledOnTouchOutside(true);
                vitriDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                vitriDialog.show();
            }
        });

        // While MainService.isCheck is false the toggle changes freely and nothing is sent or
        // timed.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (MainService.isCheck) {
                    // A change counts only if more than 3000 ms passed since the last accepted
                    // one; toggling at t=10000 after one accepted at t=8000 gives 2000, so the
                    // change is reverted with a toast.
                    if (System.currentTimeMillis() - bienthoigian > 3 * 1000) {
                        if (MainService.m_serialDevice != null) {
                            if (isChecked) {
                                // Sends a semicolon-separated line ending in a newline; only the
                                // first field differs between checked (0) and unchecked (1).
                                String transmitCode = "0" + ";" + "800" + ";" + "200" + ";" + "15" + ";" + "200" + "\n";
                                MainService.m_serialDevice.write(transmitCode.getBytes());
                            } else {
                                String transmitCode = "1" + ";" + "800" + ";" + "200" + ";" + "15" + ";" + "200" + "\n";
                                MainService.m_serialDevice.write(transmitCode.getBytes());
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.cambien_toast), Toast.LENGTH_SHORT).show();
                        }
                        // The cooldown restarts even when no device was connected and only a toast
                        // was shown.
                        bienthoigian = System.currentTimeMillis();
                    } else {
                        toggleButton.setChecked(!isChecked);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.hethong_toast), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        ivLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long press shows or hides the overlay; returning false leaves it unconsumed, so
                // the click listener below can also fire when the finger lifts.
                if (MainService.floatyView.getVisibility() == View.VISIBLE) {
                    MainService.floatyView.setVisibility(View.GONE);
                } else {
                    MainService.floatyView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes a fixed nine-byte frame to the serial device, or shows the sensor toast
                // when none is connected.
                if(MainService.m_serialDevice!=null){
                    MainService.m_serialDevice.write(new byte[]{(byte) 0xAA,(byte)0x01,(byte)0x04,(byte)0x00,(byte)0xff,(byte)0x03,(byte)0xfb,(byte)0x02,(byte)0x55});
                }else {
                    Toast.makeText(GiaoDienActivity.this, getResources().getString(R.string.cambien_toast), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ivDaoMat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(GiaoDienActivity.this)
                        .setTitle(getResources().getString(R.string.dialog_daomat_title))
                        .setMessage(getResources().getString(R.string.dialog_daomat_content))
                        .setPositiveButton(getResources().getString(R.string.dialog_daomat_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Flips the flag, stores it under "isDaoMat", then rotates the
                                // overlay image to 180 or 0 degrees when that view exists.
                                if (MainService.isDaoMat) {
                                    MainService.isDaoMat = false;
                                    PreferenceUtil.setPreferenceBoolean(getApplicationContext(), "isDaoMat", false);
                                } else {
                                    MainService.isDaoMat = true;
                                    PreferenceUtil.setPreferenceBoolean(getApplicationContext(), "isDaoMat", true);
                                }
                                if (MainService.ivCar != null) MainService.ivCar.setRotation(MainService.isDaoMat ? 180 : 0);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_daomat_success), Toast.LENGTH_SHORT).show();

                            }

                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_daomat_no), null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        // The car list is built only with overlay permission; on Marshmallow and later it also
        // needs storage write permission, which is requested otherwise, and
        // onRequestPermissionsResult then builds the list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(GiaoDienActivity.this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                } else {
                    addCarToList();
                }
            } else {
                addCarToList();
            }
        }

        // Called whatever the permission state; without overlay permission it opens the settings
        // screen instead of binding, and onActivityResult carries on from there.
        launchMainService(kichthuoc, 0);

        // From here on, size button taps take effect.
        isLanDau = false;
    }

    /**
     * Resizes the overlay to the base size times k, keeps its stored x and y position, and scales
     * the content by the same factor; a base of 200 by 100 with k 1.4 gives a 280 by 140 window.
     * The window type is APPLICATION_OVERLAY from Android O and SYSTEM_OVERLAY before it.
     */
    private void changeKichThuoc(float k) {
        MainService.floatyView.setVisibility(View.VISIBLE);

        // The int casts below truncate, so 201 times 1.2 = 241.2 gives 241 pixels.
        float kichthuocMoiX = MainService.kichthuocX * k;
        float kichthuocMoiY = MainService.kichthuocY * k;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MainService.params = new WindowManager.LayoutParams(
                    (int) kichthuocMoiX,
                    (int) kichthuocMoiY,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            MainService.params.gravity = Gravity.TOP | Gravity.LEFT;
            MainService.params.x = MainService.vitriX;
            MainService.params.y = MainService.vitriY;

            MainService.root_container.setScaleX(k);
            MainService.root_container.setScaleY(k);

            // updateViewLayout throws unless floatyView is already attached to this window
            // manager.
            MainService.windowManager.updateViewLayout(MainService.floatyView, MainService.params);
        } else {
            MainService.params = new WindowManager.LayoutParams(
                    (int) kichthuocMoiX,
                    (int) kichthuocMoiY,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            MainService.params.gravity = Gravity.TOP | Gravity.LEFT;
            MainService.params.x = MainService.vitriX;
            MainService.params.y = MainService.vitriY;

            MainService.root_container.setScaleX(k);
            MainService.root_container.setScaleY(k);

            MainService.windowManager.updateViewLayout(MainService.floatyView, MainService.params);
        }
    }

    /**
     * Fills the horizontal bar with an optional custom picture first, then assets car_0.png to
     * car_14.png. Thumbnails use the dimen sizes. A tap stores the choice in "posimage" and
     * reloads both the preview and the overlay at the overlay's base size, kichthuocX by kichthuocY.
     */
    private void addCarToList() {
        int width_ImageView = (int) getResources().getDimension(R.dimen.giaodien_car_list_width);
        int height_ImageView = (int) getResources().getDimension(R.dimen.giaodien_car_list_height);

        // The custom picture goes first, and only when SmartUtils.isCheckFile reports it.
        if (SmartUtils.isCheckFile()) {
            ImageView view = new ImageView(this);

            setWidthHeightImageView(view);

            SmartUtils.loadPicassoFromFileResize(view, width_ImageView, height_ImageView);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceUtil.setPreference(getApplicationContext(), "posimage", 9999);
                    MainService.floatyView.setVisibility(View.VISIBLE);
                    // The preview here and the overlay are loaded at the overlay's base size, not
                    // the thumbnail size.
                    SmartUtils.loadPicassoFromFileResize(GiaoDienActivity.this.ivCar, MainService.kichthuocX, MainService.kichthuocY);
                    SmartUtils.loadPicassoFromFileResize(MainService.ivCar, MainService.kichthuocX, MainService.kichthuocY);
                }
            });

            horizontalbar.addView(view);
        }

        for (int i = 0; i < 15; i++) {
            ImageView view = new ImageView(this);

            setWidthHeightImageView(view);

            SmartUtils.loadPicassoFromAssetsResize(view, "car_" + i + ".png", width_ImageView, height_ImageView);

            // Copied into a final local because the anonymous listener can capture only
            // effectively final variables, and each thumbnail needs its own index.
            final int final_i = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceUtil.setPreference(getApplicationContext(), "posimage", final_i);
                    MainService.floatyView.setVisibility(View.VISIBLE);
                    SmartUtils.loadPicassoFromAssetsResize(MainService.ivCar, "car_" + final_i + ".png", MainService.kichthuocX, MainService.kichthuocY);
                    SmartUtils.loadPicassoFromAssetsResize(GiaoDienActivity.this.ivCar, "car_" + final_i + ".png", MainService.kichthuocX, MainService.kichthuocY);
                }
            });

            horizontalbar.addView(view);
        }
    }

    /**
     * Gives a thumbnail the dimen size plus a right margin; FIT_XY stretches the picture to fill
     * the box without keeping its aspect ratio.
     */
    private void setWidthHeightImageView(ImageView view) {
        int width_ImageView = (int) getResources().getDimension(R.dimen.giaodien_car_list_width);
        int height_ImageView = (int) getResources().getDimension(R.dimen.giaodien_car_list_height);

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(width_ImageView, height_ImageView);
        lparams.rightMargin = (int) getResources().getDimension(R.dimen.giaodien_right_margin);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(lparams);
    }

    /**
     * k and v go to the service as "kichthuoc" and "vitri" extras; both callers here pass 0 for v.
     */
    private void launchMainService(float k, int v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(settingsIntent, OVERLAY_PERMISSION_CODE);
        } else {
            // Binding is skipped when MainService already runs, and then isboundService stays
            // false so onDestroy does not unbind.
            if (!isMyServiceRunning(MainService.class)) {
                Bundle args = new Bundle();
                args.putFloat("kichthuoc", k);
                args.putInt("vitri", v);

                Intent intentService = new Intent(GiaoDienActivity.this, MainService.class);
                intentService.putExtras(args);
                // BIND_AUTO_CREATE creates the service if needed, and the extras travel in the
                // intent that reaches its onBind.
                GiaoDienActivity.this.bindService(intentService, serviceConnection, Context.BIND_AUTO_CREATE);
                // The connection is registered even when bindService returns false, so it is
                // released at destroy either way.
                isboundService = true;
            }
        }
    }

    /**
     * Matches by class name among running services; from Android O getRunningServices lists only
     * the caller's own services, which still covers MainService in this app.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads two asset fonts, font1 for the headings and font2 for the rest; createFromAsset throws
     * if a file is missing.
     */
    private void setupFont() {
        font1 = Typeface.createFromAsset(getAssets(), "fonts/UTM AvoBold.ttf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/Quicksand-Medium.ttf");

        tvMauXe.setTypeface(font1);

        tvInfo1.setTypeface(font1);

        tvAmThanh.setTypeface(font2);
        tvKichThuoc.setTypeface(font2);

        tvNho.setTypeface(font2);
        tvVua.setTypeface(font2);
        tvLon.setTypeface(font2);

        tvInfo3.setTypeface(font2);
        tvInfo4.setTypeface(font2);
        tvInfo5.setTypeface(font2);
        tvInfo6.setTypeface(font2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // resultCode is not used; only a fresh canDrawOverlays check tells whether the user
        // granted the permission.
        if (requestCode == OVERLAY_PERMISSION_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.quyen_title), Toast.LENGTH_SHORT).show();
            } else {
                // Same order as initData: bind the service, then build the car list after the
                // storage check.
                launchMainService(kichthuoc, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                    } else {
                        addCarToList();
                    }
                } else {
                    addCarToList();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:

                // An empty result, as when the request is interrupted, counts as denial. Denial
                // asks again at once, unless the user chose not to be asked again: then the system
                // would deny the new request at once too, and the car list stays empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addCarToList();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        isResumeFirst = true;

        // When MainService has asked for it and its view is attached, the flag is consumed once
        // and the whole task is sent to the background.
        if (MainService.isMoveTaskToBack) {
            if (MainService.isAttach) {
                MainService.isMoveTaskToBack = false;

                moveTaskToBack(true);
            }
        }
    }

    /**
     * Both callbacks are empty: binding here only keeps the service running, and no reference to
     * it is kept.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isResumeFirst = false;
        if (isboundService) {
            unbindService(serviceConnection);
        }
        if (me == this) {
            me = null;
            toggleButton = null;
        }
    }
}
