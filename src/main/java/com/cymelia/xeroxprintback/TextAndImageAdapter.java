package com.cymelia.xeroxprintback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for rows made of text and an icon
 */
public class TextAndImageAdapter extends BaseAdapter {
    
    /** Remember our context so we can use it when constructing views. */
    private Context m_oContext;    
    
    private List<TextWithImage> m_oItemList = new ArrayList<TextWithImage>();
	
    
    public TextAndImageAdapter(Context context, ListView listView)
    {
    	this.m_oContext = context;
    }
    
    /**
     * Adds a picture and text pair to the adapter.
     * @param it Item to add
     */
    public void addItem(TextWithImage it) { m_oItemList.add(it); }
    
    /**
     * Sets the list of items for this adapter.
     * @param lit The list to use
     */
    public void setListItems(List<TextWithImage> lit) { m_oItemList = lit; }
        
    /** @return The number of items in the list */
    public int getCount() { return m_oItemList.size(); }

    
    /** @return The item at the given index */
    public Object getItem(int position) { return m_oItemList.get(position); }
    

    // The list asks these to know which rows can be clicked
    public boolean areAllItemsEnabled() { return false; }   
    public boolean isEnabled(int position) { return m_oItemList.get(position).isSelectable(); }

    
    /** @return The array index of the parameter */
    public long getItemId(int position) { return position; }
    
    
    /**
     * Make a view to hold each row.
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {    	
        TextAndImageView btv;
        if (convertView == null)
        {
            btv = new TextAndImageView(this.m_oContext, this.m_oItemList.get(position));
        }
        else 
        {
            btv = (TextAndImageView) convertView;
            btv.setText(this.m_oItemList.get(position).getText());
            btv.setIcon(this.m_oItemList.get(position).getIcon());
        }
        return btv;
    }
    
    /**
     * Inner class to build our row views
     */
    public class TextAndImageView extends LinearLayout
    {
    	public TextView m_oTextPortion;
        private ImageView m_ImagePortion;

        public TextAndImageView(Context context, TextWithImage oTextWithImage)
        {
            super(context);
            
            setOrientation(HORIZONTAL);

            this.m_ImagePortion = new ImageView(context);
            this.m_ImagePortion.setImageDrawable(oTextWithImage.getIcon());
            this.m_ImagePortion.setAdjustViewBounds(true);
            this.m_ImagePortion.setScaleType(ImageView.ScaleType.FIT_XY);
            this.m_ImagePortion.setPadding(0, 2, 5, 0);
            
            WindowManager oWindowManager = (WindowManager)TextAndImageAdapter.this.m_oContext.getSystemService(Context.WINDOW_SERVICE);
            Display oDisplay = oWindowManager.getDefaultDisplay();
            int iWidth = oDisplay.getWidth();
            int iHeight = oDisplay.getHeight();
            
            LinearLayout.LayoutParams ThumbnailLayoutParams;

            if ((oDisplay.getOrientation()==Surface.ROTATION_0 || oDisplay.getOrientation()==Surface.ROTATION_180) &&
            		iWidth<600 && iHeight< 1024)
            {
                ThumbnailLayoutParams = new LinearLayout.LayoutParams(90, 90);
            }
            else if((oDisplay.getOrientation()==Surface.ROTATION_90  || oDisplay.getOrientation()==Surface.ROTATION_270) && 
            		iWidth< 1024 && iHeight<600)
            {
            	ThumbnailLayoutParams = new LinearLayout.LayoutParams(90, 90);
            }
            else // Bigger screen
            {
            	ThumbnailLayoutParams = new LinearLayout.LayoutParams(110, 110);
            }
            
            addView(this.m_ImagePortion, ThumbnailLayoutParams);
            this.m_oTextPortion = new TextView(context);
            this.m_oTextPortion.setText(oTextWithImage.getText());
            this.m_oTextPortion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
            layoutParams.bottomMargin = 15;
            layoutParams.topMargin = 15;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            addView(this.m_oTextPortion, layoutParams);
        }

        public void setText(String words)
        {
        	this.m_oTextPortion.setText(words);
        }

        public void setIcon(Drawable bullet)
        {
        	this.m_ImagePortion.setImageDrawable(bullet);
        }        

    }

}
