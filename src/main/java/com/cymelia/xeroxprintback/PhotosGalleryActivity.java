/*
 * Shows the device's external-storage images as a horizontal strip of thumbnails with a large
 * preview of the chosen one, and opens the settings screen to print it. onCreate and UpdateUI both
 * query the media store into the shared cursor m_oImageDataCursor and read its column indexes.
 * They then build an ImageAdapter whose count and thumbnails come from that same cursor, so the
 * cursor and indexes must be set before the adapter is made. A tap moves the cursor, redraws the
 * preview through ResetImageViewBitmap and GetDecodedBitmap, and stores the position in
 * SettingsManager, where the print button and later launches read it back. onResume rebuilds the
 * strip from a fresh query, and onDestroy closes the cursor and frees the last decoded bitmap.
 */
package com.cymelia.xeroxprintback;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class PhotosGalleryActivity extends Activity
{
	/**
	 * Request code sent with the print launch from the gallery's print button.
	 */
	private final int	REQUEST_CODE_PRINT		= 0;
	/**
	 * Index of the selected image in the cursor; it is restored from SettingsManager and reset to
	 * 0 when the stored value is at or past the image count.
	 */
	private int			m_iGalleryViewPosition	= 0;

	private Cursor	m_oImageDataCursor			= null;
	private int		m_iImageDataColumnIndex;
	private int		m_iImageDataIDColumnIndex;
	private Context	m_oContext					= null;
	private Gallery	m_oGalleryView				= null;

	private NetworkConnectionManager	m_oNetworkConnectionManager	= null;
	private SettingsManager				m_oSettingsManager			= null;
	private TextView					m_oNoPhotosTextView			= null;
	private ImageView					m_oImageView				= null;
	/**
	 * Scratch buffer handed to BitmapFactory as inTempStorage, so every decode reuses the same 16
	 * KB.
	 */
	private byte[]						m_bBMTempBuffer				= new byte[16384];
	/**
	 * Last bitmap returned by GetDecodedBitmap, which is also the bitmap the preview shows, so
	 * recycling the preview's bitmap recycles this one too.
	 */
	private Bitmap						m_oBitmapBuffer				= null;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_layout);

		// Setup runs inside one try block; if a step throws, the views and listeners after it are
		// not wired.
		try
		{
			m_oContext = this;

			// Get an instance of the settings manager with the current
			// context
			m_oSettingsManager = new SettingsManager(m_oContext);

			// Get a reference to the network connection
			// manager
			m_oNetworkConnectionManager = new NetworkConnectionManager(
					m_oContext);

			/*
			 * Read all the images that reside in external storage saved on the
			 * device
			 */
			FileManager oFileManager = new FileManager(m_oContext);
			// Without external storage no cursor is queried and none of the views below are wired;
			// only a toast is shown.
			if (oFileManager.HaveSDCard())
			{
				m_oImageDataCursor = GetImageDataCursor();
				if ((m_oImageDataCursor != null)
						&& (!m_oImageDataCursor.isClosed()))
				{				
					// The indexes are read once per cursor and reused by the tap handler, the
					// preview and the adapter's getView.
					m_iImageDataColumnIndex = m_oImageDataCursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					m_iImageDataIDColumnIndex = m_oImageDataCursor
							.getColumnIndexOrThrow(MediaStore.Images.Media._ID);

					m_oGalleryView = (Gallery) findViewById(R.id.photo_galleryview);
					ImageAdapter oImageAdapter = new ImageAdapter(m_oContext);
					int iStoredPosition = m_oSettingsManager
							.GetGalleryImagePosition();
					// A stored position at or past the image count falls back to the first image;
					// for example, with 5 images a stored 7 becomes 0.
					if ((iStoredPosition >= oImageAdapter.getCount()))
					{
						m_iGalleryViewPosition = 0;
					}
					else
					{
						m_iGalleryViewPosition = iStoredPosition;
					}

					m_oGalleryView.setAdapter(oImageAdapter);
					m_oGalleryView.setSelection(m_iGalleryViewPosition);
					m_oGalleryView
							.setOnItemClickListener(new AdapterView.OnItemClickListener()
							{
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id)
								{
									// moveToPosition returns false for an index outside the
									// cursor, so such a tap loads nothing.
									if ((m_oImageDataCursor != null)
											&& (!m_oImageDataCursor.isClosed())
											&& (m_oImageDataCursor
													.moveToPosition(position)))
									{
										if (m_oImageView != null)
										{
											String imagePath = m_oImageDataCursor
													.getString(m_iImageDataColumnIndex);
											ResetImageViewBitmap(imagePath);

											// The position is persisted so the print button and
											// the next launch pick the same image.
											m_oSettingsManager
													.SetGalleryImagePosition(position);
											m_iGalleryViewPosition = position;
										}
									}
								}

							});

					m_oNoPhotosTextView = (TextView) findViewById(R.id.photo_no_photos_found_tv);

					// Load the preview
					m_oImageView = (ImageView) findViewById(R.id.photo_pictureview);

					// An empty cursor fails moveToPosition(0), and that is how the no-photos
					// message gets chosen.
					if ((m_oImageDataCursor != null)
							&& (!m_oImageDataCursor.isClosed())
							&& (m_oImageDataCursor
									.moveToPosition(m_iGalleryViewPosition)))
					{
						String imagePath = m_oImageDataCursor
								.getString(m_iImageDataColumnIndex);
						ResetImageViewBitmap(imagePath);

						m_oNoPhotosTextView.setVisibility(View.GONE);
					}
					else
					{
						m_oNoPhotosTextView.setVisibility(View.VISIBLE);
					}

					Button btnPrint = (Button) findViewById(R.id.gallery_print_btn);
					btnPrint.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Read all the images that reside in external
							// storage saved on the device
							FileManager oFileManager = new FileManager(
									m_oContext);
							// With no storage card the tap does nothing at all.
							if (oFileManager.HaveSDCard())
							{
								// Without a connection the settings screen is not opened; a long
								// toast is shown instead.
								if (m_oNetworkConnectionManager.IsConnected())
								{
									try
									{
										Intent oSettingsIntent = new Intent();
										oSettingsIntent
												.setClassName(
														getString(R.string.package_context),
														getString(R.string.class_name_settings));
										oSettingsIntent
												.putExtra(
														getString(R.string.settings_enable_image_size_key),
														true);
																				
										// The print path reads its own fresh cursor and closes it
										// once the path is read, leaving the shared gallery cursor
										// open.
										Cursor cursor = GetImageDataCursor();
										int colIndex = cursor
												.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
										if ((colIndex >= 0)
												&& (colIndex < cursor
														.getColumnCount()))
										{

											int position = m_oSettingsManager
													.GetGalleryImagePosition();
											// A stored position outside 0 to count-1, such as -1,
											// is reset to 0 in both the field and SettingsManager,
											// so later reads see 0.
											if ((position >= cursor.getCount())
													|| (position < 0))
											{
												position = 0;
												m_iGalleryViewPosition = 0;
												m_oSettingsManager
														.SetGalleryImagePosition(0);
											}

											cursor.moveToPosition(position);
											String filePath = cursor
													.getString(colIndex);
											cursor.close();

											oSettingsIntent
													.putExtra(
															getString(R.string.settings_print_intent_uri_key),
															filePath);
											oSettingsIntent.setData(Uri
													.parse("file://"
															+ filePath));

											m_oSettingsManager
													.SetIsSendToPrint(false);
											startActivityForResult(
													oSettingsIntent,
													REQUEST_CODE_PRINT);
										}
										else
										{
											Toast.makeText(
													m_oContext,
													m_oContext
															.getText(R.string.invalid_image_data),
													Toast.LENGTH_SHORT).show();
										}
									}
									catch (Exception ex)
									{
										ex.printStackTrace();
									}
								}
								else
								{
									Toast.makeText(
											m_oContext,
											m_oContext
													.getString(R.string.cannot_print_network_unavailable),
											Toast.LENGTH_LONG).show();
								}
							}
						}
					});
				}
			}
			else
			{
				Toast.makeText(m_oContext,
						R.string.no_storage_card_dialog_message,
						Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Recycles the bitmap the preview currently shows before decoding the next one, so two full
	 * images are not held at once. The cast relies on the preview's drawable being a
	 * BitmapDrawable, as it is after setImageBitmap.
	 */
	private void ResetImageViewBitmap(String imagePath)
	{
		if (m_oImageView != null)
		{
			BitmapDrawable drawable = (BitmapDrawable) m_oImageView
					.getDrawable();

			if (drawable != null)
			{
				Bitmap bitmap = drawable.getBitmap();
				if (bitmap != null)
				{
					bitmap.recycle();
				}
			}
		}

		// A collection is requested after recycling so the freed memory can serve the decode that
		// follows.
		System.gc();

		m_oImageView.setImageBitmap(GetDecodedBitmap(imagePath));

	}

	/**
	 * Closes the old cursor, queries again, and rebuilds the adapter, selection and preview, so
	 * images added or removed while away are shown. onResume calls it, so it also runs right after
	 * onCreate on first launch.
	 */
	public void UpdateUI()
	{
		if (m_oImageDataCursor != null)
		{
			m_oImageDataCursor.close();
			m_oImageDataCursor = null;
		}
		
		m_oImageDataCursor = GetImageDataCursor();
		// Without the views onCreate wires (no storage card, or its setup failed) there is nothing
		// to update.
		if ((m_oImageDataCursor != null) && (!m_oImageDataCursor.isClosed()) && (m_oGalleryView != null))
		{
						
			m_iImageDataColumnIndex = m_oImageDataCursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			m_iImageDataIDColumnIndex = m_oImageDataCursor
					.getColumnIndexOrThrow(MediaStore.Images.Media._ID);

			ImageAdapter oImageAdapter = new ImageAdapter(m_oContext);
			int iStoredPosition = m_oSettingsManager.GetGalleryImagePosition();
			if ((iStoredPosition >= oImageAdapter.getCount()))
			{
				m_iGalleryViewPosition = 0;
			}
			else
			{
				m_iGalleryViewPosition = iStoredPosition;
			}

			m_oGalleryView.setAdapter(oImageAdapter);
			m_oGalleryView.setSelection(m_iGalleryViewPosition);

			// Load the preview
			if ((m_oImageDataCursor != null)
					&& (!m_oImageDataCursor.isClosed())
					&& (m_oImageDataCursor.moveToPosition(m_iGalleryViewPosition)))
			{				
				String imagePath = m_oImageDataCursor
						.getString(m_iImageDataColumnIndex);							
				ResetImageViewBitmap(imagePath);
				
				m_oNoPhotosTextView.setVisibility(View.GONE);
			}
			else
			{
				// With no image at the position, the preview is cleared and the no-photos message
				// is shown.
				m_oImageView.invalidate();
				m_oImageView.setImageDrawable(null);
				m_oNoPhotosTextView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	protected void onDestroy()
	{
		// The cursor and the last decoded bitmap belong to this activity and are released here,
		// before super.onDestroy.
		if (m_oImageDataCursor != null)
		{
			m_oImageDataCursor.close();
			m_oImageDataCursor = null;
		}

		if (m_oBitmapBuffer != null)
		{
			m_oBitmapBuffer.recycle();
			m_oBitmapBuffer = null;
		}

		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Decodes a downsampled bitmap, with the sample size chosen from the file size to limit
	 * memory. A sample size of N keeps every Nth pixel in each dimension, so memory drops by about
	 * N squared: 8 gives 1/64. The result is also kept in m_oBitmapBuffer. It is null if decoding
	 * fails.
	 */
	private Bitmap GetDecodedBitmap(String imagePath)
	{
		try
		{
			File bmFile = new File(imagePath);
			// A missing file has length 0 and so decodes with sample size 1.
			long fileSize = bmFile.length();
			
			android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			opts.inTempStorage = m_bBMTempBuffer;
			opts.inJustDecodeBounds = false;
			
			opts.inSampleSize = 1;
			
			// The ranges join up from 256 KB upward: 256 KB to under 1 MB gives 2, 1 MB to under 2
			// MB gives 4, and so on, while anything under 256 KB decodes at full size. A 1.5 MB
			// file gets 4, about 1/16 of the full pixel memory.
			if ((fileSize > 256 * 1024 - 1) && (fileSize < 1024 * 1024))
			{
				opts.inSampleSize = 2;
			}			
			else if ((fileSize > 1024 * 1024 - 1)
					&& (fileSize < 2 * 1024 * 1024))
			{
				opts.inSampleSize = 4;								
			}
			else if ((fileSize > 2 * 1024 * 1024 - 1)
					&& (fileSize < 3 * 1024 * 1024))
			{
				opts.inSampleSize = 6;
			}
			else if ((fileSize > 3 * 1024 * 1024 - 1)
					&& (fileSize < 4 * 1024 * 1024))
			{
				opts.inSampleSize = 8;				
			}
			else if ((fileSize > 4 * 1024 * 1024 - 1)
					&& (fileSize < 6 * 1024 * 1024))
			{
				opts.inSampleSize = 12;				
			}
			else if ((fileSize > 6 * 1024 * 1024 - 1))
			{
				opts.inSampleSize = 16;				
			}
			
			m_oBitmapBuffer = BitmapFactory.decodeFile(imagePath, opts);
		}
		catch (Exception e)
		{
			// On any failure the buffer and the returned value are both null.
			m_oBitmapBuffer = null;			
		}
		
		return m_oBitmapBuffer;
	}
	
	@Override
	protected void onResume()
	{
		// UpdateUI runs before super.onResume each time the screen comes back.
		UpdateUI();
		super.onResume();
	}
	
	/**
	 * Queries only the _ID and DATA columns of external images, with no filter and no sort order;
	 * it returns null if the query throws.
	 */
	private Cursor GetImageDataCursor()
	{
		Cursor cursor = null;
		try
		{
			String[] imageViewProjection =
				{ MediaStore.Images.Media._ID,
						MediaStore.Images.Media.DATA };
			cursor = m_oContext.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					imageViewProjection, null, null, null);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return cursor;
	}

	/**
	 * Adapter for the thumbnail strip. It keeps no data of its own and reads the outer activity's
	 * shared cursor, so its count follows whichever cursor is current and drops to 0 when that
	 * cursor is null or closed.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		private Context				m_oContext				= null;
		private ViewGroup.LayoutParams	m_oGalleryLayoutParams	= null;
		private int					m_iItemBackground;

		public ImageAdapter(Context context)
		{
			m_oContext = context;
			// Each thumbnail cell is 200 by 160 pixels.
			m_oGalleryLayoutParams = new Gallery.LayoutParams(200, 160);

			// Reads the gallery item background from the GalleryView styleable; 0 is used when it
			// is not set.
			TypedArray a = obtainStyledAttributes(R.styleable.GalleryView);
			m_iItemBackground = a.getResourceId(R.styleable.GalleryView_android_galleryItemBackground, 0);
			a.recycle();
		}

		@Override
		public int getCount()
		{
			int iCount = 0;

			if ((m_oImageDataCursor != null) && (!m_oImageDataCursor.isClosed()))
			{
				iCount = m_oImageDataCursor.getCount();
			}

			return iCount;
		}

		@Override
		public Object getItem(int position)
		{
			// Items are identified only by their position.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView imageView = null;
			try
			{
				// A recycled cell keeps its view and only has its background reset; its thumbnail
				// is replaced below.
				if (convertView == null)
				{
					imageView = new ImageView(m_oContext);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					imageView.setLayoutParams(m_oGalleryLayoutParams);
					imageView.setBackgroundResource(m_iItemBackground);
				}
				else
				{
					imageView = (ImageView) convertView;
					imageView.setBackgroundResource(m_iItemBackground);
				}

				// This moves the shared cursor, so every other reader moves it to its own position
				// before reading.
				if ((m_oImageDataCursor != null)
						&& (!m_oImageDataCursor.isClosed())
						&& (m_oImageDataCursor.moveToPosition(position)))
				{
					// The ID column is read as a string and parsed, and the media store's mini
					// thumbnail for that ID is fetched.
					int imageID = Integer.valueOf(m_oImageDataCursor
									.getString(m_iImageDataIDColumnIndex));
					ContentResolver oContentResolver = m_oContext.getContentResolver();
					Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(
							oContentResolver, imageID, MediaStore.Images.Thumbnails.MINI_KIND,
							null);
					imageView.setImageBitmap(bm);
				}
			}
			catch (Exception e)
			{
				// On any error the cell is returned without a new thumbnail, so a recycled cell
				// can keep its old image.
				String error = e.toString();
				Log.v("Error", error);
			}

			return imageView;
		}
	}
}
