/*
 * Drives EvViewZoom with built MotionEvents sent to a plain View and checks the view's scale and
 * scroll and the crop rectangle m_rcZoom. touch builds one event from (x, y) pairs, one pointer
 * per pair, each event 20 ms after the last. The test spreads two fingers to zoom in, drags one
 * finger to pan, then calls setZoomOFF to reset.
 */
package com.example.ogivitlib3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvViewZoomTest {
    View m_View;
    /**
     * Start time of the gesture; touch advances it by 20 for each event so that event times
     * increase.
     */
    long m_lTime = SystemClock.uptimeMillis();

    /** One touch event with the given pointers, (x, y) pairs. */
    void touch(int i_nAction, float... i_arXY) {
        // A trailing odd value has no partner and is ignored.
        int n = i_arXY.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i_arXY[2 * i];
            coords[i].y = i_arXY[2 * i + 1];
        }
        m_lTime += 20;
        // The arguments after the pointers are meta state, button state, x and y precision, device
        // ID, edge flags, source and flags.
        m_View.dispatchTouchEvent(MotionEvent.obtain(m_lTime, m_lTime, i_nAction, n, props, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0));
    }

    @Test
    public void pinchZoomsAndOneFingerPans() {
        Activity activ = Robolectric.buildActivity(Activity.class).setup().get();
        m_View = new View(activ);
        EvViewZoom zoom = new EvViewZoom(activ, m_View);
        // With a 4032 x 3024 image, the crop's centre x is 2016.
        zoom.setImageSize(4032, 3024);
        // The same call at the end puts scale back to 1 and scroll to 0; here it sets that state
        // before the gestures.
        zoom.setZoomOFF(-1);

        // two fingers spread apart: the view grows and the crop rectangle shrinks around the centre
        touch(MotionEvent.ACTION_DOWN, 100, 300);
        // The second pointer's index, 1, is carried in the action's pointer-index bits.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 300, 300);
        // At the last step the fingers are at -100 and 500, so the distance grows from 200 to 600.
        for (int d = 20; d <= 200; d += 20) {
            touch(MotionEvent.ACTION_MOVE, 100 - d, 300, 300 + d, 300);
        }
        float rScale = m_View.getScaleX();
        // Tripling the distance must give more than 1.5x, but never beyond m_rZoomMax.
        assertTrue("scale " + rScale, rScale > 1.5f && rScale <= zoom.m_rZoomMax);
        assertEquals(rScale, m_View.getScaleY(), 0.001f);
        assertEquals(2016, zoom.m_rcZoom.centerX());
        // 4032 / 1.4 is 2880, so the crop must have narrowed to less than that.
        assertTrue(zoom.m_rcZoom.width() < 4032 / 1.4);
        // Lifting pointer 1 and then the first finger ends the pinch before the pan.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -100, 300, 500, 300);
        touch(MotionEvent.ACTION_UP, -100, 300);

        // one finger drags the zoomed view: it scrolls the other way
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        // The finger moves 50 left and 30 up, so the view scrolls 50 and 30 the other way.
        touch(MotionEvent.ACTION_MOVE, 150, 170);
        touch(MotionEvent.ACTION_UP, 150, 170);
        assertEquals(50, m_View.getScrollX());
        assertEquals(30, m_View.getScrollY());

        // zoom off: back to the minimum scale, not panned
        zoom.setZoomOFF(-1);
        assertEquals(1f, m_View.getScaleX(), 0.001f);
        assertEquals(0, m_View.getScrollX());
    }
}
