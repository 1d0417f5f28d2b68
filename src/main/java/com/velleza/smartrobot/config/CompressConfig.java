package com.velleza.smartrobot.config;

/**
 * Limits for a cropped picture: the largest width and height, and whether the aspect ratio is
 * kept when it is scaled down.
 */
public class CompressConfig {
    public int maxWidth;
    public int maxHeight;
    public boolean keepAspect;

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder maxWidth(int maxWidth) {
            config.maxWidth = maxWidth;
            return this;
        }

        public Builder maxHeight(int maxHeight) {
            config.maxHeight = maxHeight;
            return this;
        }

        public Builder keepAspect(boolean keepAspect) {
            config.keepAspect = keepAspect;
            return this;
        }

        public CompressConfig build() {
            return config;
        }
    }
}
