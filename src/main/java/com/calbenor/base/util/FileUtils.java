/*
 * Static file helpers for app storage: zip extraction, recursive delete and size, copying, MD5
 * hashing, byte and string reading and writing, bitmap save and load, asset copying, free-space
 * lookup and content Uri building. Most methods catch their own exceptions and print or log them,
 * so callers usually get a null, empty or zero result, or a partly written file, rather than an
 * exception. copyFile is the main exception to this, because the File overload throws IOException.
 * Directory creation is shared through makeDirs, and each stream is released through closeQuietly
 * or IoUtils.closeQuietly.
 */
package com.calbenor.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.calbenor.base.R;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.util.log.Logger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** 文件管理类 */
public class FileUtils {
  private static final String TAG = FileUtils.class.getSimpleName();

  /**
   * Extracts the zip at zipPath into destPath. Entries that resolve outside destPath are skipped, and
   * existing files are never overwritten. Any failure is printed and swallowed, so extraction can
   * stop partway.
   */
  public static void unzip(String zipPath, String destPath) {
    ZipInputStream zipInputStream = null;
    try {
      zipInputStream = new ZipInputStream(new FileInputStream(zipPath)); //解压
      // The trailing separator matters for the containment checks below: with destDir
      // "/data/out/", an entry resolving to "/data/out2/x" fails startsWith, while a bare
      // "/data/out" prefix would accept it.
      String destDir = new File(destPath).getCanonicalPath() + File.separator;
      ZipEntry entry;
      while ((entry = zipInputStream.getNextEntry()) != null) {
        String name = entry.getName(); // 获得 压缩文件中条目名称

        if (entry.isDirectory()) { // 条目指向文件或文件夹 一样是 路径名
          // Directory entry names end with a slash, so "img/" becomes "img" before the path is
          // built.
          name = name.substring(0, name.length() - 1); //放弃/
          // 跳过指向目标目录之外的条目
          if (!new File(destPath + File.separator + name).getCanonicalPath().startsWith(destDir))
            continue;
          makeDirs(destPath + File.separator + name); // 创建文件夹
          continue; // 继续读取下一个条目
        }
        //是文件
        File file = new File(destPath + File.separator + name);
        // 跳过指向目标目录之外的条目
        if (!file.getCanonicalPath().startsWith(destDir))
          continue;
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.isDirectory())
          makeDirs(parentDir);
        // createNewFile returns false when the file already exists, so the existing content is
        // left untouched and the entry's bytes are never read.
        if (!file.createNewFile()) //创建文件，已存在，存在不覆盖
          continue;
        FileOutputStream fileoutputstream = null;
        try {
          fileoutputstream = new FileOutputStream(file);
          byte buffer[] = new byte[1024];
          int i;
          // ZipInputStream.read returns -1 at the end of the current entry, not the end of the
          // archive, so this loop copies exactly one entry.
          while ((i = zipInputStream.read(buffer)) != -1) { // 没读完
            fileoutputstream.write(buffer, 0, i);
            fileoutputstream.flush();
          }
        } catch (Exception e) {
          // A write error only abandons this entry. The outer loop then moves on to the next
          // entry, and the file may be left partly written.
          e.printStackTrace(); // 写入异常，继续读取下个条目
        } finally {
          closeQuietly(fileoutputstream);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeQuietly(zipInputStream);
    }
  }

  /**
   * i is the quality value passed to Bitmap.compress. A null format falls back to PNG, and the
   * method returns at once when the bitmap is null or CollectionUtils.isEmpty reports the path as
   * empty.
   */
  public static void saveBitmap(Bitmap.CompressFormat compressformat, int i, Bitmap bitmap,
      String s) {
    if (bitmap == null || CollectionUtils.isEmpty(s))
      return;
    Bitmap.CompressFormat format;
    if (compressformat == null)
      format = Bitmap.CompressFormat.PNG;
    else
      format = compressformat;
    File file = new File(s);
    FileOutputStream outputstream = null;
    try {
      outputstream = new FileOutputStream(file);
      bitmap.compress(format, i, outputstream);

    } catch (Exception e) {
      // Removes the partly written file when the compress or open step throws.
      deleteFile(s);
    } finally {
      IoUtils.closeQuietly(outputstream);
    }
  }

  public static void makeDirs(String s) {
    makeDirs(new File(s));
  }

  /**
   * If the path exists as a regular file, that file is deleted first so that a directory can take
   * its place.
   */
  public static void makeDirs(File file) {
    try {
      if (file != null) {
        if (file.exists() && !file.isDirectory())
          deleteFile(file);
        // mkdirs also returns false when the directory already exists, so the error below is
        // logged in that case too.
        boolean flag = file.mkdirs();
        if (!flag)
          Logger.error(TAG, "File.mkdir() failed: " + file.getAbsolutePath());
      } else {
        // file is null in this branch, so the message ends with the text "null".
        Logger.error(TAG, "File.mkdir() failed: " + file);
      }
      return;
    } catch (SecurityException securityexception) {
      securityexception.printStackTrace();
      Logger.error(TAG, "File.mkdir() failed: " + file.getAbsolutePath() + "\nerror:"
              + securityexception.getMessage());
    }
  }

  /**
   * Creates an empty file only when nothing exists at the path. Parent directories are not
   * created, so a missing parent makes createNewFile throw, and the exception is printed.
   */
  public static void createFile(String s) {

    try {
      File file = new File(s);
      if (!file.exists() && !file.createNewFile()) { // 文件不存在，且创建失败
          Logger.error(TAG, "File createNewFile failed: " + s);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void deleteFile(String s) {
    deleteFile(new File(s));
  }

  /**
   * Does nothing for a null or missing file and logs when File.delete returns false, for example
   * on a non-empty directory.
   */
  private static void deleteFile(File file) {
    if (file == null || !file.exists())
      return;
    boolean flag = file.delete();
    if (!flag) {
      Logger.error(TAG, "File.delete() failed: " + file.getAbsolutePath());
    }
  }

  /** 删除目录，递归 */
  public static void deleteDir(String s) {
    deleteDir(new File(s));
  }

  /**
   * Deletes depth first: every child is removed before its directory, because File.delete fails on
   * a non-empty directory. listFiles returns null on an I/O error, and then only the final delete
   * is tried. Exceptions are swallowed.
   */
  public static void deleteDir(File file) {
    try {
      if (file != null && file.exists())
        if (file.isFile()) {
          deleteFile(file);// 是文件
        } else if (file.isDirectory()) {
          File files[] = file.listFiles(); // 文件夹
          if (files != null) {
            for (File f : files)
              deleteDir(f);

          }
          deleteFile(file);
        }
    } catch (Exception e) {

    }
  }

  /**
   * Sums file lengths recursively, and a path that does not exist yields 0. For a directory
   * holding files of 10 and 20 bytes and a subfolder with a 5-byte file, the result is 35.
   */
  public static long getSize(String s) {
    long totalsize = 0L;
    File pathfile = new File(s);// 打开文件
    if (pathfile.isFile()) { // 文件 直接返回
      totalsize = pathfile.length();
    } else if (pathfile.isDirectory()) { // 目录 递归 并累加
      File files[] = pathfile.listFiles();
      if (files != null) {
        File file;
        // The update clause runs after the body has assigned file, so each child's size is added
        // once.
        for (Iterator iterator = Arrays.asList(files).iterator(); iterator
            .hasNext(); totalsize += getSize(file.getAbsolutePath()))
          file = (File) iterator.next();

      }
    }
    return totalsize;
  }

  /** 指定文件是否大于指定大小 */
  public static boolean isLargerThan(String s, long l) {
    boolean flag = false;
    if (!CollectionUtils.isEmpty(s)) {
      File f = new File(s);
      // The comparison is strict: a 100-byte file with l = 100 returns false, and a missing file
      // also returns false.
      if (f.exists() && f.length() > l) {
        flag = true;
      }
    }
    return flag;
  }

  public static boolean isFileExists(String s) {
    if (TextUtils.isEmpty(s))
      return false;
    else
      return (new File(s)).exists();
  }

  /** 指定列表文件是否都存在，空返回false */
  public static boolean allFilesExist(List<String> paths) {
    boolean result = false;
    if (!CollectionUtils.isEmpty(paths)) { // 是否为空
      Iterator iterator = paths.iterator();
      String s;
      do {
        // Reaching the end of the iterator means every path was found. The first missing path ends
        // the do-while and falls through to false.
        if (!iterator.hasNext()) {
          return true;
        }
        s = (String) iterator.next();
      } while (isFileExists(s)); // while当且仅当所有文件存在为true
    }
    return result;
  }

  /** 拷贝 */
  public static void copyFile(String src, String dst) {
    // Both paths must be non-empty. Only IOException is logged here, so the NullPointerException
    // from checkCopyArgs cannot occur on this path.
    if (!CollectionUtils.isEmpty(src) && !CollectionUtils.isEmpty(dst))
      try {
        copyFile(new File(src), new File(dst));
      } catch (IOException e) {
        Logger.error(TAG,
            "copyFile failed:" + e.getMessage() + ", src:" + src + ", dest:" + dst);
      }
  }

  public static void copyFile(File source, File destination) throws IOException {

    // md5 reads each file in full, so this debug line and the one after the copy make every copy
    // read both files twice more. md5 returns "" for a destination that does not exist yet.
    Logger.debug("copyFile() begin src md5=" + md5(source) + ", path="
        + source.getAbsolutePath() + ", dst md5=" + md5(destination) + ", path="
        + destination.getAbsolutePath());

    checkCopyArgs(source, destination);
    if (source.isDirectory())
      throw new IOException("Source '" + source + "' exists but is a directory");
    // Comparing canonical paths stops a copy onto itself, where opening the output stream would
    // truncate the source before it is read.
    if (source.getCanonicalPath().equals(destination.getCanonicalPath()))
      throw new IOException("Source '" + source + "' and destination '" + destination
              + "' are the same");
    File parentFile = destination.getParentFile();
    // mkdirs returns false for an existing directory as well, so the isDirectory check separates
    // "already there" from a real failure.
    if (parentFile != null && !parentFile.mkdirs() && !parentFile.isDirectory())
      throw new IOException("Destination '" + parentFile + "' directory cannot be created");
    if (destination.exists() && !destination.canWrite())
      throw new IOException("Destination '" + destination + "' exists but is read-only");
    copyByChannel(source, destination);

    Logger.debug("copyFile() end src md5=" + md5(source) + ", path="
        + source.getAbsolutePath() + ", dst md5=" + md5(destination) + ", path="
        + destination.getAbsolutePath());
  }

  private static void copyByChannel(File source, File destination) throws IOException {
    // The copy runs unless the destination is an existing directory, which falls through to the
    // throw at the end.
    if (!destination.exists() || !destination.isDirectory()) {
      FileInputStream fileinputstream = null;
      FileOutputStream fileoutputstream = null;
      FileChannel fileinputchannel = null;
      FileChannel fileoutputchannel = null;
      try {
        fileinputstream = new FileInputStream(source);
        fileoutputstream = new FileOutputStream(destination);
        fileinputchannel = fileinputstream.getChannel();
        fileoutputchannel = fileoutputstream.getChannel();
        long size = fileinputchannel.size();
        for (long pos = 0L; pos < size;) {
          long remain = size - pos;
          // Each transfer is capped at 31457280 bytes (30 × 1024 × 1024). A 70 MiB file therefore
          // needs at least three calls: 30, 30 and 10 MiB.
          long count = remain <= 31457280L ? remain : 31457280L;
          long oneTimeSize = fileoutputchannel.transferFrom(fileinputchannel, pos, count);
          // A zero-byte transfer ends the loop so that it cannot spin forever. The length check
          // below then reports the short copy.
          if (oneTimeSize == 0L)
            break;
          pos += oneTimeSize;
        }

      } finally {
        closeQuietly(fileoutputchannel, fileoutputstream, fileinputchannel, fileinputstream);
      }
      // Lengths are compared after the streams are closed, so the destination length reflects
      // everything written.
      long srcLen = source.length();
      long dstLen = destination.length();
      if (srcLen != dstLen)
        throw new IOException("Failed to copy full contents from '" + source + "' to '"
                + destination + "' Expected length: " + srcLen + " Actual: " + dstLen);
      return;
    }
    throw new IOException("Destination '" + destination + "' exists but is a directory");
  }

  /**
   * Accepts any number of streams and skips a null array. Each element is passed to
   * IoUtils.closeQuietly in argument order.
   */
  public static void closeQuietly(Closeable... closeables) {
    if (closeables == null)
      return;
    int len = closeables.length;
    for (int i = 0; i < len; i++) {
      Closeable closeable = closeables[i];
      IoUtils.closeQuietly(closeable);
    }

    return;
  }

  /**
   * Null arguments throw NullPointerException and a missing source throws FileNotFoundException,
   * so copyFile fails before any destination directory is created.
   */
  private static void checkCopyArgs(File source, File destination)
      throws FileNotFoundException {
    if (source == null) {
      throw new NullPointerException("Source must not be null");
    }

    if (destination == null) {
      throw new NullPointerException("Destination must not be null");
    }

    if (!source.exists()) {
      throw new FileNotFoundException("Source '" + source + "' does not exist");
    } else {
      return;
    }
  }

  // 数据分区可用空间
  public static long getAvailableDataSize() {
    return getAvailableBytes(Environment.getDataDirectory().getPath());
  }

  /**
   * getAvailableBlocks returns an int, but blockSize is a long, so the product is computed in long
   * arithmetic and does not overflow on large partitions. Any exception, such as a bad path,
   * yields 0.
   */
  private static long getAvailableBytes(String path) {
    long size = 0;
    try {
      StatFs statFs = new StatFs(path);
      long blockSize = statFs.getBlockSize();
      size = statFs.getAvailableBlocks() * blockSize;
    } catch (Exception e) {

    }
    return size;
  }

  public static String md5(File file) {
    String value;
    StringBuilder hexString;
    MessageDigest digester;
    BigInteger bi;
    value = null;
    hexString = null;
    byte[] buffer = new byte[1024];
    int len;
    try {
      // Returns "" straight away if no MD5 digest is available, before the file is touched.
      digester = MessageDigest.getInstance("MD5");
    } catch (Exception e) {
      // never should happen
      e.printStackTrace();
      return "";
    }

    // value stays null only on a successful read, and the final return uses that to choose between
    // "" and the hex digest.
    if (file == null) {
      value = "";
    } else if (!file.exists()) {
      value = "";
    } else {
      RandomAccessFile is = null;
      try {
        is = new RandomAccessFile(file, "r");
        while ((len = is.read(buffer)) != -1) {
          digester.update(buffer, 0, len);
        }
        // Signum 1 makes the digest read as a non-negative number, so toString(16) never has a
        // minus sign.
        bi = new BigInteger(1, digester.digest());
        hexString = new StringBuilder(bi.toString(16));
        // BigInteger drops leading zeros. A digest whose first byte is 0x0f gives 31 hex digits,
        // and one "0" is put in front to restore the fixed 32-character form.
        while (hexString.length() < 32) {
          hexString.insert(0, "0");
        }

      } catch (Exception e) {
        value = "";
        e.printStackTrace();
      } finally {
        try {
          if (is != null) {
            is.close();

          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return value != null ? value : hexString.toString();
  }

  /**
   * Replaces filePath with the string content and creates parent directories as needed. Bytes use the
   * platform default charset. Failures are printed, not thrown.
   */
  public static void writeStringToFile(String content, String filePath) {
    File file;
    FileOutputStream fileoutputstream;
    file = new File(filePath);
    // The old file is deleted first so that createNewFile below returns true and the content
    // replaces the file instead of being skipped.
    deleteFile(file);
    makeDirs(file.getParentFile());
    try {
      boolean flag = file.createNewFile();
      if (flag) {
        fileoutputstream = new FileOutputStream(file);
        // String.getBytes() with no argument encodes with the platform default charset.
        fileoutputstream.write(content.getBytes());
        fileoutputstream.flush();
        fileoutputstream.close();
      } else {
        Logger.error(TAG, "File create failed:" + file.getAbsolutePath());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return;
  }

  /**
   * Returns null when the file is missing. On a read error it returns whatever bytes were read
   * before the failure, decoded with the default charset, which may be an empty string.
   */
  public static String readString(String s) {
    File file = new File(s);
    if (file.exists()) {
      StringBuilder stringbuilder;
      byte buffer[];
      FileInputStream fileinputstream;
      stringbuilder = new StringBuilder();
      buffer = new byte[1024];
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      int i;
      try {
        fileinputstream = new FileInputStream(file);
        while ((i = fileinputstream.read(buffer)) != -1) {
          bytes.write(buffer, 0, i);
        }
        fileinputstream.close();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      stringbuilder.append(new String(bytes.toByteArray()));
      return stringbuilder.toString();
    }
    return null;
  }

  public static void skipFully(InputStream in, long size) throws IOException {
    // A single skip call must cover the full count. If it skips fewer bytes, for example past the
    // end of the file, an IOException is thrown.
    long skipped = in.skip(size);
    if (skipped != size) {
      throw new IOException("video skip error, skip:" + size + ", return skipped:" + skipped);
    }
  }

  /**
   * Opens the file and skips the given number of bytes.
   *
   * @param s File path.
   * @param distance Number of bytes to skip.
   * @return input stream positioned after distance bytes, or null on error.
   */
  public static InputStream openInputStream(String s, long distance) {
    FileInputStream fileinputstream = null;
    try {
      fileinputstream = new FileInputStream(new File(s));
      // A distance of zero or less opens the stream at the start. The caller owns the returned
      // stream and must close it.
      if (distance > 0L) {
        skipFully(fileinputstream, distance);
      }
    } catch (IOException ex) {
      Logger.error(TAG, "buildInputStream io error:" + ex.toString() + ", file:" + s + "， offset" + distance);
      return null;
    }

    return fileinputstream;
  }

  public static void writeBytes(byte[] bytes, String name) {
    FileOutputStream fos = null;
    // Any old file is removed before writing. If the write fails, the catch block deletes the
    // partial file again, so a failed write leaves no file behind.
    deleteFile(name);
    BufferedOutputStream bos = null;
    try {
      File f = new File(name);
      makeDirs(f.getParentFile());
      fos = new FileOutputStream(f);
      bos = new BufferedOutputStream(fos);
      bos.write(bytes);
      bos.flush();
      closeQuietly(fos, bos);
    } catch (Exception e) {
      e.printStackTrace();
      closeQuietly(fos, bos);
      deleteFile(name);
    }
  }

  /**
   * Returns null if the file cannot be opened or read.
   */
  public static byte[] readBytes(String name) {
    byte[] buf = null;
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(name);
      buf = readBytes(fis);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      IoUtils.closeQuietly(fis);
    }
    return buf;
  }

  /**
   * Closes the given stream itself, so a caller's stream cannot be used afterwards. Returns null
   * if a read fails partway.
   */
  public static byte[] readBytes(InputStream in) {
    ByteArrayOutputStream bos = null;
    byte[] buff = null;
    try {
      bos = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int len;
      while ((len = in.read(buffer)) != -1) {
        bos.write(buffer, 0, len);
      }
      buff = bos.toByteArray();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      closeQuietly(in, bos);
    }
    return buff;
  }

  public static String getFileName(String path) {
    return (new File(path)).getName();
  }

  /**
   * From API 24 (N) a content Uri is built through FileProvider, using the authority in
   * R.string.file_provider. FileProvider rejects files outside its configured paths. Older
   * versions get a plain file Uri.
   */
  public static Uri getUri(File file) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return FileProvider.getUriForFile(AppContext.getAppContext(),
              AppContext.getAppContext().getString(R.string.file_provider), file);
    } else {
      return Uri.fromFile(file);
    }
  }

  public static Uri getUri(String filePath) {
    return getUri(new File(filePath));
  }

  /**
   * Returns null for an empty path or an unopenable file, and also when BitmapFactory cannot
   * decode the data.
   */
  public static Bitmap decodeBitmap(String path) {
    Bitmap bitmap = null;
    if(!TextUtils.isEmpty(path)) {
      FileInputStream fileInputStream = null;
      try {
        fileInputStream = new FileInputStream(path);
        bitmap = BitmapFactory.decodeStream(fileInputStream);
      } catch (Exception e){
        e.printStackTrace();
      }finally {
        IoUtils.closeQuietly(fileInputStream);
      }
    }
    return bitmap;
  }

  public static void copyAssetsDir(Context context, String source, String dst) {
    String[] list = null;
    try {
      list = context.getAssets().list(source);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    if (list != null) {
      // AssetManager.list returns entries only for an asset folder, so a non-empty list is treated
      // as a directory and walked recursively. An empty list is treated as a single asset file.
      if (list.length > 0) {
        File file = new File(dst);
        FileUtils.makeDirs(file);
        for (String f : list) {
          copyAssetsDir(context, source + "/" + f, dst + "/" + f);
        }
      } else if (!FileUtils.isLargerThan(dst, 1)) {
        copyAsset(context, source, dst);
      }
    }
  }

  private static void copyAsset(Context context, String source, String dst) {
    InputStream in = null;
    FileOutputStream out = null;
    try {
      in = context.getAssets().open(source);
      // FileOutputStream truncates an existing file, and the parent directory must already exist,
      // as copyAssetsDir arranges through makeDirs.
      out = new FileOutputStream(new File(dst));
      byte[] buff = new byte[1024];
      int len;
      while ((len = in.read(buff)) != -1) {
        out.write(buff, 0, len);
      }
      out.flush();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      IoUtils.closeQuietly(in);
      IoUtils.closeQuietly(out);
    }
  }
}
