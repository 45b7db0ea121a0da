/*
 * Finds running processes whose names are missing from an allowed list. The list comes from a
 * caller's array or from an encrypted file. For the file case, the file is first copied into the
 * app's private files as processesList.txt if no copy exists yet.
 * WhiteListProcessFileDecryptorService.getDecryptedData then supplies the decrypted bytes, which
 * are split on the system line separator. The result is the set of process names reported by
 * ActivityManager minus those entries. splitProcesses and concatProcesses convert between an array
 * and a semicolon-joined string.
 */
package com.soldevia.security.monitor.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.soldevia.security.exceptions.SecurityException;
import com.soldevia.security.provider.services.WhiteListProcessFileDecryptorService;
import com.soldevia.security.util.SecurityUtility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

/**
 * {@link SecurityWhiteListHelper} class is used for getting the whitelisted
 * processes of an application when the application is put on the device. The
 * whitelisted processes from the content file is decrypted. If the content file
 * is not currently existing then the file is copied to the data directory of
 * the application which accesses the whitelist file.
 * 
 */
public class SecurityWhiteListHelper {

  /**
   * Variable which holds the requested application's context.
   */
  private Context context;

  /**
   * Service which decrypts the whitelist process file.
   */
  private WhiteListProcessFileDecryptorService decryptorService;

  /**
   * Variable which contains the separator for a line.
   */
  private String separator;

  /**
   * Tag used for logging purposes.
   */
  private static final String SECURITY_WHITE_LIST_TAG = "WhiteListTag";

  /**
   * Representation for the line break.
   */
  private static final String LINE_SEPARATOR = "line.separator";

  /**
   * Constructor of Security Whitelist Helper which initializes all the
   * required classes and methods required for decrypting the whiteList file.
   * 
   * @param context
   * @param isHardwareBased
   *            - Whether the content shall be decrypted in hardware based
   *            mode.
   */
  public SecurityWhiteListHelper(Context context, boolean isHardwareBased) {
    this.context = context;
    this.decryptorService = new WhiteListProcessFileDecryptorService(context,
        isHardwareBased);
    // Read once here and used to split the decrypted whitelist text into one entry per line.
    this.separator = System.getProperty(LINE_SEPARATOR);
  }

  /**
   * Method which decrypts the whitelist process file and gets the currently
   * running processes of device and compares with the whitelisted process of
   * the device. If any process in the device is other than the whitelisted
   * process then the list out the blacklisted processes which are currently
   * running on the device.
   * 
   * @param whiteListAppsFilePath
   * @return - List of blacklisted processes of the foreground application.
   * @throws SecurityException
   *             - SecurityException if any other exceptions occurs in the
   *             security part.
   */
  public List<String> getUnknownProcesses(String whiteListAppsFilePath)
      throws SecurityException {
    // The path is read only when processesList.txt is missing from the app's files; otherwise the
    // existing copy is used.
    Collection<String> whiteListProcessList = getWhiteListProcessesFromFile(whiteListAppsFilePath);
    return this.getUnknownProcesses(whiteListProcessList);
  }

  /**
   * Method which checks the running processes if any other applications are
   * running other than the given whitelisted applications.
   * 
   * @param whiteListApps
   * @return - List of blacklisted processes of the foreground application.
   * @throws SecurityException
   */
  public List<String> getUnknownProcesses(String[] whiteListApps)
      throws SecurityException {
    // Arrays.asList wraps the array as a fixed-size list, which is enough because removeAll only
    // reads from it.
    List<String> whiteListAppsList = Arrays.asList(whiteListApps);
    return this.getUnknownProcesses(whiteListAppsList);
  }

  /**
   * 
   * @param whiteListProcessList
   * @return - List of blacklisted processes which are currently running.
   * @throws SecurityException
   */
  private List<String> getUnknownProcesses(
      Collection<String> whiteListProcessList) throws SecurityException {
    String processName;
    List<String> processes = new ArrayList<String>();

    ActivityManager activityManager = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);

    // Getting the List of RunningAppProcess on the Device
    List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager
        .getRunningAppProcesses();

    // Names go into a mutable ArrayList so that removeAll can drop entries from it.
    for (int i = 0; i < runningAppProcesses.size(); i++) {
      processName = runningAppProcesses.get(i).processName;
      processes.add(processName);
    }

