/*
 * Shows a local image file scaled to the screen and lets the user annotate it with pen strokes,
 * text, colour, undo and redo, then save the result. onCreate reads the intent. A non-zero res_id
 * shows that drawable in a separate view; otherwise image_uri is decoded into a bitmap that is
 * sized against the screen size measured by setScreenSize. Toolbar clicks go to onClick, which
 * drives the drawing view. editTextDone, setColorBtnColor, getDrawingView and the animation
 * getters are public, so other components can call them. Saving hands the saved path and the
 * original position back to the caller when a position was supplied.
 */
package com.telvivan.wizlearnapp.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Fragment.WizColorFragment;
import com.telvivan.wizlearnapp.R;
import com.belsavo.drawingview.NiuDrawingView;

import java.io.File;

public class ImageViewActivity extends Activity implements View.OnClickListener {

    /**
     * Every annotation call casts this field to NiuDrawingView, so the layout's mp_imageview must
     * be that view type.
     */
    private ImageView imageView;
    private ImageView unsupportImageView;
    private Animation downAnim, upAnim;
    
    //screen size
    private int screenWidth = 0;
    /**
     * Both sizes stay 0 until setScreenSize runs, and that happens only on the image-file path of
     * onCreate.
     */
    private int screenHeight = 0;

    private Button penBtn;
    private Button textBtn;
    private Button undoBtn;
    private Button redoBtn;
    private Button colorBtn;
    private TextViewWindow textContainer;
    private Bitmap imageBitmap;
    private int position;
    private Button backBtn;

