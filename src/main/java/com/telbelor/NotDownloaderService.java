/*
 * Configures the expansion-file downloader service: its three overrides supply the licensing
 * public key, the salt bytes and the class name of NotAlarmReceiver for its alarms.
 */
package com.telbelor;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class NotDownloaderService extends DownloaderService
{
    public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    
    @Override
    public String getPublicKey()
    {
        return BASE64_PUBLIC_KEY;
    }
    
    @Override
    public byte[] getSALT()
    {
        return SALT;
    }
    
    @Override
    public String getAlarmReceiverClassName()
    {
        return NotAlarmReceiver.class.getName();
    }
}
