/*
 * Builds a two-state icon for a day number and caches it. It inflates a small layout, measures and
 * lays it out, and renders it to a bitmap twice: grey text on the default background, then orange
 * text on the pressed background. The two bitmaps go into a StateListDrawable. The cache is static
 * and keyed by the number, so later calls return the same drawable object.
 */
package ru.brivarix.ott.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.brivarix.ott.R;

public final class DayIconFactory {
	
	/**
	 * The initial capacity of 31 is only a sizing hint; other keys still fit.
	 */
	private static SparseArray<StateListDrawable> iconCache = new SparseArray<StateListDrawable>(31);
	
	public static StateListDrawable getDayIcon(Context context, int id) {
        StateListDrawable icon = iconCache.get(id);
        if (icon == null) {			
            icon = new StateListDrawable();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View layout = inflater.inflate(R.layout.day_icon_layout, null, false);
	        TextView date = (TextView) layout.findViewById(R.id.date);
	        ImageView image = (ImageView) layout.findViewById(R.id.img);
            layout.setDrawingCacheEnabled(true);
            layout.setLayoutParams(new ViewGroup.LayoutParams(image.getWidth(), image.getHeight()));

            // The view has no parent, so it is measured with unspecified specs to get its natural
            // size. layout() then gives it bounds, which it needs before its drawing cache can be
            // built.
            layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
            
            // The number is shown as plain text; for example, 5 becomes "5".
            date.setText(id + "");
            image.setImageResource(R.drawable.btn_date_default);
            date.setTextColor(Color.rgb(145, 145, 145));
            
            layout.buildDrawingCache(true);
            // The cached bitmap is copied before the cache is destroyed, so the drawable keeps its
            // own pixels.
            BitmapDrawable normalIcon = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(layout.getDrawingCache()));
            // The first cache is dropped so the next buildDrawingCache renders the pressed look
            // again, not the normal one.
            layout.destroyDrawingCache();
            
            image.setImageResource(R.drawable.btn_date_pressed);
            date.setTextColor(Color.rgb(251, 173, 29));
            layout.buildDrawingCache(true);
            BitmapDrawable pressedIcon = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(layout.getDrawingCache()));

            // StateListDrawable uses the first entry that matches, and WILD_CARD matches any
            // state, so the pressed entry has to be added first.
            icon.addState(new int[]{android.R.attr.state_pressed}, pressedIcon);
            icon.addState(StateSet.WILD_CARD, normalIcon);
            
            iconCache.put(id, icon);            
        }  
		
		return icon;
	}

}
