/*
 * Adapter that supplies square ImageViews of 100 density-independent pixels for a Gallery from a
 * Bitmap list. setImages replaces the list and refreshes the view, and a null list counts as
 * empty.
 */
package xiao.com.speechgame.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

public class GalleryImageAdapter extends BaseAdapter {

    private Context context;
    private List images;

    public GalleryImageAdapter(Context c) {
        context = c;
    }

    public void setImages(List bitmaps) {
        this.images = bitmaps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end, or a null list, returns null instead of throwing.
        return images != null && position < images.size() ? images.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;

        if (convertView == null) {
            // Converts 100 dp to pixels, e.g. a density of 2.0 gives 200 by 200 pixels.
            float density = context.getResources().getDisplayMetrics().density;
            image = new ImageView(context);
            image.setLayoutParams(new Gallery.LayoutParams((int) (density * 100), (int) (density * 100)));
        } else {
            // A recycled view is reused as is; only its bitmap and scale type change.
            image = (ImageView) convertView;
        }

        // Each element must be a Bitmap, because the raw List is cast here.
        image.setImageBitmap((Bitmap) images.get(position));

        image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        return image;
    }

}
