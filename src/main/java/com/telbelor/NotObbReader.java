/*
 * Reads a packed archive file. The constructor opens it and indexes the text header into a
 * name-to-entry map; getInputStream then copies one entry's bytes into a reused buffer and wraps
 * them as a stream. Entry offsets are relative to the end of the header, which is stored as
 * globalOffset. exists reports whether opening and indexing succeeded, and isValid checks that the
 * header plus all entry lengths add up to the file length.
 */
package com.telbelor;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*
    Special file format for storing other files

    [FileEntry 1]
    [FileEntry 2]
    ...
    [FileEntry N]
    (empty line)
    [FileData 1]
    [FileData 2]
    ...
    [FileData N]

    where:

    struct FileEntry
    {
        utf8        fileName
        u8          endOfLine = 10
        utf8        fileSizeAsUtf8
        u8          endOfLine = 10
    };
 */

public class NotObbReader
{
    private static final String TAG = "NE";

    private RandomAccessFile obbFile = null;
    
    private class EntryInfo {
        public long offset;
        public long length;
    }

    private Map<String, EntryInfo> entries = new HashMap<String, EntryInfo>();
    private long globalOffset = 0;
    /**
     * Reused by every getInputStream call and replaced by a larger array when an entry exceeds it;
     * it is never shrunk.
     */
    private byte[] dataBuffer = new byte[2000000];

    
    public NotObbReader(String obbFilePath)
    {
        try
        {
            Log.d(TAG, "NotObbReader - obbFilePath: " + obbFilePath);
            obbFile = new RandomAccessFile(obbFilePath, "r");
            readEntries(); // fill information for all files
        }
        catch (Exception e)
        {
            // Any failure leaves obbFile null, so exists returns false. Entries read before the
            // failure stay in the map, but getInputStream then fails on the null file, logs and
            // returns null.
            try { if (obbFile != null) obbFile.close(); } catch (IOException ioe) { }
            obbFile = null;
            Log.e(TAG, e.getMessage());
        }
    }

    
    public boolean exists()
    {
        return obbFile != null;
    }
    
    
    /**
     * Returns null for an unknown name, a read error or an entry cut short by the end of the file.
     * The stream wraps the shared buffer, so consume it before the next call.
     */
    public InputStream getInputStream(String fileName)
    {
        ByteArrayInputStream byteArrayStream = null;
        try
        {
            EntryInfo entryInfo = entries.get(fileName);

            if (entryInfo != null)
            {
                if (dataBuffer.length < entryInfo.length)
                    dataBuffer = new byte[(int)entryInfo.length];

                obbFile.seek(globalOffset + entryInfo.offset);
                obbFile.readFully(dataBuffer, 0, (int)entryInfo.length);

                byteArrayStream = new ByteArrayInputStream(dataBuffer, 0, (int)entryInfo.length);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
        return byteArrayStream;
    }
    
    
    public boolean isValid()
    {
        boolean isValid = false;
        try
        {
            if (obbFile != null)
            {
                // Example: header lines a, 10, b, 5 and an empty line take 10 bytes, so
                // globalOffset is 10 and the file must be 10 + 10 + 5 = 25 bytes long.
                long resultLength = globalOffset;
                Set<Map.Entry<String, NotObbReader.EntryInfo>> set = entries.entrySet();
                Iterator<Map.Entry<String, NotObbReader.EntryInfo>> iter = set.iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, NotObbReader.EntryInfo> entry = iter.next();

                    resultLength += entry.getValue().length;
                }
                
                isValid = obbFile.length() == resultLength;
            }
        }
        catch (Exception ioe)
        {
            // Do nothing
        }

        return isValid;
    }

    ////////////////////////////////////////////////////////////
    
    private void readEntries() throws Exception
    {
        long currentOffset = 0;
        obbFile.seek(0);
        while (true)
        {
            String fileName = obbFile.readLine();
            // The empty line ends the header; the byte after it is where entry data begins.
            if (fileName.isEmpty())
                break;
            
            EntryInfo entryInfo = new EntryInfo();
            
            entryInfo.length = Long.parseLong(obbFile.readLine(), 10);
            entryInfo.offset = currentOffset;
            currentOffset += entryInfo.length;
            
            // A repeated name replaces the earlier entry, but its bytes still advance
            // currentOffset. The sum in isValid then falls short, and the file fails that check.
            entries.put(fileName, entryInfo);
        }
        
        globalOffset = obbFile.getFilePointer();
    }
    
}
