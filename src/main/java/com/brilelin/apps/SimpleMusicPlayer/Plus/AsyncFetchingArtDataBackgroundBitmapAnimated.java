/*
 * Blurs a bitmap on a background thread and sets the result as the background of a LinearLayout,
 * which is held weakly so the task does not keep the layout alive.
 */
package com.brilelin.apps.SimpleMusicPlayer.Plus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class AsyncFetchingArtDataBackgroundBitmapAnimated extends AsyncTask<Bitmap, Void, Bitmap> {
    private final WeakReference<LinearLayout> mArtDataReference;
    private Context mContext;
    
    public AsyncFetchingArtDataBackgroundBitmapAnimated(Context context,LinearLayout layout) { 
        mContext = context;
        mArtDataReference = new WeakReference<LinearLayout>(layout);
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {        
        // Only the first bitmap passed to execute is used, and at least one is required.
        Bitmap bitmap0 = params[0];
        
        return BitmapUtils.fastBlur(mContext, bitmap0, 5, true);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
    	if (mArtDataReference != null) {
            final LinearLayout layout = mArtDataReference.get();
            // If the layout has been collected by the time the blur finishes, the result is
            // dropped.
            if (layout != null) {
                Drawable drawableBackground = new BitmapDrawable(mContext.getResources(), result);
                BitmapUtils.setPageBackground(layout,drawableBackground);
            }
    	}     
    }
}
