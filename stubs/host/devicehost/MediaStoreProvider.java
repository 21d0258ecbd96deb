// Stand-in for Android's media store (stubs/, see README), which Robolectric lacks. It lists the
// image files on the storage card with the _id, _data and _display_name columns, gives an inserted
// entry a file path on the card for a camera to write, and opens and deletes entries. Thumbnails
// are not kept, as on a device without them.
package devicehost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class MediaStoreProvider extends ContentProvider
{
	private static final String[] IMAGE_ENDINGS = { ".jpg", ".jpeg", ".png", ".gif", ".bmp" };
	private final Map<Long, String> m_oEntries = new TreeMap<Long, String>();
	private long m_lNextId = 1;

	@Override
	public boolean onCreate()
	{
		return true;
	}

	/** Gives each image file on the card that has no entry yet a new one. */
	private synchronized void Scan()
	{
		ArrayList<String> aFiles = new ArrayList<String>();
		Collect(Environment.getExternalStorageDirectory(), aFiles);
		for (String sPath : aFiles)
		{
			if (!m_oEntries.containsValue(sPath))
				m_oEntries.put(m_lNextId++, sPath);
		}
	}

	private static void Collect(File oDir, ArrayList<String> aFiles)
	{
		File[] aChildren = oDir.listFiles();
		if (aChildren == null)
			return;
		java.util.Arrays.sort(aChildren);
		for (File oChild : aChildren)
		{
			if (oChild.isDirectory())
				Collect(oChild, aFiles);
			else
				for (String sEnding : IMAGE_ENDINGS)
					if (oChild.getName().toLowerCase(Locale.US).endsWith(sEnding))
						aFiles.add(oChild.getPath());
		}
	}

	private static boolean IsImagesUri(Uri oUri)
	{
		return oUri.getPathSegments().contains("images");
	}

	private static long IdOf(Uri oUri)
	{
		try
		{
			return ContentUris.parseId(oUri);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/**
	 * Selection, its arguments and sort order are ignored and thumbnail URIs give null, unlike
	 * Android's media store, which filters, sorts and answers thumbnail queries with a cursor.
	 */
	@Override
	public synchronized Cursor query(Uri oUri, String[] aProjection, String sSelection, String[] aSelectionArgs, String sSortOrder)
	{
		if (!IsImagesUri(oUri) || oUri.getPathSegments().contains("thumbnails"))
			return null;
		Scan();
		String[] aColumns = (aProjection != null) ? aProjection : new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME };
		MatrixCursor oCursor = new MatrixCursor(aColumns);
		long lId = IdOf(oUri);
		for (Map.Entry<Long, String> oEntry : m_oEntries.entrySet())
		{
			if (lId >= 0 && oEntry.getKey() != lId)
				continue;
			Object[] aRow = new Object[aColumns.length];
			for (int i = 0; i < aColumns.length; i++)
			{
				if (MediaStore.Images.Media._ID.equals(aColumns[i]))
					aRow[i] = oEntry.getKey();
				else if (MediaStore.Images.Media.DATA.equals(aColumns[i]))
					aRow[i] = oEntry.getValue();
				else if (OpenableColumns.DISPLAY_NAME.equals(aColumns[i]))
					aRow[i] = new File(oEntry.getValue()).getName();
			}
			oCursor.addRow(aRow);
		}
		return oCursor;
	}

	@Override
	public synchronized Uri insert(Uri oUri, ContentValues oValues)
	{
		if (!IsImagesUri(oUri))
			return null;
		Scan();
		String sTitle = (oValues != null && oValues.getAsString(MediaStore.Images.Media.TITLE) != null) ? oValues.getAsString(MediaStore.Images.Media.TITLE) : "IMG_" + m_lNextId;
		String sType = (oValues != null) ? oValues.getAsString(MediaStore.Images.Media.MIME_TYPE) : null;
		File oDir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		oDir.mkdirs();
		String sName = sTitle.contains(".") ? sTitle : sTitle + ("image/png".equals(sType) ? ".png" : ".jpg");
		long lId = m_lNextId++;
		m_oEntries.put(lId, new File(oDir, sName).getPath());
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lId);
	}

	@Override
	public synchronized int delete(Uri oUri, String sSelection, String[] aSelectionArgs)
	{
		String sPath = m_oEntries.remove(IdOf(oUri));
		if (sPath == null)
			return 0;
		new File(sPath).delete();
		return 1;
	}

	/**
	 * Always 0 with nothing changed, unlike Android's media store, which applies the values to
	 * matching rows.
	 */
	@Override
	public int update(Uri oUri, ContentValues oValues, String sSelection, String[] aSelectionArgs)
	{
		return 0;
	}

	/**
	 * One fixed type for every URI, where Android's store reports each image's own MIME type or a
	 * directory type for a collection.
	 */
	@Override
	public String getType(Uri oUri)
	{
		return "image/*";
	}

	@Override
	public synchronized ParcelFileDescriptor openFile(Uri oUri, String sMode) throws FileNotFoundException
	{
		String sPath = m_oEntries.get(IdOf(oUri));
		if (sPath == null)
			throw new FileNotFoundException(oUri.toString());
		return ParcelFileDescriptor.open(new File(sPath), ParcelFileDescriptor.parseMode(sMode) | ParcelFileDescriptor.MODE_CREATE);
	}
}
