/*
 * Lets the user pick or record a photo or video by launching camera, gallery or media-picker
 * activities for a result. showAlert routes the chosen option to one of four launchers. Each
 * launcher uses its own request code: 1000 photo capture, 1001 gallery pick, 1002 video capture,
 * 1003 video pick. The calling Activity's onActivityResult must handle those codes. The shared
 * instance keeps the context from the latest getInstance call and casts it to Activity on every
 * launch.
 */
package com.telvivan.wizlearnapp.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

import luminous.pick.Action;
import luminous.pick.CustomGalleryActivity;

public class UploadMediaHelper {
    private Context context;
    private static UploadMediaHelper uploadMediaHelper;
    /**
     * Set by capturePhoto and, on API 16 only, by captureVideo; otherwise it keeps its earlier
     * value, so it is meaningful only for the request that set it.
     */
    public Uri captureResPath;
    private AlertDialog.Builder alert;

    public static UploadMediaHelper getInstance(Context context){
        if (uploadMediaHelper == null) {
            uploadMediaHelper = new UploadMediaHelper();
        }
        // Replaced on every call, so results go to the Activity that asked last; a non-Activity
        // context makes the later casts throw.
        uploadMediaHelper.context = context;
        return uploadMediaHelper;
    }

    public void capturePhoto() {
        // The file is created up front in the public Pictures directory with a date-based name,
        // and its file Uri is passed as EXTRA_OUTPUT as the camera's target.
        File image = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "IMG_" + Utils.getFileNameByDate() + ".jpg");
        if(!image.exists()){
            try {
                image.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        captureResPath = Uri.fromFile(image);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureResPath);
        ((Activity)context).startActivityForResult(cameraIntent, 1000);
    }
    private void captureVideo() {
        // On any version other than API 16, no output file is passed and captureResPath is left
        // unchanged.
        Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN){ // output file is only set explicitly on API level 16
            File videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString());
            if(!videoDir.exists())
                videoDir.mkdir();
            File video = new File(videoDir, "VID_" + Utils.getFileNameByDate() + ".3gp");

            if(!video.exists()){
                try {
                    video.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            captureResPath = Uri.fromFile(video);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureResPath);
        }
        ((Activity)context).startActivityForResult(cameraIntent, 1002);
    }

    public void getPhotoFromGallery(int maxNum) {
        Intent photo = new Intent();
        photo.setClass(context,CustomGalleryActivity.class);
        photo.setAction(Action.ACTION_MULTIPLE_PICK);
        // maxNum reaches CustomGalleryActivity as the "max" extra.
        photo.putExtra("max", maxNum);
        ((Activity)context).startActivityForResult(photo, 1001);
    }

    private void getVideoFromSDCard() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        ((Activity)context).startActivityForResult(intent, 1003);
    }

    /**
     * Options are matched by position and by label. Index 0 goes to a picker and index 1 to a
     * capture, and a label containing "photo" (case-sensitive) picks the photo action, any other
     * label the video one. For opts {"Choose photo", "Take video"}, tapping the second calls
     * captureVideo. Options past the first two only close the dialog.
     */
    public void showAlert(String title, final int max, final String... opts) {
        alert = new AlertDialog.Builder(context);
        alert.setTitle(title)
                .setSingleChoiceItems(opts, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if(opts[which].contains("photo")) {
                                    getPhotoFromGallery(max);
                                } else {
                                    getVideoFromSDCard();
                                }
                                break;
                            case 1:
                                if(opts[which].contains("photo")) {
                                    capturePhoto();
                                } else {
                                    captureVideo();
                                }
                                break;
                            default:
                                break;
                        }
                        // Dismissing right after the choice makes the single-choice list act as a
                        // one-tap menu.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

}
