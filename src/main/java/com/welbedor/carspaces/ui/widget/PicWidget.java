/*
 * Shows one picture in a fixed-size square with a delete badge in the top-right corner. The
 * picture comes from a local file path, a ready Bitmap, or a URL loaded asynchronously with a
 * placeholder shown in the meantime. Tapping the badge hands the whole widget to the EventListener
 * so the owner can tell which picture to remove.
 */
package com.welbedor.carspaces.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lansanix.bitmap.BitmapTools;
import com.lansanix.bitmap.ImageLoaderEnigne;
import com.lansanix.bitmap.ImageTask;
import com.welbedor.carspaces.R;
import com.welbedor.utils.UITools;

public class PicWidget extends FrameLayout implements View.OnClickListener {
    public static interface EventListener{
        void delete(View v);
    }
    private ImageView imgIcon;
    private EventListener mEventListener;

    public void setOnEventListener(EventListener l){
        mEventListener = l;
    }
    public PicWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public PicWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PicWidget(Context context) {
        super(context);
        initViews();
    }
    /**
     * Base size of the thumbnail; it goes through UITools.XW/XH both for the view size and for the
     * target size of the decoded bitmap.
     */
    private static final int IMG_PX_SIZE = 192;
    private void initViews(){
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(UITools.XW(IMG_PX_SIZE),UITools.XH(IMG_PX_SIZE));
        // The margins inset the image inside the frame, so the top-right badge sits partly over
        // the image's corner and partly outside it.
        lp1.setMargins(UITools.XW(25), UITools.XH(25), UITools.XW(25), UITools.XH(25));
        imgIcon = new ImageView(getContext());
        imgIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgIcon.setLayoutParams(lp1);
        addView(imgIcon,lp1);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(UITools.XW(50),UITools.XH(50));
        lp2.gravity = Gravity.RIGHT|Gravity.TOP;
        View view = new View(getContext());
        view.setBackgroundResource(R.drawable.ic_delete);
        view.setOnClickListener(this);
        addView(view,lp2);
    }

    public void setData(String path){
        // Decodes the file toward the same width and height the image view is given, rather than
        // decoding it at full size.
        Bitmap  bmp = BitmapTools.decodeFile(path,null,UITools.XW(IMG_PX_SIZE),UITools.XH(IMG_PX_SIZE));
        imgIcon.setImageBitmap(bmp);

    }
    public void setData(Bitmap  bmp){

        imgIcon.setImageBitmap(bmp);
    }

    public void asyncLoadImageUrl(String url, int width, int height){
        // The placeholder appears at once and stays if loading yields null, because the listener
        // replaces it only with a non-null bitmap.
        imgIcon.setImageResource(R.drawable.ic_default_bitmap);
        ImageTask task = new ImageTask();
        task.setUrl(url);
        task.setProcess(7);
        task.setScaledWidth(width);
        task.setScaledHeight(height);
        task.setListener(new ImageLoaderEnigne.LoadImageSuccess() {
            @Override
            public void loadSucess(Bitmap bit,ImageTask task) {
                if(bit!=null){
                    imgIcon.setImageBitmap(bit);
                }
            }
        });
        // The task is queued with addHighTask on the loader's shared instance; the scaled size and
        // process value travel with the task.
        ImageLoaderEnigne.getInstance().addHighTask(task);
    }
    @Override
    public void onClick(View v) {
        if(mEventListener!=null){
            // Passes this widget rather than the tapped badge, so the listener receives the
            // picture view itself.
            mEventListener.delete(this);
        }
    }
}
