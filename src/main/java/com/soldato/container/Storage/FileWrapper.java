/*
 * Reads, writes, checks and deletes files by full path name, and builds the path of the app's
 * private documents directory. Read and write errors, and attempts to write null data, are
 * reported to a ThreatCenter as DATA_SECURITY events instead of being thrown, so callers only see
 * null or false. Each stream is closed in a finally block, and errors while closing are ignored.
 */
package com.soldato.container.Storage;

import android.content.Context;

import com.soldato.container.Security.Strings;
import com.soldato.container.threatcenter.HandlingStrategy;
import com.soldato.container.threatcenter.InternalThreatEvent;
import com.soldato.container.threatcenter.SeverityLevel;
import com.soldato.container.threatcenter.ThreatCenter;
import com.soldato.container.threatcenter.ThreatType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileWrapper {

  /**
   * isMedium picks MEDIUM, otherwise HIGH; read failures and null writes pass true, write failures
   * pass false.
   */
  private void publishThreatEvent(String message, ThreatType type, boolean isMedium) {

    InternalThreatEvent threatEvent = new InternalThreatEvent(type,
        isMedium ? SeverityLevel.MEDIUM : SeverityLevel.HIGH,
        message,
        "" + System.currentTimeMillis(),
        message.getBytes(),
        HandlingStrategy.REPORT);
    ThreatCenter threatCenter = new ThreatCenter();
    threatCenter.publish(threatEvent);
  }

  public String getDocumentsDir(Context context) {

    String prefix = context.getDir(Strings.DOCUMENTS, Context.MODE_PRIVATE).getAbsolutePath();
    // The trailing separator lets callers append a bare file name.
    return prefix + File.separator;
  }

  public byte[] readDataFromFile(String pathName) {

    FileInputStream in = null;

    try {
      in = new FileInputStream(pathName);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();

      byte[] temp = new byte[1024];
      int read;

      // Copies 1024-byte chunks until read returns -1 at end of stream; a 2500-byte file is copied
      // as 1024, 1024 and 452 bytes.
      while ((read = in.read(temp)) > 0) {
        bos.write(temp, 0, read);
      }

      return bos.toByteArray();
    } catch (IOException e) {
      // A missing file also ends up here, because FileNotFoundException is an IOException.
      publishThreatEvent("Failed to read data from file: " + pathName, ThreatType.DATA_SECURITY, true);
      return null;
    } finally {
      try {
        if (in != null) {
          in.close();
        }
      } catch (IOException ignore) {
      }
    }
  }

  public boolean writeDataToFile(byte[] data, String pathName) {

    if (data == null) {
      publishThreatEvent("Attempted to write null data to file: " + pathName, ThreatType.DATA_SECURITY, true);
      return false;
    }

    FileOutputStream out = null;

    try {
      // Replaces any existing content instead of appending to it.
      out = new FileOutputStream(pathName);
      out.write(data);
      return true;
    } catch (IOException e) {
      publishThreatEvent("Failed to write data to file: " + pathName, ThreatType.DATA_SECURITY, false);
      return false;
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException ignore) {
      }
    }
  }

  public boolean fileExists(String pathName) {

    File file = new File(pathName);
    return file.exists();
  }

  public boolean deleteFile(String pathName) {

    File file = new File(pathName);
    // Returns false when nothing exists at the path.
    return file.delete();
  }
}
