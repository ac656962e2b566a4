/*
 * Loads a table of image dimensions from the XML asset img.data once, at construction, and serves
 * lookups by file name. The constructor walks the document with a pull parser and turns each file
 * element into a Size keyed by its name attribute; getImageSize then only reads that map. If the
 * asset cannot be opened, the map stays empty and every lookup returns null.
 */
package com.telbelor;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ImageSizes {

    /**
     * Non-static inner class, so each Size belongs to an ImageSizes instance; width and height
     * stay 0 when an element lacks that attribute, and loadingBitmap is not set here.
     */
    public class Size {
        public int width;
        public int height;
        public Bitmap loadingBitmap = null;
    }

    private HashMap<String,Size> imageSizeMap = new HashMap<String,Size>();

    /**
     * Returns the smallest power of two not below x: 100 gives 128, 64 gives 64, and any x of 1 or
     * less gives 1.
     */
    private static int getNearestPOT(int x) {
        int i = 1;
        
        while (x > i) {
            i = i * 2;
        }

        return i;
    }
    
    public ImageSizes(AssetManager pAssetManager) {
        // Open img.data
        InputStream file;
        try {
            file = pAssetManager.open("img.data");
        } catch (IOException e) {
            return;
        }
        
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xpp.setInput( file , null );
            // Moves to the root start tag, so the loop begins on it and would also record a root
            // element named file.
            xpp.nextTag();
            
            String filename = null;

            while (xpp.getEventType()!=XmlPullParser.END_DOCUMENT) {
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG:
                        if (xpp.getName().equals("file")) {
                            Size imgSize = new Size();
                            filename = null;

                            // Attributes are matched by name in any order and others are ignored.
                            // A non-numeric width or height makes parseInt throw
                            // NumberFormatException, which no catch here handles, so it leaves the
                            // constructor after the finally block closes the stream.
                            for (int i = 0; i < xpp.getAttributeCount(); ++i) {
                                if (xpp.getAttributeName(i).equals("name")) {
                                    filename = xpp.getAttributeValue(i);
                                } else if (xpp.getAttributeName(i).equals("width")) {
                                    imgSize.width = Integer.parseInt(xpp.getAttributeValue(i));
                                } else if (xpp.getAttributeName(i).equals("height")) {
                                    imgSize.height = Integer.parseInt(xpp.getAttributeValue(i));
                                }
                            }

                            if (filename != null) {
                                // Elements without a name are dropped, and a repeated name keeps
                                // the last element's size.
                                imageSizeMap.put(filename, imgSize);
                            }
                        }
                        
                        break;
                }
                
                xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public Size getImageSize(String fileName) {
        return imageSizeMap.get(fileName);
    }
}
