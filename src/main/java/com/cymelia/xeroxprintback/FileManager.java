/*
 * Manages the files the app prints and shares. It keeps a working folder on external storage, or
 * under the download cache when no writable card is mounted, and creates files there. It copies
 * content-provider streams, decoded images and raw bytes into those files, and it can clear the
 * files out of the folder again. Most writers go through CreateFile, which resolves the folder by
 * calling GetXeroxPrintDirectory each time, so the folder is made on demand. A list of accounts is
 * kept apart in the app's private files, one line per entry. Other helpers serialize objects,
 * classify file names against extension lists held in resources, and check the email size limit;
 * errors are mostly printed and returned as null rather than thrown.
 */
package com.cymelia.xeroxprintback;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FileManager
{
    /**
     * Separator placed between the folder path and the file name by CreateFile and the GetFile
     * variants.
     */
    private final String         m_sForwardSlash                  = "/";
    /**
     * Opened through openFileInput and openFileOutput, so this file lives in the app's private
     * files and not in the print folder; it holds one account per line.
     */
    private final String         m_sAutoCompleteAccountsFileName  = "AutoCompleteAccounts.txt";
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; IsLargeFileToEmail also counts a file of exactly this
     * length as large.
     */
    private final long           m_l5MB                           = 5 * 1024 * 1024;          // 5 mega bytes in bytes
    /**
     * Supplies resources, the content resolver and private file access; every method that reads a
     * string resource or a stream needs it to be non-null.
     */
    private Context              m_oContext                       = null;

    //-------------------------------------------------------------------------
    FileManager(Context oContext)
    {
        // Only stores the context; nothing touches the file system until a method is called.
        m_oContext = oContext;
    }
    
    //-------------------------------------------------------------------------
    public File CreateFile(String sFileName)
    {
        // Calling GetXeroxPrintDirectory here also creates the print folder if it is missing, so
        // the file can be created inside it.
        String sFileNameAndPath = GetXeroxPrintDirectory() + m_sForwardSlash + sFileName;
        File oFile = new File(sFileNameAndPath);
        try
        {
            // A new name is created empty; a taken name is never reused but prefixed with a time
            // stamp, so the caller must use the returned File's name rather than sFileName.
            if (!oFile.exists())
            {
                oFile.createNewFile();
            }
            else
            {
                // There is a file with this same name. Add a time stamp to be safe.
                Date today = Calendar.getInstance().getTime();    
                // Gives the prefix hour_minute_second_month_day_year on a 12-hour clock, joined to
                // the name by an underscore, for example "03_07_09_..._scan.pdf".
                SimpleDateFormat formatter = new SimpleDateFormat( "hh_mm_ss_MM_dd_yyyy" );  
                String todaysDate = formatter.format( today );
                sFileNameAndPath = GetXeroxPrintDirectory() + m_sForwardSlash + todaysDate + "_" + sFileName;
                oFile = new File(sFileNameAndPath);
                // The stamped name is not checked first, and the boolean result is ignored, so if
                // that name already exists the existing file is returned as it is.
                oFile.createNewFile();
            }
        }
        catch(IOException e)
        {
            // Any IOException turns the result into null, so every caller has to null-check it.
            e.printStackTrace();
            oFile = null;
        }
        return oFile;
    }
    
    //-------------------------------------------------------------------------
    public File CreateFile(String sFileName, String sFilePath)
    {
        // Path and name are joined with no separator, so sFilePath must end with one; for example
        // "/sdcard/out" + "a.txt" gives "/sdcard/outa.txt".
        String sFileNameAndPath = sFilePath + sFileName;
        File oFile = new File(sFileNameAndPath);
        try
        {
            if(!oFile.exists())
            {
                oFile.createNewFile();
            }
            else
            {
                // There is a file with this same name. Add a time stamp to be safe.
                Date today = Calendar.getInstance().getTime();    
                SimpleDateFormat formatter = new SimpleDateFormat("hh_mm_ss_MM_dd_yyyy");  
                String todaysDate = formatter.format(today);
                // In the folder asked for, whether the name or the path brings the separator
                sFileNameAndPath = oFile.getParent() + m_sForwardSlash + todaysDate + "_" + oFile.getName();
                oFile = new File(sFileNameAndPath);
                oFile.createNewFile();
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            oFile = null;
        }
        return oFile;
    }
    
    //-------------------------------------------------------------------------
    public Uri CopyFile(String sSourceFile, String sDestFile)
    {
        String sSrcFile = sSourceFile;
        String filePrefix = "file://";
        
        if (sSourceFile.contains(filePrefix))
        {
            sSrcFile = sSourceFile.substring((filePrefix.length()), sSourceFile.length());
        }
        
        // The destination is created in the print folder before the source is checked, so an empty
        // destination file can remain when null is returned.
        File oDestFile = CreateFile(sDestFile);
        File oSrcFile = new File(sSrcFile);
        
        if (oSrcFile != null && oSrcFile.exists() && oSrcFile.canRead())
        {
            try
            {
                InputStream in = new FileInputStream(oSrcFile);
                OutputStream out = new FileOutputStream(oDestFile);
    
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1 KB chunks; read returns -1 at the end of the stream, which ends the
                // loop.
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
            catch(Exception ex)
            {
            }
            // Returned whenever the source passed the checks, however the copy ended; Uri.fromFile
            // gives a file-scheme URI.
            return Uri.fromFile(oDestFile);
        }
        else
        {
            return null;
        }
    }
    
    //-------------------------------------------------------------------------
    public Uri MoveFile(String sSourceFile, String sDestDir)
    {
        String sSrcFile = sSourceFile;
        String filePrefix = "file://";
        
        if (sSourceFile.contains(filePrefix))
        {
            sSrcFile = sSourceFile.substring((filePrefix.length()), sSourceFile.length());
        }
        
        // mkdir makes only the last path level and its result is ignored; a missing parent makes
        // the renameTo below fail, and null is returned.
        File oDestDir = new File(sDestDir);
        oDestDir.mkdir();
        File oSrcFile = new File(sSrcFile);
        // The move itself is the renameTo call, which runs only after the earlier checks pass;
        // File.renameTo can fail, for example across file systems, and this method then returns
        // null.
        if (oSrcFile != null && oSrcFile.exists() && oSrcFile.canRead() && oSrcFile.renameTo(new File(oDestDir, oSrcFile.getName())))
        {
            // Unlike CopyFile, this parses a bare path, so the URI has no file scheme.
            return Uri.parse(oDestDir.getPath() + "/" + oSrcFile.getName());
        }
        else
        {
            return null;
        }
    }
    
    //-------------------------------------------------------------------------
    public File CreateFile(String sFileName, byte[] aDataToWrite)
    {
        String sFileNameAndPath = GetXeroxPrintDirectory() + m_sForwardSlash + sFileName;
        File oFile = new File(sFileNameAndPath);
        try
        {
            // Unlike the one-argument CreateFile, an existing file here is neither stamped nor
            // renamed; FileOutputStream truncates it, so its contents are replaced.
            if (!oFile.exists())
            {
                boolean bCreated = oFile.createNewFile();
                // createNewFile returning false means the file appeared in the meantime or could
                // not be made; either way the caller gets null.
                if (!bCreated)
                {
                    return null;
                }
            }
            // The whole array is written in one call, so the file ends up holding exactly
            // aDataToWrite.
            FileOutputStream fosCache = new FileOutputStream(oFile);
            fosCache.write(aDataToWrite);
            fosCache.flush();
            fosCache.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            oFile = null;
        }
        
        return oFile;
    }
    
    //-------------------------------------------------------------------------
    public File GenerateXeroxLinkFile(String sURLData)
    {
        // Build the file name
        String sFileName = m_oContext.getString(R.string.rich_text_file_name) + GetSystemTime() + 
                               m_oContext.getString(R.string.xerox_link_file_extension);
        // File names can't have spaces so replace the spaces with under scores
        sFileName = sFileName.replace(" ", "_");
        // The name is the resource prefix, then the current milliseconds, then the link extension,
        // with spaces turned into underscores so that it stays unique per millisecond.
        String sData = sURLData;
        
        // Get rid of the content prefix on the data.
        String sFilePrefix = "content://";
        if (sURLData.contains(sFilePrefix))
        {
            sData = sData.replace(sFilePrefix, "");
        }
        // getBytes uses the platform default charset; an existing file of the same name is
        // overwritten by this CreateFile variant.
        File oXeroxLinkFile = CreateFile(sFileName, sData.getBytes());
        
        return oXeroxLinkFile;
    }
    
    //-------------------------------------------------------------------------
    public File GeneratePlainTextFile(String sTextData)
    {
        // Build the file name
        String sFileName = m_oContext.getString(R.string.rich_text_file_name) + GetSystemTime() + 
                               m_oContext.getString(R.string.plain_text_file_extension);
        // File names can't have spaces so replace the spaces with under scores
        sFileName = sFileName.replace(" ", "_");
        File oPlainTextFile = CreateFile(sFileName, sTextData.getBytes());
        // The extra existence check turns a file that has vanished since it was written into a
        // null result.
        if (oPlainTextFile != null)
        {
            if (!oPlainTextFile.exists())
            {
                oPlainTextFile = null;
            }
        }
        
        return oPlainTextFile;
    }
    
    //-------------------------------------------------------------------------
    public StringBuilder GetTextFromTextFile(Uri oTextFileUri)
    {
        StringBuilder oStringBuilder = null;
        
        try
        {
            // Only the URI's path is used, so this reads file-path URIs; for a content URI the
            // path names no real file, and the result is null.
            if (oTextFileUri != null)
            {
                FileInputStream oFIN = new FileInputStream(new File(oTextFileUri.getPath()));
                if (oFIN != null)
                {
                    try
                    {
                        BufferedReader oBR = new BufferedReader(new InputStreamReader(oFIN));
                        String sLine = null;
                        oStringBuilder = new StringBuilder();
        
                        // readLine drops the line endings and a "\n" is appended to each line, so
                        // CRLF becomes LF and the text always ends with a newline; for example
                        // "a\r\nb" becomes "a\nb\n".
                        while ((sLine = oBR.readLine()) != null)
                        {
                            oStringBuilder.append(sLine);
                            oStringBuilder.append("\n");
                        }
        
                        oBR.close();
                        oFIN.close();
                        
                        // An empty file gives null here rather than an empty builder.
                        if (oStringBuilder != null && oStringBuilder.length() > 0)
                        {
                            return oStringBuilder;
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
        }
        
        return null;
    }

    //-------------------------------------------------------------------------
    public File WriteFileStreamToFile(Uri oUri, boolean bDoEncryption)
    {
        // Get the file information for the URI parameter.
        Cursor oCursor = null;
        try
        {
            // The provider is queried only for the display name; the bytes are read through a
            // separate openInputStream call below.
            oCursor = m_oContext.getContentResolver().query(oUri, null, null, null, null);
        
            if (oCursor != null && oCursor.moveToFirst())
            {
                // Get the name of the file from the URI
                
                int fileNameColumnId = oCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                // getColumnIndex returns -1 when the provider has no display-name column, and the
                // method then returns null.
                if(fileNameColumnId >= 0)
                {
                    String sFileName = oCursor.getString(fileNameColumnId);
                    if (null != sFileName)
                    {
                        // openInputStream throws FileNotFoundException when the URI cannot be
                        // opened; the outer catch turns that into null.
                        InputStream oIS = m_oContext.getContentResolver().openInputStream(oUri);
                        if(null != oIS)
                        {
                            try
                            {
                                // Write the stream to the cache file, named by the display name's last segment only
                                File file = CreateFile(new File(sFileName).getName());
                                // A null from CreateFile is turned into an IOException so that it
                                // takes the same catch and null return as a failed write.
                                if (file == null)
                                    throw new IOException("Cannot create " + sFileName);
                                FileOutputStream oFOS = new FileOutputStream(file);
                                // Copies in 256-byte chunks until read returns -1.
                                byte[] aBytes = new byte[256];
                                while (true)
                                {
                                    int len = oIS.read(aBytes);
                                    if (len == -1)
                                    {
                                        break;
                                    }
                                    else
                                    {
                                        oFOS.write(aBytes, 0, len);
                                    }
                                }
                                oFOS.flush();
                                oFOS.close();
                        
                                // Close the input stream
                                oIS.close();
                    
                                // The returned file may carry a time-stamp prefix that CreateFile
                                // added, so its name can differ from the provider's display name.
                                return file;
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    //-------------------------------------------------------------------------
    public File WriteFileStreamToFile(Uri oUri, String sFileName)
    {
        // Use the sFileName passed in for the file name
        try
        {
            // No query is made; the caller's name goes straight to CreateFile in the print folder,
            // and a taken name gets a time stamp.
            InputStream oIS = m_oContext.getContentResolver().openInputStream(oUri);
            if(null != oIS)
            {
                // Write the stream to the cache file
                try
                {
                    // Same copy loop as the variant above; a null file is turned into an
                    // IOException and then into a null result.
                    File file = CreateFile(sFileName);
                    if (file == null)
                        throw new IOException("Cannot create " + sFileName);
                    FileOutputStream oFOS = new FileOutputStream(file);
                    byte[] aBytes = new byte[256];
                    while (true)
                    {
                        int len = oIS.read(aBytes);
                        if (len == -1)
                        {
                            break;
                        }
                        else
                        {
                            oFOS.write(aBytes, 0, len);
                        }
                    }
                    oFOS.flush();
                    oFOS.close();
        
                    // Close the input stream
                    oIS.close();
                    
                    return file;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    //----------------------------------------------------------------------------
    public File WriteFileStreamToFile(Uri oUri, ContentProviderClient oCPC)
    {
        // Get the file information for the URI parameter.
        Cursor oCursor = null;
        try
        {
            // The name is looked up through the given client, but the bytes are read below through
            // the context's own content resolver.
            oCursor = oCPC.query(oUri, null, null, null, null);
        
            if (oCursor != null && oCursor.moveToFirst())
            {
                // Get the name of the file from the URI
                
                int fileNameColumnId = oCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if(fileNameColumnId >= 0)
                {
                    String sFileName = oCursor.getString(fileNameColumnId);
                    if (null != sFileName)
                    {
                        // Opening the stream can throw FileNotFoundException, which the outer
                        // catch of Exception turns into a null result.
                        InputStream oIS = m_oContext.getContentResolver().openInputStream(oUri);
                        if(null != oIS)
                        {
                            try
                            {
                                // Write the stream to the cache file, named by the display name's last segment only
                                File file = CreateFile(new File(sFileName).getName());
                                // This variant does not null-check the file; when CreateFile
                                // fails, FileOutputStream throws a NullPointerException, and the
                                // outer catch of Exception returns null.
                                FileOutputStream oFOS = new FileOutputStream(file);
                                byte[] aBytes = new byte[256];
                                while (true)
                                {
                                    int len = oIS.read(aBytes);
                                    if (len == -1)
                                    {
                                        break;
                                    }
                                    else
                                    {
                                        oFOS.write(aBytes, 0, len);
                                    }
                                }
                                oFOS.flush();
                                oFOS.close();
                        
                                // Close the input stream
                                oIS.close();
                    
                                return file;
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            // This catch also covers the RemoteException that the client query can throw.
            e.printStackTrace();
        }
        
        return null;
    }
    
    //-------------------------------------------------------------------------
    public File WriteImageStreamToFile(Uri oImageUri, boolean bDoEncryption)
    {
        // Create a cursor for the given URI so that we can get the file name from it.
        Cursor oCursor = m_oContext.getContentResolver().query(oImageUri, null, null, null, null);
        
        if(null != oCursor && oCursor.moveToFirst())
        {
            // Get the name of the file from the URI
            int iFileNameColumnId = oCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if(iFileNameColumnId >= 0)
            {
                String sImageName = oCursor.getString(iFileNameColumnId);
                if (null != sImageName)
                {
                    // Only the display name's last segment, so the file stays in the print folder
                    File oImageFile = CreateFile(new File(sImageName).getName());
                    if(oImageFile != null)
                    {
                        try
                        {
                            InputStream oIS = m_oContext.getContentResolver().openInputStream(oImageUri);
                            if(oIS != null)
                            {
                                // Decode and write the image to file stream from the input stream
                                Bitmap oBitmap = BitmapFactory.decodeStream(oIS);
                                if(oBitmap != null)
                                {
                                    // Write the stream to the file
                                    try
                                    {
                                        FileOutputStream oFOS = new FileOutputStream(oImageFile);
                                        // The image is always re-encoded as PNG, whatever the
                                        // source format, under the original display name, so
                                        // "photo.jpg" would hold PNG data; PNG is lossless, so the
                                        // quality value has no effect.
                                        oBitmap.compress(Bitmap.CompressFormat.PNG, 100, oFOS);
                                        oFOS.flush();
                                        oFOS.close();
        
                                        ImageSizeManager.CleanBitmap(oBitmap);
                        
                                        return oImageFile;
                                    }
                                    catch(Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } 
                        catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        
        return null;
    }
    
    //-------------------------------------------------------------------------
    public List<String> GetAutoCompleteAccounts()
    {
        // Gives an empty list, never null, before any account has been added.
        return ReadStringsFromFile(m_sAutoCompleteAccountsFileName);
    }
    
    //-------------------------------------------------------------------------
    public void AddToAutoCompleteAccounts(String sNewAccount)
    {
        // Always appends, with no check for duplicates, so the same account can appear on several
        // lines.
        AppendStringDataToFile(m_sAutoCompleteAccountsFileName, sNewAccount);
    }
     
    //-------------------------------------------------------------------------
    public File GetFile(String sFileName)
    {
        File oFile = null;
        // Unlike CreateFile, an existing file is returned as it is and never stamped; a missing
        // one is created empty.
        String sDirectory = GetXeroxPrintDirectory();
        oFile = new File(sDirectory + m_sForwardSlash + sFileName);
        try
        {
            if(!oFile.exists())
            {
                oFile.createNewFile();
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            oFile = null;
        }
        return oFile;
    }
    
    //-------------------------------------------------------------------------
    public File GetFileFromAppSpace(String sFileName)
    {
        File oFile = null;
        // Same behaviour as GetFile, but inside the app's private files directory.
        String sDirectory = GetAppSpaceDataDirectory();
        oFile = new File(sDirectory + m_sForwardSlash + sFileName);
        try
        {
            if(!oFile.exists())
            {
                oFile.createNewFile();
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            oFile = null;
        }
        return oFile;
    }
    
    //-------------------------------------------------------------------------
    private void AppendStringDataToFile(String sFileName, String sData)
    {
        FileOutputStream oFOS = null;
        try
        {
            // MODE_APPEND keeps the earlier lines and creates the file if it is absent.
            oFOS = m_oContext.openFileOutput(sFileName, Context.MODE_APPEND);
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        if(oFOS != null)
        {
            try
            {
                BufferedWriter oBW = new BufferedWriter (new OutputStreamWriter(oFOS));
                oBW.write(sData);
                // Ends each entry with the line separator, so ReadStringsFromFile reads one entry
                // per call.
                oBW.newLine();
                // Closing the writer flushes the buffered text to the file; without it the entry
                // could be lost.
                oBW.close();
                oFOS.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    //-------------------------------------------------------------------------
    private List<String> ReadStringsFromFile(String sFileName)
    {
        FileInputStream oFIS = null;
        List<String> aStringsCollection = new ArrayList<String>();
        
        try
        {
            // A missing file leaves oFIS null, and an empty list is returned.
            oFIS = m_oContext.openFileInput(sFileName);
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
            
        if(oFIS != null)
        {
            try
            {
                BufferedReader oBR = new BufferedReader (new InputStreamReader(oFIS));
                String sLine = null;
                while((sLine = oBR.readLine()) != null)
                {
                    // Blank lines are kept as empty strings.
                    aStringsCollection.add(sLine);
                }
                oBR.close();
                oFIS.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        
        return aStringsCollection;
    }
    
    //-------------------------------------------------------------------------
    public void DeleteOldXeroxPrintFiles()
    {
        // Resolving the folder may create it first, in which case nothing is deleted.
        String sXeroxDirectory = GetXeroxPrintDirectory();
        File oXeroxDirectory = new File(sXeroxDirectory);
            
        // Deletes the files only; the folder and its subfolders remain.
        RecursiveFileDelete(oXeroxDirectory);
    }
    
    //-------------------------------------------------------------------------
    private void RecursiveFileDelete(File oRootFolder)
    {
        try
        {
            // A root that is not a directory is left alone; inside a directory, plain files at any
            // depth are deleted and every directory is kept.
            if (oRootFolder.isDirectory())
            {
                String[] aChildFilesAndFolders = oRootFolder.list();
                // list returns null on an I/O error, in which case this level is skipped.
                if (null != aChildFilesAndFolders)
                {
                    for (int i = 0; i < aChildFilesAndFolders.length; i++)
                    {
                        File oChild = new File(oRootFolder, aChildFilesAndFolders[i]);
                        if (oChild.isDirectory())
                        {
                            RecursiveFileDelete(oChild);
                        }
                        else
                        {
                            oChild.delete();
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    //-------------------------------------------------------------------------
    public Object GetSerializedObjectFromFile(File oFile)
    {
        Object o = null;
        // A null file gives a null result.
        if (oFile != null)
        {
            try
            {
                FileInputStream finPrintQueueJobs = new FileInputStream(oFile);
                // The ObjectInputStream constructor reads the stream header, so an empty file
                // throws an EOFException here, which the IOException catch turns into a null
                // result.
                ObjectInputStream oinPrintQueueJobs = new ObjectInputStream(finPrintQueueJobs);
                try
                {
                    // A ClassNotFoundException leaves the result null but still lets the streams
                    // close.
                    o = oinPrintQueueJobs.readObject();
                }
                catch (ClassNotFoundException e)
                {
                    e.printStackTrace();
                }
                oinPrintQueueJobs.close();
                finPrintQueueJobs.close();
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
        return o;
    }
    
    //-------------------------------------------------------------------------
    public void WriteObjectToFile(Object oObject, File oFile)
    {
        try
        {
            // Opening the stream truncates any existing file before the write is attempted.
            FileOutputStream fOut = new FileOutputStream(oFile);
            ObjectOutputStream oOut = new ObjectOutputStream(fOut);
            // writeObject throws NotSerializableException, an IOException, when the object graph
            // is not Serializable; the exception is printed and the file may be left truncated.
            oOut.writeObject(oObject);
            oOut.close();
            fOut.close();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
    }
    
    //-------------------------------------------------------------------------
    // Finds the best place to save some objects to file
    // If the external storage is available then place the file on the sd card
    // If not then use the download cache directory
    public String GetXeroxPrintDirectory()
    {
        String sDirectory = "";
        
        // Do we have a SD card accessible?
        if (HaveSDCard())
        {
            // HaveSDCard requires external storage to be mounted read-write; read-only media falls
            // through to the cache directory.
            sDirectory = Environment.getExternalStorageDirectory().getPath() + "/" + m_oContext.getString(R.string.xerox_print_folder_name);
        }
        else
        {
            // Used whenever external storage is not writable, so the folder's location can change
            // between calls as media is mounted or removed.
            sDirectory = Environment.getDownloadCacheDirectory().getPath() + "/" + m_oContext.getString(R.string.xerox_print_folder_name);
        }
        
        File oDir = new File(sDirectory);
        if (!oDir.exists())
        {
            // mkdir's result is ignored, so the returned path may name a folder that does not
            // exist.
            oDir.mkdir();
        }
        
        return sDirectory;
    }
    
    //-------------------------------------------------------------------------
    // Returns the application's private files directory.
    private String GetAppSpaceDataDirectory()
    {
        return m_oContext.getFilesDir().getPath();
    }
    
    //-------------------------------------------------------------------------
    public boolean IsSupportedFileType(String fileName)
    {
        boolean retVal = false;
        
        // An image is accepted only if it has an image ending from resources and its name contains
        // png, jpg or jpeg anywhere, since contains is used rather than endsWith.
        if (IsFileAnImage(fileName))
        {
            if (fileName.toLowerCase().contains(".png") || fileName.toLowerCase().contains(".jpg") || fileName.toLowerCase().contains(".jpeg"))
            {
                retVal = true;
            }
        }
        else
        {
            // Other names are accepted if they end with any entry of the five resource arrays;
            // every match gives true, so the order only changes how many arrays are checked.
            if (checkEndsWithInStringArray(fileName.toLowerCase(), m_oContext.getResources().getStringArray(R.array.fileEndingWord)))
            {
                retVal = true;
            }
            else if (checkEndsWithInStringArray(fileName.toLowerCase(), m_oContext.getResources().getStringArray(R.array.fileEndingExcel)))
            {
                retVal = true;
            }
            else if (checkEndsWithInStringArray(fileName.toLowerCase(), m_oContext.getResources().getStringArray(R.array.fileEndingPowerPoint)))
            {
                retVal = true;
            }
            else if (checkEndsWithInStringArray(fileName.toLowerCase(), m_oContext.getResources().getStringArray(R.array.fileEndingPDF)))
            {
                retVal = true;
            }
            else if (checkEndsWithInStringArray(fileName.toLowerCase(), m_oContext.getResources().getStringArray(R.array.fileEndingText)))
            {
                retVal = true;
            }
        }
        
        return retVal;
    }
    
    //-------------------------------------------------------------------------
    public boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) 
    {
        boolean retValue = false;
        // An empty array gives false. Callers lower-case the name but not the endings, so the
        // endings in resources must be lower case to match.
        for (String aEnd : fileEndings)
        {
            if (checkItsEnd.endsWith(aEnd))
            {
                retValue = true;
                break;
            }
        }
        return retValue;
     }//end method checkEndsWithInStringArray
    
    //-------------------------------------------------------------------------
    public boolean IsFileAnImage(String sFileName)
    {
        // Returns true exactly when the lower-cased name ends with an entry of the image endings
        // array.
        return checkEndsWithInStringArray(sFileName.toLowerCase(), m_oContext.getResources().getStringArray(R.array.fileEndingImage));
    }
    
    //-------------------------------------------------------------------------
    public boolean IsFileTextFile(String sFileName)
    {
        // Needs both a text ending from resources and ".txt" somewhere in the name.
        return checkEndsWithInStringArray(sFileName.toLowerCase(), m_oContext.getResources().getStringArray(R.array.fileEndingText)) && sFileName.toLowerCase().contains(".txt");
    }

    //-------------------------------------------------------------------------
    public boolean IsLargeFileToEmail(String sPathToFile)
    {
        boolean bIsLargerThan5MB = false;
        File file = new File(sPathToFile);
        
        try
        {
            // File.length returns 0 for a missing path, so such a path counts as not large; for
            // example 5,242,880 bytes gives true and 5,242,879 gives false.
            long size = file.length();
            if (size >= m_l5MB)
            {
                bIsLargerThan5MB = true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        
        return bIsLargerThan5MB;
    }
    
    //-------------------------------------------------------------------------
    public String GetSystemTime()
    {
        long lTimeStamp = System.currentTimeMillis();
        // Milliseconds since the epoch as plain decimal digits, used to make generated file names
        // unique.
        String sDateTime = String.format("%d", lTimeStamp);
        return sDateTime;
    }
    
    //-------------------------------------------------------------------------
    public boolean HaveSDCard()
    {
        String state = Environment.getExternalStorageState();

        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        // The two flags are combined at the end, so only a read-write mount counts; a read-only
        // mount gives false.
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        }
        else
        {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can't write to it!
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        // True only in the MEDIA_MOUNTED state.
        return (mExternalStorageAvailable && mExternalStorageWriteable);
    }
}
