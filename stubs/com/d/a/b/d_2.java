// Stand-in for the image loader: hands the work on to Universal Image Loader 1.9.5.
package com.d.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2 {
    private static final d_2 instance = new d_2();

    public static d_2 a() {
        return instance;
    }

    public void a(e_2 configuration) {
        ImageLoader.getInstance().init(configuration.configuration);
    }

    public void a(String uri, ImageView view, c_2 options) {
        ImageLoader.getInstance().displayImage(uri, view, options.options);
    }

    public void a(String uri, ImageView view, c_2 options, com.d.a.b.f.a_2 listener) {
        ImageLoader.getInstance().displayImage(uri, view, options.options, listener);
    }
}
