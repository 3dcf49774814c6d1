/*
 * Shows pictures loaded from addresses as swipeable pages, with a row of dots at the bottom, and
 * moves to the next page every INTERVAL milliseconds. setImageResources rebuilds the pages, the
 * dots and the adapter, then restarts the timer. The page-change listener recolours the dots for
 * both swipes and timer moves. The attach and detach callbacks start and stop the same Runnable on
 * one Handler. setImageResources and onAttachedToWindow remove any queued copy before posting, so
 * at most one step is pending.
 */
package com.alderia.finance.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: the pictures at urls in a ViewPager with one dot a page, moving on by itself every few
 * seconds; a tap on a picture calls ImageCycleViewListener.onImageClick.
 */
public class ImageCycleView extends FrameLayout {
    private static final long INTERVAL = 3000;
    private final ViewPager pager;
    private final LinearLayout dots;
    private final List<ImageView> images = new ArrayList<ImageView>();
    /**
     * The Handler is bound to the thread that builds the view, so each step runs on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                // The index wraps around: with 3 pictures, page 2 moves to (2+1)%3 = 0. With one
                // picture or none, the page is never moved.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size());
            }
            // The step reposts itself every time, so the loop keeps going until removeCallbacks
            // runs in setImageResources or onDetachedFromWindow.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public interface ImageCycleViewListener {
        void onImageClick(int position, View imageView);
    }

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // setCurrentItem from the timer also triggers onPageSelected, so timed moves and swipes
        // both keep the white dot on the page shown.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    public void setImageResources(ArrayList<String> urls, final ImageCycleViewListener listener) {
        // The pending step is stopped first, so a rebuild never leaves two timers running.
        handler.removeCallbacks(next);
        images.clear();
        dots.removeAllViews();
        // This is 8 dp in pixels. At density 2.0 each dot is 16 px square, with margins of 8 px on
        // each side and 16 px above and below.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < urls.size(); i++) {
            // Each click listener gets its own final copy of the index, so a tap reports that
            // page's position.
            final int position = i;
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(position, v);
                    }
                }
            });
            // ImageLoader's shared instance loads the picture into the view asynchronously; it
            // must be initialised before this call.
            ImageLoader.getInstance().displayImage(urls.get(i), image);
            images.add(image);
            View dot = new View(getContext());
            // Each dot gets its own GradientDrawable, which selectDot later casts back and
            // recolours; a different background would break that cast.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            dot.setBackgroundDrawable(circle);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, size, size / 2, size);
            dots.addView(dot, lp);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The pages are the ImageViews themselves, so a view matches its key by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same ImageView is added back each time its page returns; destroyItem removes
                // it first, so it never has two parents.
                container.addView(images.get(position));
                return images.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The first dot is lit directly here, because no onPageSelected arrives for the page shown
        // first.
        selectDot(0);
        // The timer starts even with an empty list; each step then only reposts itself.
        handler.postDelayed(next, INTERVAL);
    }

    /**
     * Paints the dot at position white and the others grey; a position past the last dot leaves
     * them all grey.
     */
    private void selectDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            ((GradientDrawable) dots.getChildAt(i).getBackground())
                    .setColor(i == position ? Color.WHITE : Color.GRAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first avoids a second copy when the view is reattached with a step still
        // queued. With no pictures, no step is posted.
        handler.removeCallbacks(next);
        if (!images.isEmpty()) {
            handler.postDelayed(next, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping the loop here means the Handler no longer holds a Runnable that reaches this
        // detached view.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
