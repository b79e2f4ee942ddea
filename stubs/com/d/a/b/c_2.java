// Stand-in for the image loader's display options (obfuscated names, served by no registry):
// hands the work on to Universal Image Loader 1.9.5.
package com.d.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public a_2 a(com.d.a.b.c.b_2 displayer) {
            builder.displayer(displayer);
            return this;
        }

        // image shown while loading
        public a_2 a(int imageRes) {
            builder.showImageOnLoading(imageRes);
            return this;
        }

        // image shown when loading fails
        public a_2 c(int imageRes) {
            builder.showImageOnFail(imageRes).showImageForEmptyUri(imageRes);
            return this;
        }

        public a_2 a(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public a_2 c(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
