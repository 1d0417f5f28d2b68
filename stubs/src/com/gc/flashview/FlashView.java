/*
 * Stand-in for FlashView (com.gc.flashview, not served): only the members this app calls. A
 * banner: one page per image URI ("drawable://<id>" or any URI Universal-Image-Loader loads),
 * turning to the next page every few seconds while shown, and telling taps to its listener.
 */
package com.gc.flashview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gc.flashview.listener.FlashViewListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FlashView extends FrameLayout {
    static final long TURN_DELAY = 3000;

    private final ViewPager pager;
    private final List<String> uris = new ArrayList<>();
    private FlashViewListener pageClickListener;

    private final Runnable turner = new Runnable() {
        @Override
        public void run() {
            if (uris.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % uris.size(), true);
            }
            postDelayed(this, TURN_DELAY);
        }
    };

    public FlashView(Context context) {
        this(context, null);
    }

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.setAdapter(new Pages());
    }

    public void setImageUris(List<String> imageUris) {
        uris.clear();
        uris.addAll(imageUris);
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
    }

    public void setOnPageClickListener(FlashViewListener listener) {
        pageClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(turner);
        postDelayed(turner, TURN_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turner);
        super.onDetachedFromWindow();
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return uris.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String uri = uris.get(position);
            if (uri.startsWith("drawable://")) {
                image.setImageResource(Integer.parseInt(uri.substring("drawable://".length())));
            } else {
                ImageLoader.getInstance().displayImage(uri, image);
            }
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        pageClickListener.onClick(position);
                    }
                }
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
