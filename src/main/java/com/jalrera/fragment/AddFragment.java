/*
 * Scans QR codes with an embedded ZXingScannerView and sends each non-empty scanned text as
 * "scanUserId" to the scan endpoint. A "success" answer opens DialogScanPopUp with the scanned
 * user's data; the popup stops the preview while visible and restarts the camera when its back
 * handler runs. The other outcomes (no network, a null or non-success answer, empty text) resume
 * the preview so the next code can be read. Camera permission is requested from setUserVisibleHint
 * and onResume, and the camera starts in onResume or onRequestPermissionsResult. Both back actions
 * call the host activity through BackListener with id 1, so the host must implement it or the cast
 * throws ClassCastException.
 */
package com.jalrera.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalrera.asyncTask.AsyncTaskCallback;
import com.jalrera.asyncTask.PostDataAsyncTask;
import com.jalrera.dialogs.DialogScanPopUp;
import com.jalrera.helper.HelperClass;
import com.jalrera.model.ResultEntity;
import com.google.zxing.Result;
import com.lens.add.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFragment extends Fragment implements ZXingScannerView.ResultHandler {

    private View rootView;


    private FrameLayout frameLayout;
    private ZXingScannerView mScannerView;
    private LinearLayout llBack;
    /**
     * Set only by setUserVisibleHint and false until then; onResume requests permission only while
     * it is true.
     */
    private boolean isVisibleToUser;
    private String qrData;
    /**
     * Kept in a field so the popup's own listener can dismiss it.
     */
    private DialogScanPopUp dialogScanPopUp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add, container, false);

        init();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // The null check skips the permission request until init has created the scanner view.
        if (isVisibleToUser && mScannerView != null) {
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED && isVisibleToUser)
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    private void init() {
        frameLayout = rootView.findViewById(R.id.frameLayout);
        llBack = rootView.findViewById(R.id.llBack);

        // The scanner view is built on the application context and added to frameLayout at full
        // size.
        mScannerView = new ZXingScannerView(getActivity().getApplicationContext());
        mScannerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.addView(mScannerView);
        clickListener();
    }

    private void clickListener() {
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BackListener)getActivity()).onBackButtonClick(1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mScannerView != null) {
            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
            // Permission is requested only when it is missing and the page is visible. In every
            // other case this fragment becomes the result handler and the camera starts.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED && isVisibleToUser)
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
            else {
                mScannerView.setResultHandler(this);
                mScannerView.startCamera();
            }
        }
        // The root view must hold focus for its key listener to receive the hardware back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    ((BackListener)getActivity()).onBackButtonClick(1);
                }

                // Returns true for every key event, so while this view has focus no key reaches
                // anything else.
                return true;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera on every pause; onResume or startCamera must start it again.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        qrData = result.getText();
        // The scanner hands on one code and then waits; each path that opens no popup re-arms it
        // with resumeCameraPreview(this). An empty scan result is ignored, and no request is sent.
        if (qrData.equals("")) {
            mScannerView.resumeCameraPreview(this);
        } else {
            // Without a network only a toast is shown and the preview is re-armed, so scanning
            // continues.
            if (HelperClass.isNetworkAvailable()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("scanUserId", qrData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String url = getResources().getString(R.string.scanBarcodeApi);
                PostDataAsyncTask postDataAsyncTask = new PostDataAsyncTask(getActivity(), true, url, jsonObject, new AsyncTaskCallback<ResultEntity>() {
                    @Override
                    public void execute(ResultEntity data) {
                        if (data != null) {
                            // The server's message is shown for any non-null answer, whether or
                            // not the status is "success".
                            Toast.makeText(getActivity(), data.getMessage(), Toast.LENGTH_LONG).show();
                            if (data.getStatus().equals("success")) {
                                dialogScanPopUp = new DialogScanPopUp(getActivity(), data.getScanUserData(), new DialogScanPopUp.DialogListener() {
                                    @Override
                                    public void onDialogBackPress(boolean value) {
                                        // Closing the popup with back restarts both the camera and
                                        // the result delivery through startCamera.
                                        dialogScanPopUp.dismiss();
                                        startCamera();
                                    }

                                    @Override
                                    public void onDialogVisible(boolean value) {
                                        // Stopping the preview while the popup is visible prevents
                                        // new scans behind it.
                                        mScannerView.stopCameraPreview();
                                    }
                                });
                                dialogScanPopUp.show();
                            }
                        }
                        // Success leaves re-arming to the popup's back handler; a null or failed
                        // answer re-arms here, otherwise scanning would stay stopped.
                        if (data == null || !data.getStatus().equals("success")) {
                            mScannerView.resumeCameraPreview(AddFragment.this);
                        }
                    }
                });
                postDataAsyncTask.execute();
            } else {
                Toast.makeText(getActivity(), "Connect your internet.", Toast.LENGTH_LONG).show();
                mScannerView.resumeCameraPreview(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the request was interrupted, so the length check comes before
        // reading index 0.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
    }

    /**
     * startCamera alone does not re-arm result delivery after a scan, so the preview is resumed
     * with this fragment as handler.
     */
    private void startCamera() {
        mScannerView.startCamera();
        mScannerView.resumeCameraPreview(this);
    }

    /**
     * Asks before leaving: "Yes" finishes the host activity and "No" cancels the dialog, and
     * setCancelable(false) stops back or outside taps from closing it.
     */
    private void openBackPressedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you want to exit?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Implemented by the host activity; both back actions here pass button id 1.
     */
    public interface BackListener{
        void onBackButtonClick(int buttonId);
    }
}