    // removeAll matches with exact, case-sensitive equals and drops every occurrence; for example,
    // running [a, b, b, c] with a whitelist of [b] leaves [a, c].
    processes.removeAll(whiteListProcessList);
    Log.i(SECURITY_WHITE_LIST_TAG, processes.toString());
    return processes;
  }

  /**
   * This method gets the whitelisted processes from the encrypted file in the
   * specified file path.
   * 
   * @param filePath
   * @return
   * @throws SecurityException
   */
  private List<String> getWhiteListProcessesFromFile(String filePath)
      throws SecurityException {
    byte[] decryptedBytes = getDecryptedBytesFromFile(filePath);
    // Decodes the decrypted bytes with the platform default charset.
    String whiteListProcess = new String(decryptedBytes);
    // Each character of separator acts as a delimiter and empty tokens are skipped, so blank lines
    // add no entries; for example "a\n\nb" gives [a, b].
    StringTokenizer tokenizer = new StringTokenizer(whiteListProcess,
        separator);
    List<String> whiteListProcesses = new ArrayList<String>();
    while (tokenizer.hasMoreElements()) {
      whiteListProcesses.add(tokenizer.nextToken());
    }
    return whiteListProcesses;
  }

  /**
   * Method which gets the decrypted content of the whitelist file in byte
   * array format. If the file does not exist in the application's files
   * then it is copied from the specified filepath first.
   * 
   * @param filePath
   * @return
   * @throws SecurityException
   *             will be thrown in case of any exception during reading the
   *             encrypted white list process file or during the decryption
   *             process.
   */
  private byte[] getDecryptedBytesFromFile(String filePath)
      throws SecurityException {
    // The stream serves only as an existence check; null means processesList.txt could not be
    // opened.
    FileInputStream fileStream = getFileStreamFromContextPath();

    if (fileStream == null) {
      Log.i(SECURITY_WHITE_LIST_TAG, "File Does not exists.");
      // The copy runs only when the private file is missing, so once a copy exists, later changes
      // at filePath are not picked up.
      copyToContextPath(filePath);
    }
    // The check stream is closed before decryption, whichever branch ran.
    SecurityUtility.closeInputStream(fileStream);

    // Decrypting the whitelist content
    return decryptorService.getDecryptedData();
  }

  /**
   * Method used for getting the input stream for the whitelist process text
   * file.
   * 
   * @return - FileInputStream for the process text file.
   */
  private FileInputStream getFileStreamFromContextPath() {
    FileInputStream fileStream = null;
    try {
      // FileNotFoundException is logged and turned into a null return, which the caller treats as
      // a missing file.
      fileStream = context.openFileInput("processesList.txt");
    } catch (FileNotFoundException e) {
      Log.e(SECURITY_WHITE_LIST_TAG, e.getMessage());
    }
    return fileStream;
  }

  /**
   * Method for copying the whitelist process file from the file path
   * specified in the filePath parameter to the process file on the context
   * path with 256 bytes of buffer for the content file.
   * 
   * @param filePath
   * @throws SecurityException
   *             - SecurityException will be thrown in case of any error that
   *             occurs during file read or write.
   */
  private void copyToContextPath(String filePath) throws SecurityException {
    FileInputStream fis = null;
    FileOutputStream fos = null;
    int read = 0;
    try {
      // Any IOException, including a missing source file, is rethrown as a SecurityException with
      // the same message.
      fis = new FileInputStream(filePath);
      // MODE_PRIVATE replaces any existing processesList.txt and keeps it readable only by this
      // app.
      fos = context.openFileOutput("processesList.txt",
          Context.MODE_PRIVATE);
      byte[] buffer = new byte[256];
      // read returns the number of bytes actually read, and only that many are written, so the
      // last chunk may be shorter than 256.
      while ((read = fis.read(buffer, 0, buffer.length)) != -1) {
        fos.write(buffer, 0, read);
      }
      fos.flush();
    } catch (IOException e) {
      Log.e(SECURITY_WHITE_LIST_TAG, e.getMessage());
      throw new SecurityException(e.getMessage());
    } finally {
      // Both streams are closed in finally, whether or not the copy succeeded.
      SecurityUtility.closeInputStream(fis);
      SecurityUtility.closeOutputStream(fos);
    }
  }

  /**
   * String.split drops trailing empty strings, so "a;b;" gives [a, b] while "a;;b" gives [a, "",
   * b].
   */
  public String[] splitProcesses(String whiteListAppsList) {
    return whiteListAppsList.split(";");
  }

  /**
   * The separator goes only between elements, so [a, b] gives "a;b" and an empty array gives an
   * empty string. splitProcesses reverses this unless an element itself contains ';'.
   */
  public String concatProcesses(String[] whiteListApps) {
    StringBuilder whiteListAppsList = new StringBuilder();
    String sep = "";
    for (String string : whiteListApps) {
      whiteListAppsList.append(sep).append(string);
      sep = ";";
    }
    return whiteListAppsList.toString();
  }

}
