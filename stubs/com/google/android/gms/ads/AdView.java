// Stand-in for the Google Mobile Ads SDK's banner AdView (not rebuilt here). There is no ad
// network: loadAd only records the request and the view shows a plain "Ad" placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest request;
    private boolean paused;
    private boolean destroyed;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads an ad for the request: here it is only recorded. */
    public void loadAd(AdRequest adRequest) {
        if (destroyed)
            return;
        request = adRequest;
        requestLayout();
        invalidate();
    }

    /**
     * These only switch the drawn label here; the SDK's pause also stops ad processing.
     */
    public void pause() { paused = true; }
    public void resume() { paused = false; }
    public void destroy() { destroyed = true; request = null; }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // a 50dp banner once a request was made, nothing before
        int h = request == null ? 0 : (int) (50 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (request == null)
            return;
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.LTGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() * 0.35f);
        canvas.drawText(paused ? "Ad (paused)" : "Ad", getWidth() / 2f, getHeight() * 0.62f, paint);
    }
}
