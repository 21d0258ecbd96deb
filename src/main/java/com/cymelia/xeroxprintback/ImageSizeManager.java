package com.cymelia.xeroxprintback;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps localized print-size names to sizes in hundredths of a millimetre, and crops and scales
 * decoded images toward the selected size.
 */
public class ImageSizeManager 
{
    //=========================================================================
    // member variables
    //=========================================================================

    private Map<String,ImageSize> m_oImageSizesMap = null;
    /**
     * Used to resolve the localized size names that serve as map keys.
     */
    private Context			      m_oContext = null;
    
    //=========================================================================
    // constructor
    //=========================================================================

    public ImageSizeManager( Context oContext )
    {
        m_oContext = oContext;
        InitializeImageSizeMap();
    }

    //=========================================================================
    // scale an image that is larger than the user set desired image size
    //=========================================================================

    public Bitmap ScaleImage( InputStream oImageIS, SettingsManager oSettingsManager )
    {
    	// On any exception the method returns whatever bitmap this holds at that moment, which may
    	// be the decoded or rotated image, uncropped.
    	Bitmap oOriginalBitmap = null;
    	
        try
        {
        	if( oImageIS == null || oSettingsManager == null )
        	{
        		return null;
        	}
        	
        	// create some memory for the image processing
        	System.gc();

            //--------------------------------------------------------------------
            // Create scaling option to read file and reduce memory consumption.
            // Scale by 5 starts have small bitmap to start with.
            //--------------------------------------------------------------------
         
            BitmapFactory.Options oBitmapOptions = new BitmapFactory.Options();
            // The decoder uses only powers of two, so 5 acts as 4. Example: a 4000x3000 photo
            // decodes to 1000x750.
            oBitmapOptions.inSampleSize = 5;

            //--------------------------------------------------------------------
            // read the bitmap from the stream
            //--------------------------------------------------------------------
            
            oOriginalBitmap = BitmapFactory.decodeStream( oImageIS, null, oBitmapOptions );
            if( oOriginalBitmap == null )
            {
            	return oOriginalBitmap;
            }

            //--------------------------------------------------------------------
            // get the original image size and desired final size from the settings
            //--------------------------------------------------------------------

            int iOrigWidth  = oOriginalBitmap.getWidth();
            int iOrigHeight = oOriginalBitmap.getHeight();

            // convert final image size from hundredths of a millimetre to pixels
            // at 96 dpi

            float finalSizeX  = ( float )( oSettingsManager.GetImageSizeX() / 100 * 3.779527559055118 );
            float finalSizeY  = ( float )( oSettingsManager.GetImageSizeY() / 100 * 3.779527559055118 );

            //--------------------------------------------------------------------
            // swap orientation if images are not the same
            //--------------------------------------------------------------------

            int iActualWidth = iOrigWidth;
            int iActualHeight = iOrigHeight;
            // When the image and the target differ in orientation, the compared dimensions are
            // swapped so both are in the target's orientation. A square image counts as portrait.
            if( iOrigWidth > iOrigHeight )
            {
            	if( finalSizeX < finalSizeY )
            	{
	            	// swap width and height
	            	int tmpSize = iActualHeight;
	            	iActualHeight = iActualWidth;
	            	iActualWidth  = tmpSize;
            	}
            }
            else if( finalSizeX > finalSizeY )
            {
	            // swap width and height
	            int tmpSize = iActualHeight;
	            iActualHeight = iActualWidth;
	            iActualWidth  = tmpSize;
            }

            //--------------------------------------------------------------------
            // check if the image is larger than the desired size
            //--------------------------------------------------------------------

            if( finalSizeY >= iActualHeight ||
                finalSizeX >= iActualWidth )
            {
                //---------------------------------------------------------------
                // image is not larger than desired so leave as is
                //---------------------------------------------------------------

                return oOriginalBitmap;
            }
            
            //--------------------------------------------------------------------
            // determine if the conversion is to portrait or landscape mode
            //--------------------------------------------------------------------

            Matrix oRotationMatrix = new Matrix();
            // Landscape sources are always turned 90 degrees; the rotated bitmap's width and
            // height are swapped.
            if( iOrigWidth > iOrigHeight )
            {
                // change to portrait by rotating 90 degrees
                oRotationMatrix.preRotate( 90 );
                System.gc();
                oOriginalBitmap = Bitmap.createBitmap( oOriginalBitmap, 0, 0, iOrigWidth, iOrigHeight, oRotationMatrix, true );
            }

            //--------------------------------------------------------------------
            // calculate the offset into the original image
            //--------------------------------------------------------------------

            int yRatioSize = 0;
            int xRatioSize = 0;
            int xOffset = 0;
            int yOffset = 0;

            // measured on the bitmap as it is now, after any rotation
            xRatioSize = ( int )( finalSizeX / finalSizeY * oOriginalBitmap.getHeight() );
            yRatioSize = ( int )( finalSizeY / finalSizeX * oOriginalBitmap.getWidth()  );

            // check if the scale x size less than the original x size. if it is, then
            // we crop x section from the original image.  if not then crop y section.
            if( xRatioSize < oOriginalBitmap.getWidth() )
            {
                // the new x size will be less than the original x size so scale the x size 
                // and the y size will be the same as the original. calculate x offsets
                xOffset = ( oOriginalBitmap.getWidth() - xRatioSize ) / 2;
                yOffset = 0;
            }
            else
            {
                // the new y size will be less than the original y size so scale the y size 
                // and the x size will be the same as the original. calculate y offsets
                yOffset = ( oOriginalBitmap.getHeight() - yRatioSize ) / 2;
                xOffset = 0;
            }

            //--------------------------------------------------------------------
            // create new bitmap from the original
            //--------------------------------------------------------------------
            
            Bitmap oResizedBitmap = Bitmap.createBitmap( ( int )( finalSizeX ), 
                                                         ( int )( finalSizeY ), 
                                                         Bitmap.Config.ARGB_8888 );

            Rect oSourceRect = new Rect( 0, 
                                         0, 
                                         oOriginalBitmap.getWidth(), 
                                         oOriginalBitmap.getHeight() );

            Rect oDestRect = new Rect( 0, 
                                       0, 
                                       ( int )( finalSizeX ), 
                                       ( int )( finalSizeY ) );

            // inset trims both sides by the offset, so the crop stays centred. drawBitmap scales
            // the source rect to fill the destination rect.
            oSourceRect.inset( xOffset, yOffset );
            // A negative offset insets the destination instead, leaving an unpainted (transparent)
            // border of that size.
            oDestRect.inset( Math.max( 0, -xOffset ), 
                             Math.max( 0, -yOffset ) );
            
            Canvas canvas = new Canvas( oResizedBitmap );
            canvas.drawBitmap( oOriginalBitmap, oSourceRect, oDestRect, null );

            oOriginalBitmap = oResizedBitmap;
        }
        catch( Exception e )
        {
        	e.printStackTrace();
        }
        
        return oOriginalBitmap;
    }
    
