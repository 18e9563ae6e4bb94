/*
 * A list of log lines that persists itself with Java serialization to one file per instance, named
 * by its creation time in milliseconds. LogSender appends lines and rewrites the file after each
 * append. It checks shouldFlush to decide when to queue the list for sending, and deletes the file
 * once the server accepts it.
 */
package com.calbenor.base.analytics;

import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;

class LogData extends ArrayList implements Serializable {

    private static final long serialVersionUID = -6944937163722293767L;

    private long lastTime;

    private String fileName;

    LogData() {
        super();
        lastTime = System.currentTimeMillis() / 1000;
        fileName = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Every add goes through addLine, so a non-String object throws ClassCastException.
     */
    @Override
    public boolean add(Object object) {
        return addLine((String) object);
    }

    /**
     * Absolute seconds between creation and now; readFromFile does not reset lastTime.
     */
    private long getLastPasstime() {
        long temp = lastTime - System.currentTimeMillis() / 1000;
        return temp < 0 ? -temp : temp;
    }

    /**
     * shouldFlush(10, 10) is true after 11 seconds, or once 11 lines are held.
     */
    boolean shouldFlush(int time, int size) {
        return (getLastPasstime() > time || size() > size);
    }

    public boolean addLine(String line) {
        super.add(line);
        return true;
    }

    public boolean addAllLines(LogData sub) {
        super.addAll(sub);
        return true;
    }

    void writeToFile(File dir) {
        File file = new File(dir, fileName);
        OutputStream os = null;
        ObjectOutputStream oos = null;
        try {
            os = new FileOutputStream(file);
            oos = new ObjectOutputStream(os);
            oos.writeObject(this);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(oos);
            IoUtils.close(os);
        }
    }

    /**
     * Takes the given file name, so a later deleteFile removes the file that was read. A read
     * failure is printed and leaves the list as it was.
     */
    void readFromFile(File dir, String fileName) {
        FileInputStream is = null;
        ObjectInputStream ois = null;
        this.fileName = fileName;
        File file = new File(dir, this.fileName);

        try {
            is = new FileInputStream(file);
            ois = new ObjectInputStream(is);
            LogData sub = (LogData) ois.readObject();
            addAllLines(sub);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(ois);
            IoUtils.close(is);
        }

    }

    void deleteFile(File dir) {
        File file = new File(dir, fileName);
        FileUtils.deleteDir(file);
    }

}
