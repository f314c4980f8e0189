package com.obledor.customkeykeyboard.manager;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.obledor.customkeykeyboard.R;
import com.obledor.customkeykeyboard.util.CustomDialog;

/**
 * Asks the user for a runtime permission on behalf of a settings screen, and explains the request
 * again once the user has denied it.
 */
public class PermissionManager {

    private final AppCompatActivity mActivity;
    private ActivityResultLauncher<String> mLauncher;
    private CustomDialog mRationaleDialog;

    public PermissionManager(AppCompatActivity activity) {
        mActivity = activity;
    }

    /**
     * Must run before the activity starts; the callback receives whether the permission was granted.
     */
    public void register(ActivityResultCallback<Boolean> callback) {
        mLauncher = mActivity.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), callback);
    }

    public void ask(String permission) {
        mLauncher.launch(permission);
    }

    /**
     * True when the permission can be asked for directly; false once the user has denied it, so
     * the caller explains it first with showPostDenialRationale.
     */
    public boolean showPermissionRationale(String permission) {
        return !mActivity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * Explains why the permission is needed; its confirm button asks again.
     */
    public void showPostDenialRationale(final String permission) {
        dismiss();
        mRationaleDialog = new CustomDialog.Builder(mActivity)
                .titleText(R.string.permission_rationale_title)
                .messageText(android.Manifest.permission.READ_CONTACTS.equals(permission)
                        ? R.string.permission_rationale_contacts : R.string.permission_rationale_vibrate)
                .confirmText(R.string.permission_rationale_allow)
                .denyText(android.R.string.cancel)
                .confirmListener(view -> ask(permission))
                .build();
        mRationaleDialog.show();
    }

    public void dismiss() {
        if (mRationaleDialog != null) {
            mRationaleDialog.dismiss();
            mRationaleDialog = null;
        }
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(ContextHolder.get(), permission)
                == PackageManager.PERMISSION_GRANTED;
    }
}
