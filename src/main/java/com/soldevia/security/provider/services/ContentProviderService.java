package com.soldevia.security.provider.services;

import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.server.ContentServer;
import com.soldevia.security.server.HTMLContentServer;
import com.soldevia.security.util.SecurityUtility;

/**
 * Provides service methods for the user to be able to secure files like audio/video,images
 * and html content in the formate of zip.
 */
public final class ContentProviderService {
    private static final String TAG = "ContentProviderService";
    private Context context;
    private HTMLContentServer htmlServer;
    private Thread htmlThreadServer = null;
    private ContentProviderConstants constants = null;
    private boolean isHardwareBased = false;
    private LicenseValidator licenseValidator;
    private ContentValidator contentValidator;

    /**
     * Constructs the Service Object.
     *
     * @param context      the context.
     * @param noOfMonths   the number of months to which this SDK
     *                     is licensed for use.
     * @param isHardwareBased true if hard chip based Sam cipher is to be used. False for Software
     *                        Cipher
     * @throws SecurityException if the server date cannot be read.
     */
    public ContentProviderService(Context context, int noOfMonths, boolean isHardwareBased)
            throws SecurityException {
        this.context = context;
        constants = new ContentProviderConstants();
        licenseValidator = new LicenseValidator(context, noOfMonths, isHardwareBased);
        contentValidator = new ContentValidator();
        this.isHardwareBased = isHardwareBased;
    }

    /**
     * Returns url of locally hosted decrypted audio/video content to consume. The content is hosted
     * through a local server over a random port.
     *
     * @param filePath the audio/video file path to consume.
     * @return the temporary url link to the decrypted file over http.
     * @throws SecurityException if the license has expired or if the provided file
     *                           is invalid or not migrated.
     */
    public String getPlayablePath(String filePath) throws SecurityException {
        // The license and migration checks run before any port is picked or thread started, so a
        // rejected file starts no server.
        licenseValidator.validate();
        contentValidator.validate(filePath);
        final String randomStr = SecurityUtility.generateRandomString();
        final int portNo = SecurityUtility.generateRandomNumber();
        // Unlike getHtmlPath, this does not wait for the server to report it has started, so the
        // URL can be returned before the server is ready.
        startThread(portNo, randomStr, filePath);
        return getRespString(portNo, randomStr);
    }

    private String getRespString(int portNo, String randomStr) {
        StringBuilder b = new StringBuilder();
        b.append(constants.getLocalProtocol());
        b.append(constants.getLocalAddress());
        b.append(constants.getColonConst());
        b.append(portNo);
        b.append(constants.getPathSeparator());
        b.append(randomStr);
        return b.toString();
    }

    /**
     * No reference to this thread or server is kept, so stopHtmlService has no effect on it.
     */
    private void startThread(int portNo, String randomStr, String filePath) {
        final ContentServer contentServer = new ContentServer(context, portNo, randomStr, filePath, isHardwareBased);
        new Thread(contentServer).start();
    }


    /**
     * Returns url of locally hosted decrypted zip content to consume. The content is hosted
     * through a local server over a random port. The method waits until the server has started.
     *
     * @param htmlPath    the zip file path to consume.
     * @param sharedPath  the directory which has the shared resource file which can be
     *                    called from content which is decrypted from the zip.
     * @param constFolder the folder which contains the const variables which inturn reference
     *                    the shared resources uses and files uses in the content.
     * @return the temporary url link to the decrypted file over http.
     * @throws SecurityException if the shared path or const folder is missing, if the license
     *                           has expired or if the provided file is invalid or not migrated.
     */
    public String getHtmlPath(String htmlPath, String sharedPath, String constFolder)
            throws SecurityException {
        // Both paths are required. This check runs before license validation, so missing arguments
        // fail even when the license is valid.
        if (SecurityUtility.length(sharedPath) == 0
                || SecurityUtility.length(constFolder) == 0) {
            throw new SecurityException("Shared Folder path or Shared Constant has to be provided.");
        }
        licenseValidator.validate();
        contentValidator.validate(htmlPath);
        final String randomStr = SecurityUtility.generateRandomString();
        final int portNo = SecurityUtility.generateRandomNumber();
        final StringBuilder b = new StringBuilder();
        b.append(constants.getLocalProtocol());
        b.append(constants.getLocalAddress());
        b.append(constants.getColonConst());
        b.append(portNo);
        b.append(constants.getPathSeparator());
        b.append(randomStr);
        // Unlike getPlayablePath, the zip path is appended right after the token. Token abc and
        // path /sdcard/a.zip give a URL ending in abc/sdcard/a.zip.
        b.append(htmlPath);
        final String respStr = b.toString();
        // Only the latest HTML server is held, so a second call stops the previous one first.
        stopHtmlService();
        htmlServer = new HTMLContentServer(context, portNo, randomStr,
                htmlPath, false, sharedPath, constFolder, isHardwareBased);
        htmlThreadServer = new Thread(htmlServer);
        htmlThreadServer.start();
        // Polls every 10 ms and has no time limit. It returns once checkServerStarted is true,
        // or at once, with the interrupt flag kept, when the calling thread is interrupted.
        while (!htmlServer.checkServerStarted()) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                Log.w(TAG, e.getMessage());
                Thread.currentThread().interrupt();
                break;
            }
        }
        return respStr;
    }

    /**
     * Stops the server for Secured content.
     */
    public void stopHtmlService() {
        // The reference is cleared after stopping, so a second call does nothing.
        if (null != htmlServer) {
            htmlServer.stopServer();
            htmlServer = null;
        }
    }
}
