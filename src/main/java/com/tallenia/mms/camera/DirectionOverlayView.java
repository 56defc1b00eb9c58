/*
 * Draws a transparent overlay that guides toward a destination. It shows an arrow, picked from 24
 * images in 15-degree steps, for the bearing relative to the vehicle's heading. When the
 * destination lies within 45 degrees of straight ahead, it also shows a car-spot marker whose
 * image follows the distance. updateDirection turns bearing, heading and distance into bitmap
 * indices and a marker position, then invalidates; onDraw draws each bitmap whose index is not -1.
 * setMode can suppress drawing, and loadSpotBitmaps must run before updateDirection reaches the
 * ahead case.
 */
package com.tallenia.mms.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.tallenia.mms.R;
import com.tallenia.mms.activity.CarFinderCameraActivity;
import com.tallenia.mms.net.AppSettings;

public final class DirectionOverlayView extends View {
    /**
     * Index i is used for a relative bearing near i*15 degrees, with 0 covering both 0 and 360.
     */
    private Bitmap[] directionBitmaps;
    private Bitmap[] sectorBitmaps;
    private Bitmap[] highlightBitmaps;
    private Bitmap[] spotBitmaps;

    /**
     * All four indices use -1 to mean that layer is not drawn.
     */
    private int directionIndex;
    private int distanceLevel;
    private int sectorIndex;
    private int highlightIndex;
    private int mode;

    private float basex;
    private float basey;
    private float markerx;
    private float markery;
    /**
     * Vertical offset added to the sector and highlight bitmap position.
     */
    private int offsety;

