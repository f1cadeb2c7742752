/*
 * List adapter that draws each call template as a row with a name, a picture and a delete icon.
 * When type is 1 the picture is a drawable resource looked up by its stored name. For any other
 * type it is decoded from a file at reduced resolution and then stretched to 70 by 70 pixels.
 * Delete taps are passed by list position to the hosting activity. Rows are inflated anew on every
 * call and the recycled view is not reused.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

@SuppressLint("ViewHolder")
public class TemplateAdapter extends ArrayAdapter<CallTemplate> {

    private Activity activity;
    private List<CallTemplate> items;

    /**
     * The host activity must implement this; getView casts the activity to it when a delete button
     * is tapped.
     */
    public interface DeleteRequestListener {
        void onItemDelete(int position);
    }

    public TemplateAdapter(Activity activity, List<CallTemplate> items) {
        super(activity, R.layout.list_suggested, items);
        this.activity = activity;
        this.items = items;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedHeight, int wantedWidth) {
        Matrix m = new Matrix();
        // The x and y factors are set separately, so the aspect ratio is not kept: a 140 by 70
        // source scaled to 70 by 70 gets factors 0.5 and 1.
        m.setScale((float) wantedWidth / bitmap.getWidth(), (float) wantedHeight / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
    }

    public Bitmap loadThumbnail(File f) {
        try {
            final int THUMBNAIL_SIZE = 70;
            //decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image dimensions and decodes no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, options);
            int scale = 1;
            // Doubles the sample size while halving again would stay at or above 70 on both sides.
            // Example: for 600 by 400, scale goes 1, 2, 4 and stops, because 600/4/2 is 75 but
            // 400/8 is 50, so the image decodes at about 150 by 100.
            while(options.outWidth / scale / 2 >= THUMBNAIL_SIZE && options.outHeight / scale / 2 >= THUMBNAIL_SIZE)
                scale *= 2;
            //decode with inSampleSize
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = scale;
            // A new stream is opened because the bounds pass has already read the first one.
            return BitmapFactory.decodeStream(new FileInputStream(f), null, o);
        } catch (FileNotFoundException e) {}
        // Null for a missing file; getView shows img_blank for this and for any null decode
        // result.
        return null;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.list_suggested, null, true);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.icon);
        ImageView deleteButton = (ImageView) rowView.findViewById(R.id.delete_button);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.item);
        txtTitle.setText(items.get(position).getName());

        if (items.get(position).getType() != 1) {
            Bitmap bitmap = loadThumbnail(new File(items.get(position).getImage()));
            if (bitmap != null)
                imageView.setImageBitmap(scaleBitmap(bitmap, 70, 70));
            else
                imageView.setImageResource(R.drawable.img_blank);
        }
        else {
            // Resolves the stored image string as a drawable name in this package; an unknown name
            // yields id 0.
            int imageResourceId = activity.getResources().getIdentifier(items.get(position).getImage(), "drawable", activity.getPackageName());
            imageView.setImageResource(imageResourceId);
        }

        // The last four entries cannot be deleted
        if (position < items.size() - 4) {
            // With 6 items, only positions 0 and 1 get a visible button; with 4 or fewer items
            // none do.
            deleteButton.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the row layout unchanged, and a hidden view receives no taps even
            // though the listener below is still attached.
            deleteButton.setVisibility(View.INVISIBLE);
        }

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DeleteRequestListener)activity).onItemDelete(position);
            }
        });

        return rowView;
    }

}