    //=========================================================================
    // load a bitmap but modify bitmap options to load smaller memory image
    //=========================================================================

    public Bitmap ReadBitmap( Uri selectedImage )
    {
        //--------------------------------------------------------------------
        // Create scaling option to read file and reduce memory consumption
        //--------------------------------------------------------------------
     
        Bitmap oBitmap = null;
        BitmapFactory.Options oBitmapOptions = new BitmapFactory.Options();

        oBitmapOptions.inSampleSize = 5;

        AssetFileDescriptor fileDescriptor = null;

        try
        {
            // If the URI cannot be opened, the method returns null.
            fileDescriptor = m_oContext.getContentResolver().openAssetFileDescriptor( selectedImage, "r" );
        }
        catch( Exception e )
        {
        	e.printStackTrace();
        }
        finally
        {
            if( fileDescriptor != null )
            {
                try
                {
                    oBitmap = BitmapFactory.decodeFileDescriptor( fileDescriptor.getFileDescriptor(), null, oBitmapOptions );
				    // The descriptor is closed right after decoding. A decode failure also returns
				    // null.
				    fileDescriptor.close();
			    }
                catch( IOException e )
                {
				    e.printStackTrace();
			    }
            }
        }
        
        return oBitmap;
    }
    
    //=========================================================================
    // recycle a bitmap and free its memory
    //=========================================================================

    public static void CleanBitmap( Bitmap oBitmap )
    {
    	// The bitmap must not be null and cannot be drawn again after this call.
    	oBitmap.recycle();
    	System.gc();
    }
    
    //=========================================================================
    // initialize the image size map
    //=========================================================================