    private Button saveBtn;
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_view_layout);

        imageView = (ImageView) findViewById(R.id.mp_imageview);
        
        unsupportImageView = (ImageView) findViewById(R.id.unsupport_image);

        textContainer = (TextViewWindow) findViewById(R.id.ann_text_container);
        
        textBtn = (Button) this.findViewById(R.id.ann_text_btn);
        textBtn.setOnClickListener(this);

        penBtn = (Button) this.findViewById(R.id.ann_pen_btn);
        penBtn.setOnClickListener(this);
        colorBtn = (Button) this.findViewById(R.id.ann_color_btn);
        colorBtn.setOnClickListener(this);
        redoBtn = (Button) this.findViewById(R.id.ann_redo_btn);
        redoBtn.setOnClickListener(this);
        undoBtn = (Button) this.findViewById(R.id.ann_undo_btn);
        undoBtn.setOnClickListener(this);
        
        backBtn = (Button) this.findViewById(R.id.draw_back_btn);
        backBtn.setOnClickListener(this);
        
        saveBtn = (Button) this.findViewById(R.id.draw_save_btn);
        saveBtn.setOnClickListener(this);
        
        // 1000 is the value read when the caller passed no position. In that case saving stores
        // the file but sends no result and keeps the screen open.
        position = getIntent().getIntExtra("position", 1000);
        int resID = getIntent().getIntExtra("res_id", 0);

        // A non-zero res_id shows that drawable in unsupportImageView and hides the drawing view,
        // so there is nothing to annotate.
        if (resID != 0) {
            unsupportImageView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            unsupportImageView.setBackground((getResources().getDrawable(resID)));

        } else {
            setScreenSize();
            
            String uri = getIntent().getStringExtra("image_uri");
            File file = new File(uri);
            // If the file is missing, the drawing view gets no background image.
            if (file.exists() == true) {
                setImageView(file.getAbsolutePath());
            }
        }
    }

    /**
     * set screen size
     */
    @SuppressLint("NewApi")
    private void setScreenSize() {
        // getRealSize came with API 17; earlier platforms read the display metrics. If it is
        // missing all the same, the error is only logged and both sizes stay 0.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){  
            Point p = new Point();  
            try {  
                ImageViewActivity.this.getWindowManager().getDefaultDisplay().getRealSize(p);  
                // getRealSize reports the full display, including areas taken by system bars,
                // whereas getMetrics in the older branch does not.
                screenWidth = p.x;  
                screenHeight = p.y;
            } catch (java.lang.NoSuchMethodError ignore) { // Older device  
                Log.i("error", "it can't work");
            }  
        }else{
            DisplayMetrics dm = new DisplayMetrics();
            ImageViewActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
    }

    @SuppressLint("NewApi")
    private void setImageView(String filePath) {
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 takes four bytes per pixel, so a 4000x3000 photo needs 48,000,000 bytes.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        try {
            configImage(filePath, options);
        } catch (OutOfMemoryError err) {
            Toast.makeText(this, err.toString(), Toast.LENGTH_LONG).show();
            // The retry decodes at half width and half height, which is a quarter of the pixels.
            // The toast shown first displays the error text.
            options.inSampleSize = 2;
            configImage(filePath, options);
        }

    }

    private void configImage(String filePath, BitmapFactory.Options options) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        
        imageBitmap = BitmapFactory.decodeFile(filePath, options);
        // A file that is no image is left unshown, as a missing file is.
        if (imageBitmap == null)
            return;
        
        // Only a bitmap smaller than the screen in both directions keeps its own size. A bitmap
        // that reaches or exceeds either side goes through getResizeLayout.
        if (imageBitmap.getHeight() < screenHeight && imageBitmap.getWidth() < screenWidth) {
            param.width = imageBitmap.getWidth();
            param.height = imageBitmap.getHeight();

        } else {
            param = getResizeLayout(param, imageBitmap);

        }

        imageView.setLayoutParams(param);

        final Drawable drawable = new BitmapDrawable(getResources(), imageBitmap);
        // setBackground arrived with API 16. Where it is absent, the older setBackgroundDrawable
        // is used.
        try {
            imageView.setBackground(drawable);
        } catch (java.lang.NoSuchMethodError e) {
            imageView.setBackgroundDrawable(drawable);
        }

    }

    /**
     * Scales by one side only: landscape or square images fit the screen width, and portrait
     * images fit the screen height minus 164 pixels. For example, 2000x1000 on a 1080-wide screen
     * gives a scale of 0.54 and a size of 1080x540. A 1000x3000 image with a screen height of 1920
     * gives a scale of 1756/3000, about 0.585, and a size of 585x1756.
     */
    private RelativeLayout.LayoutParams getResizeLayout(RelativeLayout.LayoutParams param, Bitmap btm) {
        float scale;
        
        if (btm.getWidth() >= btm.getHeight()) {// the scale should be the value which has the max width scale value
            
            scale = (float) screenWidth / btm.getWidth();
        } else {
            //leave room for the top area
            scale = (float) (screenHeight - 164) / btm.getHeight();
        }
        param.width = (int) (btm.getWidth() * scale);
        param.height = (int) (btm.getHeight() * scale);
        return param;

    }

    /**
     * Takes a drawable resource id, not a colour value, because it is applied with
     * setBackgroundResource.
     */
    public void setColorBtnColor(int colorId) {
        colorBtn.setBackgroundResource(colorId);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        
        case R.id.draw_back_btn://Back, do not save file to the local storage
            finish();
            return;
        case R.id.draw_save_btn:
            // save returns the path of the stored file.
            String savedPath = ((NiuDrawingView)imageView).save();
            
            if(position != 1000){
               Intent intent = new Intent();
               intent.putExtra("position", position);
               intent.putExtra("image_url", savedPath);
               setResult(Activity.RESULT_OK, intent);
               finish();
            }
            return;
        case R.id.ann_pen_btn:
            // The pen and text buttons work as a pair: selecting one shows its pressed image and
            // resets the other to its normal image.
            v.setBackground(getResources().getDrawable(R.drawable.ann_pen_press));
            textBtn.setBackground(getResources().getDrawable(R.drawable.text_48));
            
            ((NiuDrawingView)imageView).setShape(NiuDrawingView.ShapeCode.PEN);
            break;
        case R.id.ann_text_btn:
            textBtn.setBackground(getResources().getDrawable(R.drawable.ann_text_press));
            penBtn.setBackground(getResources().getDrawable(R.drawable.pen_btn));
            
            // Text mode only opens the text window here; the shape is switched to TEXT later, in
            // editTextDone.
            textContainer.showWindow();
            break;
        case R.id.ann_color_btn:
            popupColorDialog();
            break;
        case R.id.ann_redo_btn:
            ((NiuDrawingView)imageView).redo();
            break;
        case R.id.ann_undo_btn:
            ((NiuDrawingView)imageView).undo();
            break;
        default: break;
        
        }
    }

    private void popupColorDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        WizColorFragment.getInstance(0).show(ft, "dialog");
        
    }


    /**
     * get the image view here
     */
    public ImageView getDrawingView() {
        return imageView;
    }
    
    /**
     * Each animation is loaded on first request, and the same instance is returned after that.
     */
    public Animation getUpAnim(){
        if(upAnim == null){
            upAnim = AnimationUtils.loadAnimation(this, R.anim.silding_up_anim);
        }
        return upAnim;
    }
    
    public Animation getDownAnim(){
        if(downAnim == null){
            downAnim = AnimationUtils.loadAnimation(this, R.anim.silding_down_anim);
        }
        return downAnim;
    }

    /**
     * Sets the shape, size and text first, then calls invalidateTextView at the view's centre. For
     * example, a 1080x1600 view gives 540,800.
     */
    public void editTextDone(String text, int size) {
        ((NiuDrawingView)imageView).setShape(NiuDrawingView.ShapeCode.TEXT);
        ((NiuDrawingView)imageView).setSize(size);
        ((NiuDrawingView)imageView).setText(text);
        ((NiuDrawingView)imageView).invalidateTextView(imageView.getWidth() / 2, imageView.getHeight() / 2);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycling frees the decoded pixels. The field is set to null so nothing can reach the
        // recycled bitmap.
        if(imageBitmap != null){
            imageBitmap.recycle();
            imageBitmap = null;
        }
    }

}
