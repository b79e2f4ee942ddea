// Stand-in for the image loader's listener: receives Universal Image Loader's callbacks.
package com.d.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public abstract class a_2 implements ImageLoadingListener {

    // started
    public abstract void a(String uri, View view);

    // failed
    public abstract void a(String uri, View view, com.d.a.b.a.b_2 reason);

    // done
    public abstract void a(String uri, View view, Bitmap bitmap);

    // cancelled
    public abstract void b(String uri, View view);

    @Override
    public void onLoadingStarted(String uri, View view) {
        a(uri, view);
    }

    @Override
    public void onLoadingFailed(String uri, View view, FailReason reason) {
        a(uri, view, new com.d.a.b.a.b_2(reason));
    }

    @Override
    public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
        a(uri, view, bitmap);
    }

    @Override
    public void onLoadingCancelled(String uri, View view) {
        b(uri, view);
    }
}
