package com.pi.general.pointsofinterest;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public abstract class InterestPoint {
    /**
     * Position relative to the visible window this point belongs to.
     */
    public int xCoord, yCoord;
    public View.OnClickListener onClickListener;

    /**
     * @param xCoord The X position in relation to the current visible window this area belongs to.
     * @param yCoord The Y position in relation to the current visible window this area belongs to.
     */
    public InterestPoint(int xCoord, int yCoord) {
        this.xCoord = xCoord;
        this.yCoord = yCoord;
    }

    public InterestPoint(int xCoord, int yCoord, View.OnClickListener onClickListener) {
        this.xCoord = xCoord;
        this.yCoord = yCoord;
        this.onClickListener = onClickListener;
    }

    public abstract int getDiameter();

    /**
     * @return the diameter used for knowing when a motion event is within this control's region.
     * In standard cases it should just be returning getDiameter().
     */
    public int getHitBoxDiameter() {
        return getDiameter();
    }

    /**
     * @return the View for this point of interest.
     */
    public abstract View createView(Activity context, ViewGroup parent);
}
