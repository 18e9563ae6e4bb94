/*
 * Keeps one named set of key/value preferences in two places: the app's SharedPreferences and a
 * b_2 object obtained through k.a for a directory under the external storage root. The constructor
 * compares a timestamp stored on each side, copies the winning side whole over the other, and may
 * stamp both with "t2". a(key, value) and a(key) stage changes in editors that c() creates lazily.
 * Changes reach storage only when a() commits them, either directly or through b(). b(key) reads
 * the local value first and falls back to the external one.
 */
package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class c
{
  // preference file name
  private String a = "";
  // directory name on external storage
  private String b = "";
  // flag passed to the constructor
  private boolean c = false;
  // external storage readable
  private boolean d = false;
  // external storage writable
  private boolean e_3 = false;
  // local shared preferences
  private SharedPreferences f = null;
  // preferences kept on external storage
  private b_2 g = null;
  // editor of the local preferences
  private SharedPreferences.Editor h = null;
  // editor of the external preferences
  private b_2.a_2 i = null;
  /**
   * Kept so that a() can reload the local preferences after each commit.
   */
  private Context j = null;
  // external storage holding the preferences
  private d k = null;
  // compare the "t2" timestamps instead of "t"
  private boolean l = false;

  /**
   * Opens both stores and makes their contents agree. The side whose timestamp wins is copied
   * whole over the other, and the object for the overwritten side is reopened so later reads see
   * the copy.
   */
  public c(Context context, String externalDirName, String preferenceName, boolean enabled, boolean useTimestampV2)
  {
    this.c = enabled;
    this.l = useTimestampV2;
    this.a = preferenceName;
    this.b = externalDirName;
    this.j = context;

    long local_ts = 0L;
    long external_ts = 0L;

    if (context != null) {
      this.f = context.getSharedPreferences(preferenceName, 0);
      local_ts = this.f.getLong("t", 0L);
    }

    String state = null;

    try {
      state = Environment.getExternalStorageState();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // "mounted" allows reading and writing, "mounted_ro" allows reading only, and any other state
    // allows neither.
    if (com.ta.utdid2.a.a.e.a(state)) {
      this.e_3 = false;
      this.d = false;
    } else if (state.equals("mounted")) {
      this.e_3 = true;
      this.d = true;
    } else if (state.equals("mounted_ro")) {
      this.d = true;
      this.e_3 = false;
    } else {
      this.e_3 = false;
      this.d = false;
    }

    // External sync also needs a context and a directory name; an exception inside leaves the two
    // sides wherever the copy had reached.
    if ((this.d) || (this.e_3)) {
      if ((context != null) && (!com.ta.utdid2.a.a.e.a(externalDirName))) {
        this.k = c(externalDirName);
        if (this.k != null) {
          try {
            this.g = this.k.a(preferenceName, 0);
            external_ts = this.g.a("t", 0L);

            // In the default mode the larger "t" wins, and on a tie the local side is copied out;
            // e.g. local 500 and external 300 copies local over external.
            if (!useTimestampV2) {
              if (local_ts > external_ts) {
                a(this.f, this.g);
                this.g = this.k.a(preferenceName, 0);
              } else if (local_ts < external_ts) {
                a(this.g, this.f);
                this.f = context.getSharedPreferences(preferenceName, 0);
              } else if (local_ts == external_ts) {
                a(this.f, this.g);
                this.g = this.k.a(preferenceName, 0);
              }
            }
            else {
              // In the "t2" mode the smaller nonzero value wins, and 0 counts as missing. Local
              // 100 with external 200 copies local out; local 0 with external 200 copies external
              // in.
              local_ts = this.f.getLong("t2", 0L);
              external_ts = this.g.a("t2", 0L);
              if ((local_ts < external_ts) && (local_ts > 0L)) {
                a(this.f, this.g);
                this.g = this.k.a(preferenceName, 0);
              } else if ((local_ts > external_ts) && (external_ts > 0L)) {
                a(this.g, this.f);
                this.f = context.getSharedPreferences(preferenceName, 0);
              } else if ((local_ts == 0L) && (external_ts > 0L)) {
                a(this.g, this.f);
                this.f = context.getSharedPreferences(preferenceName, 0);
              } else if ((external_ts == 0L) && (local_ts > 0L)) {
                a(this.f, this.g);
                this.g = this.k.a(preferenceName, 0);
              } else if (local_ts == external_ts) {
                a(this.f, this.g);
                this.g = this.k.a(preferenceName, 0);
              }
            }
          } catch (Exception ex) {
          }
        }
      }
    }
    else {
      external_ts = 0L;
    }

    // external_ts stays 0 when the external side was never opened, so any nonzero local value
    // counts as a mismatch here.
    if ((local_ts != external_ts) || ((local_ts == 0L) && (external_ts == 0L))) {
      long timestamp = System.currentTimeMillis();
      // The condition reduces to "l is set and either timestamp is nonzero". So the "t2" mode
      // writes a new "t2" only when both are 0, while the default mode writes it on any mismatch
      // or when both are 0.
      if ((this.l) && ((!this.l) || (local_ts != 0L) || (external_ts != 0L))) {
        return;
      }

      if (this.f != null) {
        SharedPreferences.Editor e2 = this.f.edit();
        e2.putLong("t2", timestamp);
        e2.commit();
      }

      try
      {
        if (this.g != null) {
          b_2.a_2 editor = this.g.c();
          editor.a("t2", timestamp);
          editor.b();
        }
      }
      catch (Exception ex)
      {
      }
    }
  }

  /**
   * Also stores the new object in k, so k is set even where a caller uses only the return value.
   */
  private d c(String externalDirName)
  {
    d instance = null;
    File externalDir = d(externalDirName);
    if (externalDir != null) {
      this.k = new d(externalDir.getAbsolutePath());
      instance = this.k;
    }
    return instance;
  }

  private File d(String externalDirName)
  {
    File ret = null;
    File externalDir = Environment.getExternalStorageDirectory();
    if (externalDir != null) {
      // The path is the external storage root, a separator and the given name; missing directories
      // are created.
      ret = new File(String.format("%s%s%s", new Object[] { externalDir.getAbsolutePath(), File.separator, externalDirName }));
      if ((ret != null) && (!ret.exists())) {
        ret.mkdirs();
      }
    }
    return ret;
  }

  /**
   * Copies every local entry of the five supported value types into the external store through its
   * editor, then ends with the editor's b(); values of other types, such as string sets, are
   * skipped.
   */
  private void a(SharedPreferences fromPrefs, b_2 externalPrefs)
  {
    if ((fromPrefs == null) || (externalPrefs == null))
      return;
    b_2.a_2 externalEditor = externalPrefs.c();
    if (externalEditor != null) {
      externalEditor.a();
      Map fromValues = fromPrefs.getAll();
      Set entrySet = fromValues.entrySet();
      Iterator iteratorForEntries = entrySet.iterator();
      while (iteratorForEntries.hasNext()) {
        Entry entry = (Entry)iteratorForEntries.next();
        String key = (String)entry.getKey();
        Object v = entry.getValue();
        if ((v instanceof String))
          externalEditor.a(key, (String)v);
        else if ((v instanceof Integer))
          externalEditor.a(key, ((Integer)v).intValue());
        else if ((v instanceof Long))
          externalEditor.a(key, ((Long)v).longValue());
        else if ((v instanceof Float))
          externalEditor.a(key, ((Float)v).floatValue());
        else if ((v instanceof Boolean))
          externalEditor.a(key, ((Boolean)v).booleanValue());
      }
      externalEditor.b();
    }
  }

  /**
   * Replaces the local preferences with the external entries: clear() drops the existing keys, the
   * five value types are copied, and commit writes them synchronously.
   */
  private void a(b_2 externalPrefs, SharedPreferences toPrefs)
  {
    if ((externalPrefs == null) || (toPrefs == null))
      return;
    SharedPreferences.Editor toPrefsEditor = toPrefs.edit();
    if (toPrefsEditor != null) {
      toPrefsEditor.clear();
      Map fromValues = externalPrefs.b();
      Set entrySet = fromValues.entrySet();
      Iterator iteratorForEntries = entrySet.iterator();
      while (iteratorForEntries.hasNext()) {
        Entry entry = (Entry)iteratorForEntries.next();
        String key = (String)entry.getKey();
        Object v = entry.getValue();
        if ((v instanceof String))
          toPrefsEditor.putString(key, (String)v);
        else if ((v instanceof Integer))
          toPrefsEditor.putInt(key, ((Integer)v).intValue());
        else if ((v instanceof Long))
          toPrefsEditor.putLong(key, ((Long)v).longValue());
        else if ((v instanceof Float))
          toPrefsEditor.putFloat(key, ((Float)v).floatValue());
        else if ((v instanceof Boolean))
          toPrefsEditor.putBoolean(key, ((Boolean)v).booleanValue());
      }
      toPrefsEditor.commit();
    }
  }

  /**
   * Returns g.a(); when that is false, runs the full commit a(), and the false result is still
   * returned.
   */
  private boolean b() {
    boolean ret = false;
    if (this.g != null) {
      ret = this.g.a();
      if (!ret)
        a();
    }
    return ret;
  }

  /**
   * Creates the editors on first use. The external editor is created only when storage was
   * writable at construction, so on read-only storage changes stay local.
   */
  private void c() {
    if ((this.h == null) && (this.f != null)) {
      this.h = this.f.edit();
    }
    if ((this.e_3) && (this.i == null) && (this.g != null)) {
      this.i = this.g.c();
    }
    b();
  }

  /**
   * Stages a string in both editors; nothing is stored until a() commits. Keys for which the e.a
   * check is true are ignored, and so is "t", which a() maintains.
   */
  public void a(String key, String value) {
    if ((com.ta.utdid2.a.a.e.a(key)) || (key.equals("t"))) {
      return;
    }
    c();
    if (this.h != null) {
      this.h.putString(key, value);
    }
    if (this.i != null)
      this.i.a(key, value);
  }

  /**
   * Removes the key from both editors, following the same key rules as the setter.
   */
  public void a(String key)
  {
    if ((com.ta.utdid2.a.a.e.a(key)) || (key.equals("t"))) {
      return;
    }
    c();
    if (this.h != null) {
      this.h.remove(key);
    }
    if (this.i != null)
      this.i.a(key);
  }

  /**
   * Commits the staged changes, returning false if the local commit fails or the external editor's
   * b() reports false.
   */
  public boolean a()
  {
    boolean ret = true;
    long timestamp = System.currentTimeMillis();

    if (this.h != null) {
      // Only the default mode refreshes "t" on every commit; the "t2" mode keeps the timestamp the
      // constructor wrote.
      if ((!this.l) && (this.f != null)) {
        this.h.putLong("t", timestamp);
      }

      if (!this.h.commit()) {
        ret = false;
      }

    }

    if ((this.f != null) && (this.j != null)) {
      this.f = this.j.getSharedPreferences(this.a, 0);
    }

    String state = null;
    try {
      state = Environment.getExternalStorageState();
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    if (!com.ta.utdid2.a.a.e.a(state)) {
      if (state.equals("mounted")) {
        // If storage became mounted after construction, the external store is opened now and
        // filled: the default mode copies local over it, and the "t2" mode copies it over local.
        if (this.g == null) {
          d externalStorage = c(this.b);
          if (externalStorage != null) {
            this.g = externalStorage.a(this.a, 0);
            if (!this.l)
              a(this.f, this.g);
            else {
              a(this.g, this.f);
            }
            this.i = this.g.c();
          }
        }
        else if ((this.i != null) && (!this.i.b()))
        {
          ret = false;
        }
      }

      // Reopens the external object from k so that reads see what was just committed.
      if ((state.equals("mounted")) || ((state.equals("mounted_ro")) && (this.g != null))) {
        try {
          if (this.k != null) {
            this.g = this.k.a(this.a, 0);
          }
        } catch (Exception ex) {
        }
      }
    }
    return ret;
  }

  /**
   * Returns the local value unless it fails the e.a check, otherwise the external value, and ""
   * when neither store is open.
   */
  public String b(String key) {
    String ret = "";

    b();

    if (this.f != null) {
      ret = this.f.getString(key, "");
      if (!com.ta.utdid2.a.a.e.a(ret)) {
        return ret;
      }
    }

    if (this.g != null) {
      ret = this.g.a(key, "");
    }

    return ret;
  }
}
