package xiao.com.speechgame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class BitmapUtils {
    private static final int REFLECTION_GAP = 4;

    /**
     * 图片下方加上渐隐的倒影
     */
    public static Bitmap createReflectedBitmap(Context context, int resId) {
        Bitmap src = BitmapFactory.decodeResource(context.getResources(), resId);
        int width = src.getWidth();
        int height = src.getHeight();

        // Vertical flip of the lower half only. For a 100 px image, rows 50 to 99 are mirrored
        // below a 4 px gap, and the result is 154 px tall. An odd height drops one row to integer
        // division.
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        Bitmap reflection = Bitmap.createBitmap(src, 0, height / 2, width, height / 2, matrix, false);

        Bitmap result = Bitmap.createBitmap(width, height + REFLECTION_GAP + height / 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(reflection, 0, height + REFLECTION_GAP, null);

        Paint paint = new Paint();
        // Alpha fades from 0x70 to 0 between the original's bottom edge and the result's bottom
        // edge.
        paint.setShader(new LinearGradient(0, height, 0, result.getHeight(),
                0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
        // DST_IN keeps what is already drawn and scales its alpha by the gradient, so only the
        // reflection area fades.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height, width, result.getHeight(), paint);
        return result;
    }
}
