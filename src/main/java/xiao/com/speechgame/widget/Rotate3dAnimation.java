package xiao.com.speechgame.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 一个使用camera以在旋转时有3D效果的动画
 */
public class Rotate3dAnimation extends Animation {
    /** 	定义旋转坐标轴 */
    private int axis;

    /** 旋转开始角度 */
    private float mFromDegrees;

    /** 旋转结束角度 */
    private float mToDegrees;

    /** X轴坐标 */
    private float mPivotX;

    /** X轴坐标类型 */
    private int mPivotXType = ABSOLUTE;

    /** Y轴坐标 */
    private float mPivotY;

    /** Y轴坐标类型 */
    private int mPivotYType = ABSOLUTE;

    /** 缩放X轴基准数据 */
    private float mPivotXScale;

    /** 缩放Y轴基准数据 */
    private float mPivotYScale;

    /** 使用camera */
    private Camera mCamera;

    /**
     * Creates a new 3D rotation around the given axis (0 = X, 1 = Y, 2 = Z).
     * The rotation is defined by its start angle and its end angle. Both
     * angles are in degrees. The rotation is performed around a center point
     * on the 2D space, definied by a pair of X and Y coordinates. When the
     * animation starts, a transformation is applied to the mView. The
     * transformation is applied sequentially during the animation.
     *
     * @param axis
     *            the rotation axis
     * @param fromDegrees
     *            the start angle of the 3D rotation
     * @param toDegrees
     *            the end angle of the 3D rotation
     * @param pivotXValue
     *            the X center of the 3D rotation
     * @param pivotYValue
     *            the Y center of the 3D rotation
     */
    public Rotate3dAnimation(int axis, float fromDegrees, float toDegrees, int pivotXtype, float pivotXValue,
                             int pivotYType, float pivotYValue) {
        this.axis = axis;
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
        mPivotX = pivotXValue;
        mPivotXType = pivotXtype;
        mPivotY = pivotYValue;
        mPivotYType = pivotYType;
        // For ABSOLUTE pivots the values can be used right away; other types stay unresolved until
        // initialize.
        computePivot();
    }

    public Rotate3dAnimation(Context context, AttributeSet attr) {
        super(context, attr);
        // The fields from XML are not read here, so the axis stays 0 and the angles and pivots
        // stay 0.
        computePivot();
    }

    private void computePivot() {
        if (mPivotXType == ABSOLUTE) {
            mPivotXScale = mPivotX;
        }
        if (mPivotYType == ABSOLUTE) {
            mPivotYScale = mPivotY;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = mFromDegrees;
        // The angle is interpolated linearly; for example from 0 to 90 at time 0.5 gives 45
        // degrees.
        float degrees = fromDegrees + (mToDegrees - fromDegrees) * interpolatedTime;

        final Matrix matrix = t.getMatrix();

        // mCamera is only created in initialize, so this method must not run before initialize.
        mCamera.save();
        switch (axis) {
            case 0:
                mCamera.rotateX(degrees);
                break;
            case 1:
                mCamera.rotateY(degrees);
                break;
            case 2:
                mCamera.rotateZ(degrees);
                break;
            // Any axis other than 0, 1 or 2 gives no rotation, only the pivot translates below,
            // which cancel out.
            default:
                break;
        }
        mCamera.getMatrix(matrix);
        mCamera.restore();

        // The pre and post translate make the rotation happen around the resolved pivot instead of
        // the origin.
        matrix.preTranslate(-mPivotXScale, -mPivotYScale);
        matrix.postTranslate(mPivotXScale, mPivotYScale);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCamera = new Camera();
        // The final pivots are resolved here from the view and parent sizes, replacing the ones
        // set in computePivot.
        mPivotXScale = resolveSize(mPivotXType, mPivotX, width, parentWidth);
        mPivotYScale = resolveSize(mPivotYType, mPivotY, height, parentHeight);
    }

}
