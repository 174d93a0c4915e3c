/*
 * Shows the signed-in user's profile from UserInfoStore and lets the user edit parts of it, change
 * the avatar or log out. refreshUserInfo fills the views and chooses a layout from the user type;
 * the edit rows open other screens under one request code, and their results trigger a reload.
 * Changing the avatar runs camera or gallery, then a square crop, then a compressed upload; the
 * server's answer arrives as an AvatarUrlResult event that updates the store and the image.
 * Leaving through the title-bar button or the back key returns the current photo URL and, if
 * changed, the name to the caller.
 */
package com.jalverix.guishui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalverix.guishui.R;
import com.jalverix.guishui.activity.base.BaseEventActivity;
import com.jalverix.guishui.im.IMConnectionHelper;
import com.jalverix.guishui.mine.UserCenterClient;
import com.jalverix.guishui.mine.UserInfoStore;
import com.jalverix.guishui.mine.activity.AlphActivity;
import com.jalverix.guishui.mine.event.AvatarUrlResult;
import com.jalverix.guishui.mine.struct.TUserInfo;
import com.jalverix.guishui.util.AppUtils;
import com.jalverix.guishui.util.ImageUtil;
import com.jalverix.guishui.util.log.Logger;
import com.jalverix.guishui.view.CircleImageView;
import com.jalverix.guishui.view.CustomDialog;
import com.jalverix.guishui.view.PhotoPopupWindow;
import com.jalverix.guishui.view.ResultCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoAct extends BaseEventActivity {

    private static Logger log = Logger.getLogger(UserInfoAct.class);

    
    @Bind(R.id.civ_head_pic)
    CircleImageView userHeadPic; // 头像
    @Bind(R.id.tv_name)
    TextView tvName;// 真实姓名
    @Bind(R.id.tv_full_name)
    TextView tvUsername;// 用户名
    @Bind(R.id.tv_job_depart)
    TextView tvJob;// 职务
    @Bind(R.id.tv_full_depart)
    TextView tvDepart;// 部门
    @Bind(R.id.iv_go_next_name)
    ImageView ivGoNextName;
    @Bind(R.id.tv_sex)
    TextView tvSex;
    @Bind(R.id.tv_full_sex)
    TextView tvFullSex;
    @Bind(R.id.tv_phone)
    TextView tvPhone;
    @Bind(R.id.tv_full_phone)
    TextView tvFullPhone;
    @Bind(R.id.iv_go_next_sex)
    ImageView ivGoNextSex;
    @Bind(R.id.ll_name_sex)
    LinearLayout llNameSex;
    @Bind(R.id.ll_depart_job)
    LinearLayout llDepartJob;

    /**
     * Set to this activity in onCreate and used as the Context for the store, dialogs, toasts and
     * intents.
     */
    Context context;
    private TUserInfo userInfo;
    /**
     * Copied from the stored user info on each refresh; 2 selects the company layout, 0 hides the
     * name and department rows, and only 1 lets the name, job and sex rows open edit screens.
     */
    private int userType;
    private PhotoPopupWindow photoDialog;
    private boolean nameModified = false;  // 姓名是否修改

    /**
     * Returned to the caller on exit; nothing here changes it. Inside onActivityResult the
     * parameter of the same name hides this field.
     */
    int resultCode = RESULT_OK;
    /**
     * Starts empty, then takes the stored photo on each refresh and the new URL after a successful
     * upload; a non-empty value is sent back under the "Back" extra.
     */
    private String photoUrl = "";

    /**
     * Target of the crop step and source of the upload. The path is fixed when the activity is
     * created, from the current time in milliseconds plus a suffix.
     */
    private File cropFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + "1.png");
    /**
     * Where the camera app writes the full photo, which is then handed to the crop step; its own
     * timestamp and suffix keep it apart from cropFile.
     */
    private File cameraFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + "2.png");

    /**
     * Shared by the phone, name, job and sex edit screens, so onActivityResult reloads the profile
     * for any of them without telling them apart; it must differ from 1, 2 and 16, which the photo
     * flow uses.
     */
    private int modifyRequestCode = 0x0067;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_user_info);
        // Binding has to follow setContentView, because the generated binder looks up every view
        // in the inflated layout and fails if one is missing.
        ButterKnife.bind(this);
        context = this;
        setTitle(R.string.title_user_info);

        // Same exit path as the back key in onKeyDown: an empty photoUrl adds no "Back" extra, and
        // the trimmed name is added only once an edit screen has reported a name change.
        getTitleBar().setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if(!photoUrl.isEmpty()) {
                    intent.putExtra("Back", photoUrl);
                }
                if(nameModified) {
                    intent.putExtra("name", tvUsername.getText().toString().trim());
                }
                setResult(resultCode, intent);
                UserInfoAct.this.finish();
            }
        });

        refreshUserInfo();
    }

    /**
     * Set by the permission callbacks; when false, showPhotoDialog switches the popup to layout
     * type 1.
     */
    private boolean cameraGranted = false;

    /**
     * Asks checkPermissions for CAMERA with one matching note, and both outcomes end in
     * showPhotoDialog: onCancel records the permission as granted, onSelected with the refused
     * list records it as not granted.
     */
    private void requestCameraPermission()
    {
        List<String> names = new ArrayList<>();
        List<String> notes = new ArrayList<>();
        names.add(Manifest.permission.CAMERA);

        notes.add("");
        checkPermissions(new ResultCallback() {

            @Override
            public void onCancel() {
                UserInfoAct.this.cameraGranted = true;
                showPhotoDialog();
            }

            @Override
            public void onSelected(List<String> refused) {
                UserInfoAct.this.cameraGranted = false;
                showPhotoDialog();
            }

        }, names, notes);
    }

    /**
     * Reloads the user from UserInfoStore on each call, so it shows changes saved by edit screens
     * when it is called again after their results.
     */
    private void refreshUserInfo()
    {
        userInfo = UserInfoStore.loadUserInfo(context);
        userType = userInfo.getUserType();

        // Company account: the labels are cleared, the company name and tax number go into the sex
        // and username slots, the title switches, and the arrows and department row are hidden,
        // because these rows cannot be edited for this type.
        if( userType == 2) {
            tvName.setText("");
            tvSex.setText("");
            tvPhone.setText("");
            tvFullSex.setText(userInfo.getCompanyName());
            tvUsername.setText(userInfo.getTaxNum());
            setTitle(R.string.title_com_info);
            ivGoNextName.setVisibility(View.GONE);
            ivGoNextSex.setVisibility(View.GONE);
            llDepartJob.setVisibility(View.GONE);
        }  else if( userType == 0) {
           llNameSex.setVisibility(View.GONE);
            llDepartJob.setVisibility(View.GONE);
        } else {
            tvUsername.setText(userInfo.getEmpName());
            tvFullSex.setText( (userInfo.getGender() == 0) ? "" : ((userInfo.getGender() == 1) ? "" :""));
            tvJob.setText(userInfo.getEmpPost());
            tvDepart.setText(userInfo.getDeptName());
        }
        tvFullPhone.setText(userInfo.getMobile());
        photoUrl = userInfo.getPhoto();
        // The image is loaded only when the URL is longer than five characters, so an empty or
        // very short value leaves the avatar view as it is.
        if(photoUrl.length() > 5) {
            ImageLoader.getInstance().displayImage(photoUrl, userHeadPic);
        }
    
    }

    /**
     * Compresses the cropped image and starts the upload for the current user id; the outcome
     * arrives later through onMineEvent, not as a return value.
     */
    private void uploadHead( String imagePath){

        File imageFile = ImageUtil.compressFile(imagePath);

        UserCenterClient.getInstance().modifyUserIcon(userInfo.getUserId(), imageFile);

    }

    /**
     * Sticky and on the main thread, so a result posted while this screen was not subscribed is
     * still delivered, and the UI can be touched directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMineEvent(AvatarUrlResult result) {
        if(result.success) {
            AppUtils.showSuccessToast(context, "");

            // On success the new URL is saved to the store and applied as the app icon before the
            // local photoUrl and view are updated, so the next refresh and the exit extras see the
            // same value.
            UserInfoStore.updateUserInfo(this, null, null, null, null, result.imageUrl);
            AppUtils.setIcon(this, result.imageUrl);
            photoUrl = result.imageUrl;

            ImageLoader.getInstance().displayImage(result.imageUrl, userHeadPic);
        } else {
            // On failure imageUrl carries the message to show; a null or empty value shows
            // nothing.
            if(result.imageUrl != null && !result.imageUrl.isEmpty()) {
                CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(context);
                builder.setMessage(result.imageUrl)
                        .setPositiveButton("", null)
                        .create().show();
            }
        }

        // Removing the sticky event stops the same result from being delivered again when a
        // subscriber registers later.
        EventBus.getDefault().removeStickyEvent(result);
    }

    @OnClick({R.id.pinfo_password_TableRow, R.id.pinfo_phone_TableRow,
               R.id.pinfo_pic_TableRow, R.id.off_TableRow, R.id.pinfo_job_TableRow
    ,R.id.pinfo_name_TableRow,R.id.pinfo_sex_TableRow,R.id.civ_head_pic })
    void goOnclick (View v) {
        switch (v.getId()){
            case R.id.pinfo_password_TableRow:
                startActivity(new Intent( context, ModifyPasswordAct.class));
                break;

            case R.id.pinfo_phone_TableRow:
                startActivityForResult(ModifyTelAct.newIntent(context, tvFullPhone.getText().toString()), modifyRequestCode);
                break;

            // Starts the permission check, which opens the photo popup from its callback; the
            // direct call below finds the popup already showing and does nothing then.
            case  R.id.pinfo_pic_TableRow :
                requestCameraPermission();
                if(cameraGranted) {
                    showPhotoDialog();
                }
                break;

            // Logout needs confirmation in a dialog that cannot be dismissed by back or an outside
            // touch. Confirming clears the user id in AppUtils and the store, opens the main
            // activity, deletes the app directory, empties the image disk cache and ends the IM
            // session.
            case R.id.off_TableRow:
                CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(context);
                builder.setMessage(R.string.exit_sure);
                builder.setPositiveButton(R.string.tip_true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.clearUserId(context);
                        AppUtils.startMainActivity(context);
                        UserInfoStore.clearUserId(context);
                        AppUtils.deleteFile(AppUtils.getAppDir());
                        ImageLoader.getInstance().clearDiskCache();
                        IMConnectionHelper.getInstance().logout();
                    }
                });
                builder.setNegativeButton(R.string.tips_cancel, null);
                builder.setCancelable(false);
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();


                break;

            // Job, name and sex edits are allowed only for user type 1; for other types these taps
            // do nothing. The screens get the current text and, for ModifyNameAct, 1 for job or 0
            // for name.
            case  R.id.pinfo_job_TableRow :
                if(userType == 1) {
                    startActivityForResult(ModifyNameAct.createIntent(context, tvJob.getText().toString(), 1), modifyRequestCode);
                }
                break;

              case  R.id.pinfo_name_TableRow :
                  if(userType == 1) {
                      startActivityForResult(ModifyNameAct.createIntent(context, tvUsername.getText().toString(), 0), modifyRequestCode);
                  }
                break;

            case R.id.pinfo_sex_TableRow :
                if(userType == 1) {
                    startActivityForResult(ModifySexAct.newIntent(context, tvFullSex.getText().toString()), modifyRequestCode);
                }
                break;

            // The avatar opens a viewer with the stored photo URL read fresh from the store, not
            // the local photoUrl.
            case R.id.civ_head_pic:
                startActivity(new Intent(context, AlphActivity.class).putExtra("bitmap", UserInfoStore.loadUserInfo(context).getPhoto()));
                break;

        }
    }


    /**
     * Does nothing while a popup is already showing, so repeated calls do not stack popups.
     */
    private void showPhotoDialog() {
        if (photoDialog == null || !photoDialog.isShowing()) {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            // Dims the activity window to 70% opacity behind the popup.
            lp.alpha = 0.7f;
            this.getWindow().setAttributes(lp);

            photoDialog = new PhotoPopupWindow(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoDialog.dismiss();

                    switch (v.getId()) {

                        case R.id.btn_take_photo:
                            // From Android 6.0 (API 23) a runtime permission is needed; when it is
                            // missing the popup requests it with code 2 for camera or 3 for
                            // storage, and onRequestPermissionsResult continues with the same
                            // action once it is granted.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(context,
                                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(UserInfoAct.this,
                                            new String[]{Manifest.permission.CAMERA},
                                            2);
                                } else {
                                    takePhoto();
                                }
                            } else {
                                takePhoto();
                            }
                            break;
                        case R.id.btn_pick_photo:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (ContextCompat.checkSelfPermission(context,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(UserInfoAct.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            3);
                                } else {
                                    pickPhoto();
                                }
                            } else {
                                pickPhoto();
                            }

                            break;
                        default:
                            break;
                    }
                }
            });

            photoDialog.setMaxUploadHint("1", View.GONE);
            // Anchored to the bottom center of the screen; the picture row only supplies the
            // window token.
            photoDialog.showAtLocation((View) findViewById(R.id.pinfo_pic_TableRow), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (!cameraGranted) {
                photoDialog.setLayoutType(1);
            }
        }
    }

    /**
     * Opens the gallery with request code 1; if no app can handle the pick intent, a toast is
     * shown instead.
     */
    private void pickPhoto() {
        try {
            Intent picIntent = new Intent(Intent.ACTION_PICK, null);
            picIntent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(picIntent, 1);
        } catch (ActivityNotFoundException e) {
            showToast(context, R.string.have_no_photo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The gallery returns the chosen image's URI in data, so a null intent is skipped; the
            // camera case uses cameraFile, since the capture intent named that output.
            if (requestCode == 1 && data != null) {
                startActivityForResult(buildCropIntent(data.getData(),
                        Uri.fromFile(cropFile), 600, 600, false),
                        16);
            } else if (requestCode == 2) {
                startActivityForResult(buildCropIntent(Uri
                                .fromFile(cameraFile),
                        Uri.fromFile(cropFile), 600, 600, false),
                        16);
            } else if (requestCode == 16) {
                uploadHead(cropFile.getAbsolutePath());
            } else if(requestCode == modifyRequestCode) {
                // The OR keeps the flag true once set: an edit that reports a name change followed
                // by one that does not still returns the name on exit.
                nameModified = nameModified || data != null && data.hasExtra("name");
                refreshUserInfo();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            if(!photoUrl.isEmpty()) {
                intent.putExtra("Back", photoUrl);
            }
            if(nameModified) {
                intent.putExtra("name", tvUsername.getText().toString().trim());
            }
            setResult(resultCode, intent);
            this.finish();
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                takePhoto();
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                AppUtils.showPermissionDialog(R.string.title_cameraName, R.string.dialog_safety_camera, context);
        } else if (requestCode == 3 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                pickPhoto();
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                AppUtils.showPermissionDialog(R.string.title_openPic, R.string.dialog_safety_openPic, context);
        }
    }

    /**
     * The camera app writes to cameraFile instead of returning a thumbnail, so onActivityResult
     * for code 2 reads that file.
     */
    private void takePhoto() {
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(it, 2);
    }

    /**
     * Builds an intent for the "com.android.camera.action.CROP" action with a 1:1 aspect, scaling,
     * no face detection and PNG output written to uriTo. With returnData false the result goes to
     * the file rather than into the intent; here outputX and outputY are both 600, giving a
     * 600×600 PNG in cropFile.
     */
    public static Intent buildCropIntent(Uri uriFrom, Uri uriTo, int outputX, int outputY, boolean returnData) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriFrom, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTo);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", returnData);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        return intent;
    }


    @Override
    public void onResume(){
        super.onResume();
    }

}
