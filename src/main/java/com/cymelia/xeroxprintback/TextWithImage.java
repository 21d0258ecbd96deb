/*
 * Holds one list row's text, icon and clickable flag, and orders rows by their text with
 * String.compareTo, which is case-sensitive.
 */
package com.cymelia.xeroxprintback;

import android.graphics.drawable.Drawable;

/**
 * Defines the values for a list item. 
 */
public class TextWithImage implements Comparable<TextWithImage>
{
    private String m_sTextPortion = "";
    private Drawable m_oImagePortion;
    /**
     * Rows start out clickable.
     */
    private boolean m_bIsSelectable = true;

    public TextWithImage(String text, Drawable bullet)
    {
    	this.m_oImagePortion = bullet;
    	this.m_sTextPortion = text;
    }

    public boolean isSelectable() { return this.m_bIsSelectable; }
    
    public void setSelectable(boolean selectable) { this.m_bIsSelectable = selectable; }    
    
    public String getText() { return this.m_sTextPortion; }

    public void setText(String text) { this.m_sTextPortion = text; }

    public void setIcon(Drawable icon) { this.m_oImagePortion = icon; }

    public Drawable getIcon() { return this.m_oImagePortion; }

    public void deleteIcon()
    {
    	this.m_oImagePortion = null;
    	// Clearing the field lets the drawable be collected if nothing else holds it; System.gc
    	// only requests a collection.
    	System.gc();
    }
    
    public int compareTo(TextWithImage other)
    {
    	// A null text on this row throws IllegalArgumentException, while a null text on the other
    	// row makes String.compareTo throw NullPointerException.
    	if(this.m_sTextPortion != null)
    	{
    		return this.m_sTextPortion.compareTo(other.getText());
    	}
        else 
        {
        	throw new IllegalArgumentException();
		}
    }
}
