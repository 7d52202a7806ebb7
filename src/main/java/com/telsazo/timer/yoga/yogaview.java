/*
 * Draws a breathing-timer screen with three parts: a large countdown of remaining time in the
 * middle, a line near the bottom with elapsed, remaining and total time, and the current segment
 * label above that line. Callers push second counts in through the two update methods. Each time
 * the view is drawn, onDraw reads those counts together with the static pNum of timer. Both
 * formatters are static, so they can be used without a view.
 */
package com.telsazo.timer.yoga;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class yogaview extends View
{
    /**
     * Set only through the update methods; remaining time is always derived as total minus passed.
     */
    protected int mySecondsPassed = 0;
    protected int mySecondsTotal = 0;
    /**
     * All three paints share one colour; the countdown size of 120 is overwritten on every draw.
     */
    protected final Paint myCountDownTextPaint;
    protected final Paint myInfoTextPaint;
    protected final Paint myHiliteTextPaint;

    public yogaview(Context context) {
        super(context);
        myCountDownTextPaint = new Paint();
        myCountDownTextPaint.setARGB(255, 153, 204, 255);
        myCountDownTextPaint.setTextSize(120);
        myCountDownTextPaint.setFakeBoldText(true);
        myCountDownTextPaint.setSubpixelText(true);
        myCountDownTextPaint.setAntiAlias(true);

        myInfoTextPaint = new Paint();
        myInfoTextPaint.setARGB(255, 153, 204, 255);
        myInfoTextPaint.setTextSize(12);
        myInfoTextPaint.setFakeBoldText(false);
        myInfoTextPaint.setSubpixelText(true);
        myInfoTextPaint.setAntiAlias(true);

        myHiliteTextPaint = new Paint();
        myHiliteTextPaint.setARGB(255, 153, 204, 255);
        myHiliteTextPaint.setTextSize(12);
        myHiliteTextPaint.setFakeBoldText(true);
        myHiliteTextPaint.setSubpixelText(true);
        myHiliteTextPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Layout scales with width: at 720 px wide, rows are 51 px apart and the countdown text is
        // 240 px.
        int rowHeight = getWidth() / 14;
        myCountDownTextPaint.setTextSize(getWidth() / 3);
        canvas.drawText(formatTimeString(mySecondsTotal - mySecondsPassed), getWidth() / 12, getHeight() / 2 + rowHeight, myCountDownTextPaint);

        String bottomLine = "Elapsed " + formatTimeString(mySecondsPassed) + "  Remaining " + formatTimeString(mySecondsTotal-mySecondsPassed) + "  Timer " + formatTimeString(mySecondsTotal);
        canvas.drawText(bottomLine, getWidth() / 24, getHeight() - rowHeight, myInfoTextPaint);

        canvas.drawText(formatIntervalMsg(),getWidth() / 24, getHeight() - rowHeight*2, myHiliteTextPaint);

    }

    public static String formatIntervalMsg()
    {
        // Values 0 to 3 pick a segment label; any other value returns the empty string.
        String s = "";
        switch (timer.pNum) {
            case 0:
                s = "Inhale [Segment 1]";
                break;
            case 1:
                s = "Hold [Segment 2]";
                break;
            case 2:
                s = "Exhale [Segment 3]";
                break;
            case 3:
                s = "Suspension [Segment 4]";
                break;
        }
        return s;
    }
    public static String formatTimeString(int someSeconds)
    {
        // The sign is dropped, so -75 renders as "01:15"; minutes are not capped, so 6000 gives
        // "100:00".
        int s = Math.abs(someSeconds);
        StringBuilder sb = new StringBuilder();
        int minutes = s / 60;
        int seconds = s % 60;
        sb.append(minutes < 10 ? ("0" + minutes) : ("" + minutes));
        sb.append(":");
        sb.append(seconds < 10 ? ("0" + seconds) : ("" + seconds));
        return sb.toString();
    }

    public void updateSecondsPassed(int someSeconds)
    {
        // The new value shows on the next onDraw.
        mySecondsPassed = someSeconds;
    }

    public void updateSecondsTotal(int totalSeconds)
    {
        mySecondsTotal = totalSeconds;
    }
}