    /**
     * Constructor
     * @param activity activity
     */
    public DirectionOverlayView(CarFinderCameraActivity activity) {
        super(activity.getApplicationContext());

        // Sized for 24 arrows, 8 sectors, 8 highlights and 3 spot sizes; only the arrows are
        // decoded here.
        this.directionBitmaps = new Bitmap[24];
        this.sectorBitmaps = new Bitmap[8];
        this.highlightBitmaps = new Bitmap[8];
        this.spotBitmaps = new Bitmap[3];

        setFocusable(true);
        setClickable(false);

        // A decode exception ends the loading, and the arrows after the failing one stay null.
        try {

        this.directionBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_360);
        this.directionBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_15);
        this.directionBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_30);
        this.directionBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_45);
        this.directionBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_60);
        this.directionBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_75);
        this.directionBitmaps[6] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_90);
        this.directionBitmaps[7] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_105);
        this.directionBitmaps[8] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_120);
        this.directionBitmaps[9] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_135);
        this.directionBitmaps[10] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_150);
        this.directionBitmaps[11] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_165);
        this.directionBitmaps[12] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_180);
        this.directionBitmaps[13] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_195);
        this.directionBitmaps[14] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_210);
        this.directionBitmaps[15] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_225);
        this.directionBitmaps[16] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_240);
        this.directionBitmaps[17] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_255);
        this.directionBitmaps[18] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_270);
        this.directionBitmaps[19] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_285);
        this.directionBitmaps[20] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_300);
        this.directionBitmaps[21] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_315);
        this.directionBitmaps[22] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_330);
        this.directionBitmaps[23] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_direction_345);


        } catch (Exception e) {

        }

        this.offsety = 0;

        this.directionIndex = -1;
        this.distanceLevel = -1;
        this.sectorIndex = -1;
        this.highlightIndex = -1;
    }

    public final void loadSpotBitmaps() {
        this.spotBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_carspot_large);
        this.spotBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_carspot_medium);
        this.spotBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.cfd_carspot_small);
    }

    /**
     * ddiff is the clockwise angle in degrees from vehicle heading to destination. Example:
     * heading 350 and destination 10 give 360 - 340 = 20; heading 10 and destination 350 give 340;
     * equal values give 0.
     */
    public final void updateDirection(double destinationDirection, float vehicleDirection, float distance) {

        double current = vehicleDirection;
        double ddiff;
        int directionIndex;

        this.highlightIndex = -1;
        this.sectorIndex = -1;

        if (current > destinationDirection) {
            ddiff = 360 - (current - destinationDirection);
        } else {
            ddiff = destinationDirection - current;
        }

        /* Direction: nearest of the 24 steps of 15 degrees */
        double idx = (int) (ddiff + (360 / 24) / 2.0) % 360;
        directionIndex = new Double(idx / (360 / 24)).intValue();

        /* Distance */
        if (distance < 100) {
            this.distanceLevel = 0;
        } else if (distance >= 100 && distance < 400) {
            this.distanceLevel = 1;
        } else if (distance >= 400) {
            this.distanceLevel = 2;
        }

        // Within 45 degrees either side of ahead, the spot marker is placed. From here on, the
        // local directionIndex only flags the left side (1) or the right side (0).
        if ((ddiff >= 315) || (ddiff <= 45)) {
            this.directionIndex = directionIndex;
            // directionIndex now flags a target to the left of the center
            if ((ddiff <= 360) && (ddiff >= 315)) {
                // Folds a left-side angle to its distance from ahead, e.g. 340 becomes 20.
                ddiff = 360 - ddiff;
                directionIndex = 1;
            } else {
                directionIndex = 0;
            }

            // The horizontal offset from center is half the width times sin(ddiff). Example: width
            // 1000 and ddiff 30 give 250, so the spot centers at 750 on the right or 250 on the
            // left.
            double radius = getWidth() / 2.0F;
            radius = radius * Math.cos((90 - ddiff) * Math.PI / 180);

            double basex = (getWidth() / 2) + ((directionIndex == 1)? -radius:radius);
            // Shifts to the bitmap's left edge; spotBitmaps must already be loaded by
            // loadSpotBitmaps.
            basex = basex - (this.spotBitmaps[this.distanceLevel].getWidth() / 2);
            this.markerx = new Double(basex).floatValue();
            // Places the spot's bottom edge at the view's vertical center.
            this.markery = (float) (getHeight() / 2 - this.spotBitmaps[this.distanceLevel].getHeight());

        } else {
            // Outside the 90-degree window, only the arrow is shown.
            this.directionIndex = directionIndex;
            this.distanceLevel = -1;
        }

        // Under 15, all layers are hidden, including any arrow or spot computed above.
        if (distance < 15) {
            this.directionIndex = -1;
            this.highlightIndex = -1;
            this.distanceLevel = -1;
        }

        invalidate();
    }

    /**
     * Only stored; the new mode shows at the next draw, which this does not request.
     */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void reset() {
        directionIndex = -1;
        highlightIndex = -1;
        distanceLevel = -1;
        sectorIndex = -1;
        invalidate();
    }

    public final void release() {
        directionBitmaps = null;
        sectorBitmaps = null;
        highlightBitmaps = null;
        spotBitmaps = null;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);

        // In hidden or disabled mode, nothing is drawn past the parent view's drawing.
        if (this.mode == AppSettings.OVERLAY_HIDDEN_MODE) {
            return;
        }

        if (this.mode == AppSettings.OVERLAY_DISABLED_MODE) {
            return;
        }

        if (this.directionIndex != -1) {
            Bitmap bmp = this.directionBitmaps[this.directionIndex];
            // The arrow is centered horizontally with its bottom edge one fifth of the canvas
            // height above the bottom; the halves use integer division.
            canvas.drawBitmap(bmp, (canvas.getWidth() / 2) - (bmp.getWidth() / 2),
            canvas.getHeight() - (canvas.getHeight() / 5) - bmp.getHeight(), null);
        }
        // Sector and highlight share the base position, shifted down by offsety.
        if (this.sectorIndex != -1) {
            canvas.drawBitmap(this.sectorBitmaps[this.sectorIndex], this.basex, this.basey + this.offsety, null);
        }
        if (this.highlightIndex != -1) {
            canvas.drawBitmap(this.highlightBitmaps[this.highlightIndex], this.basex, this.basey + this.offsety, null);
        }
        if (this.distanceLevel != -1) {
            canvas.drawBitmap(this.spotBitmaps[this.distanceLevel], this.markerx, this.markery, null);
        }
    }
}
