package xiao.com.speechgame.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery that lays out its children as a coverflow
 *
 */
public class GalleryFlow extends Gallery {

    /**
     * Graphics Camera used for transforming the matrix of ImageViews
     */
    private Camera                      mCamera                         = new Camera();

    /**
     * The maximum angle the child image will be rotated y-axis.
     */
    private int                         mMaxRotationAngle               = 60;

    /**
     * The maximum zoom on the centre Child
     */
    private int                         mMaxZoom                        = -150;

    /**
     * The Centre of the Coverflow
     */
    private int                         mCoveflowCenter                 = 0;

    /**
     * Constructor let's the mView xml call the constructor Needs an
     * implementation
     *
     * @param context App's Context
     */
    public GalleryFlow(final Context context) {
        this(context, null);
    }

    /**
     * Constructor let's the mView xml call the constructor Needs an
     * implementation
     *
     * @param context App's Context
     * @param attrs Attribute for use by the mView itself when laid out and
     * inflated
     */
    public GalleryFlow(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GalleryFlow(final Context context, final AttributeSet attrs, final int defStyle) {

        super(context, attrs, defStyle);

        // this is necessary to tell the gallery to use the static transformation :)
        setStaticTransformationsEnabled(true);

        // Enables a custom child drawing order, but the base Gallery order is kept because
        // getChildDrawingOrder is not overridden.
        setChildrenDrawingOrderEnabled(true);
    }



    /**
     * A little helper method to return the center point of the given view object
     *
     * @param mView given view object
     * @return given the x axis middle point of mView
     */
    private int getChildCenter(final View mView) {

        return mView.getLeft() + mView.getWidth() / 2;
    }

    /**
     * Transforms a given mView through and angle, it is done applying a Matrix
     *
     * @param mView	  given mView
     * @param mTransformation given mTransformation
     * @param mRotationAngle  given mRotationAngle
     */
    private void applyRotation(final View mView, final Transformation mTransformation,
                               final int mRotationAngle) {

        final Camera mCamera = this.mCamera;
        mCamera.save();

        final Matrix imageMatrix = mTransformation.getMatrix();

        final int mHeight = mView.getHeight();
        final int mWidth = mView.getWidth();
        final int mRotation = Math.abs(mRotationAngle);

        // The camera first moves back by mMaxZoom (-150 by default), so every child starts out at
        // the same depth.
        mCamera.translate(0.0f, 0.0f, this.mMaxZoom);

        // As the angle of the mView gets less, zoom in
        if (mRotation < this.mMaxRotationAngle) {
            // This adds a second z shift that grows with the angle; for example 20 degrees gives
            // 20*1.5-150 = -120, which is less than -150 at 0 degrees. Children at or past the
            // maximum angle get no second shift.
            final float zoomAmount = mRotation * 1.5f + this.mMaxZoom;

            mCamera.translate(0.0f, 0.0f, zoomAmount);
        }

        mCamera.rotateY(mRotationAngle);
        mCamera.getMatrix(imageMatrix);
        // The pre and post translates move the pivot to the child's centre, so it rotates about
        // its own middle instead of its top-left corner.
        imageMatrix.postTranslate(mWidth/2, mHeight/2);
        imageMatrix.preTranslate(-(mWidth/2), -(mHeight/2));
        // Pairs with save() above, so the shared camera carries no state from one child to the
        // next.
        mCamera.restore();
    }

    /**
     * @return The center of the coverflow.
     */
    private int getCenterOfCoverflow() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    /**
     * Calls all transformations to child
     */
    @Override
    protected boolean getChildStaticTransformation(final View mView, final Transformation mTransformation) {

        // The super result is thrown away; clear() below resets the transformation before this
        // class fills in its own matrix.
        super.getChildStaticTransformation(mView, mTransformation);

        final int mChildCenter = getChildCenter(mView);
        final int mChildWidth = mView.getWidth();
        int mRotationAngle;
        mTransformation.clear();
        mTransformation.setTransformationType(Transformation.TYPE_MATRIX);
        // if we are at the center, then only zoom
        if (mChildCenter == this.mCoveflowCenter) {
            mRotationAngle = 0;
            this.applyRotation(mView, mTransformation, mRotationAngle);
        }
        else {

            // The angle is proportional to the child's offset from the centre, measured in child
            // widths; for example with width 100, an offset of 50 gives 0.5*60 = 30 degrees. A
            // child that has not been measured yet (width 0) gives a float infinity that the int
            // cast clamps.
            mRotationAngle = (int) ((float) (this.mCoveflowCenter - mChildCenter) / mChildWidth
                      * this.mMaxRotationAngle);
            if (Math.abs(mRotationAngle) > this.mMaxRotationAngle) {
                // Limits the angle to plus or minus mMaxRotationAngle and keeps its sign, so
                // children far from the centre stay turned at the maximum.
                mRotationAngle = (mRotationAngle < 0) ? -this.mMaxRotationAngle
                                 : this.mMaxRotationAngle;

            }

            this.applyRotation(mView, mTransformation, mRotationAngle);
        }
        // On newer platforms the child is invalidated so it gets a new transformation while
        // scrolling.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            mView.invalidate();
        return true;
    }


    public int getMaxRotationAngle() {
        return this.mMaxRotationAngle;
    }

    public int getMaxZoom() {
        return this.mMaxZoom;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {

        // The centre is cached here, so it only changes on a resize; changing the padding later
        // leaves it out of date.
        this.mCoveflowCenter = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Set the max rotational angle of each image
     *
     * @param maxRotationAngle int (in degrees)
     */
    public void setMaxRotationAngle(final int maxRotationAngle) {

        // Takes effect the next time the children are transformed; 0 would stop all rotation.
        this.mMaxRotationAngle = maxRotationAngle;
    }

    /**
     * Set the max zoom of the centre child
     *
     * @param maxZoom camera z translation
     */
    public void setMaxZoom(final int maxZoom) {

        this.mMaxZoom = maxZoom;
    }
}