    private void InitializeImageSizeMap()
    {
    	// Keys are localized strings, so lookups must use the same resource text as the current
    	// locale. If two names resolve to the same text, the later put wins.
    	m_oImageSizesMap = new HashMap<String,ImageSize>();
    	
    	// size values are in hundredths of a millimetre
    	m_oImageSizesMap.put( m_oContext.getString( R.string.image_size_3_5x5  ),   new ImageSize( 8890, 12700 ) );
    	// Values are inches times 2540, width first and always the shorter side. Example: 4 in =
    	// 10160.
    	m_oImageSizesMap.put( m_oContext.getString( R.string.image_size_4x6  ),     new ImageSize( 10160, 15240 ) );
    	m_oImageSizesMap.put( m_oContext.getString( R.string.image_size_5x7  ),     new ImageSize( 12700, 17780 ) );
    	m_oImageSizesMap.put( m_oContext.getString( R.string.image_size_6x8  ),     new ImageSize( 15240, 20320 ) );
    	m_oImageSizesMap.put( m_oContext.getString( R.string.image_size_8x10 ),     new ImageSize( 20320, 25400 ) );
    	m_oImageSizesMap.put( m_oContext.getString( R.string.image_size_8x12 ),     new ImageSize( 20320, 30480 ) );
    	m_oImageSizesMap.put( m_oContext.getString( R.string.image_size_10x12 ),    new ImageSize( 25400, 30480 ) );
    	m_oImageSizesMap.put( m_oContext.getString( R.string.image_size_10x15 ),    new ImageSize( 25400, 38100 ) );
    	m_oImageSizesMap.put( m_oContext.getString( R.string.image_size_11x14 ),    new ImageSize( 27940, 35560 ) );
    	m_oImageSizesMap.put( m_oContext.getString( R.string.image_size_11x17 ),    new ImageSize( 27940, 43180 ) );
    }

    //=========================================================================
    // get the image sizes
    //=========================================================================

    public int GetImageSizeX( String sImageSizeKey )
    {
    	// An unknown key gives 0 rather than an exception.
    	if( m_oImageSizesMap.containsKey( sImageSizeKey ) )
    	{
    		return m_oImageSizesMap.get( sImageSizeKey ).GetImageSizeX();
    	}
    	return 0;
    }
    
    public int GetImageSizeY( String sImageSizeKey )
    {
    	if( m_oImageSizesMap.containsKey( sImageSizeKey ) )
    	{
    		return m_oImageSizesMap.get( sImageSizeKey ).GetImageSizeY();
    	}
    	return 0;
    }

    /**
     * Exact match on the ordered pair, so a swapped (landscape) pair finds nothing and null is
     * returned. All pairs are distinct, so at most one key matches.
     */
    public String GetImageSizeKey( int nSizeX, int nSizeY )
    {
    	Set<String> oKeys = m_oImageSizesMap.keySet(); 
    	for( String sKey : oKeys )
    	{
    		if( m_oImageSizesMap.get( sKey ).GetImageSizeX() == nSizeX &&
    			m_oImageSizesMap.get( sKey ).GetImageSizeY() == nSizeY )
    		{
    			return sKey;
    		}
    	}

    	return null;
    }

    /**
     * Returns a new list in HashMap iteration order, not the order of the entries above.
     */
    public List<String> GetImageSizes()
    {
    	Set<String> aKeys = m_oImageSizesMap.keySet();
    	List<String> oKeys = new ArrayList<String>();
    	for( String sKey : aKeys )
    	{
    		oKeys.add( sKey );
    	}
    	
    	return oKeys;
    }
   
    /**
     * Non-static inner class, so each instance holds a reference to its ImageSizeManager.
     */
    public class ImageSize 
    {
    	private int m_iSizeX;
    	private int m_iSizeY;
    	
    	public ImageSize( int iSizeX, int iSizeY )
    	{
    		m_iSizeX = iSizeX;
    		m_iSizeY = iSizeY;
    	}
    	
    	public int GetImageSizeX()
    	{
    		return m_iSizeX;
    	}

    	public int GetImageSizeY()
    	{
    		return m_iSizeY;
    	}

    	public void SetImageSizeX( int iSizeX )
    	{
    		m_iSizeX = iSizeX; 
    	}

    	public void SetImageSizeY( int iSizeY )
    	{
    		m_iSizeY = iSizeY; 
    	}
    }
}
