/*
 * Supplies the emoji strings offered by the picker, in display order. The list is built on the
 * first call to getEmojis and kept in a static field, so every later call returns the same mutable
 * instance, and any change a caller makes to it is seen by all other callers.
 */
package com.calbenor.android.ui.ugc.comment.treecomment.emoji;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class EmojiData {
  /**
   * Null until the first getEmojis call builds it.
   */
  private static List<String> emojis = null;

  public static List<String> getEmojis() {
    // Building happens only once, so the SDK checks below are evaluated only at that first call.
    if (emojis == null) {
      emojis = new ArrayList<>();
      emojis.add("\ud83d\ude00");
      emojis.add("\ud83d\ude01");
      emojis.add("\ud83d\ude02");
      emojis.add("\ud83d\ude03");
      emojis.add("\ud83d\ude05");

      emojis.add("\ud83d\ude06");
      emojis.add("\ud83d\ude09");
      emojis.add("\ud83d\ude0a");
      emojis.add("\ud83d\ude0e");
      emojis.add("\ud83d\ude0d");

      emojis.add("\ud83d\ude18");
      emojis.add("\u263a");
      // Entries inside the SDK_INT >= 21 checks are added only on API 21 and above, so on older
      // devices the list is shorter and every later entry sits at a smaller index.
      if (Build.VERSION.SDK_INT >= 21) {
        emojis.add("\ud83e\udd17");
      }
      emojis.add("\ud83d\ude36");
      if (Build.VERSION.SDK_INT >= 21) {
        emojis.add("\ud83d\ude44");
      }

      emojis.add("\ud83d\ude25");
      emojis.add("\ud83d\ude2a");
      emojis.add("\ud83d\ude34");
      emojis.add("\ud83d\udc45");
      emojis.add("\ud83d\ude1d");

      if (Build.VERSION.SDK_INT >= 21) {
        emojis.add("\ud83d\ude43");
        emojis.add("\ud83e\udd11");
        emojis.add("\u2639\ufe0f");
      }
      emojis.add("\ud83d\ude24");
      emojis.add("\ud83d\ude2d");
      emojis.add("\ud83d\ude28");
      emojis.add("\ud83d\ude2c");
      emojis.add("\ud83d\ude31");

      emojis.add("\ud83d\ude33");
      emojis.add("\ud83d\ude35");
      emojis.add("\ud83d\ude20");
      emojis.add("\ud83d\ude37");
      emojis.add("\ud83d\ude07");
      if (Build.VERSION.SDK_INT >= 21) {
      }
      emojis.add("\ud83d\ude08");

      emojis.add("\ud83d\udc7f");
      emojis.add("\ud83d\udc79");
      emojis.add("\ud83d\udc7b");
      emojis.add("\ud83d\udc7d");
      emojis.add("\ud83d\udc7e");

      if (Build.VERSION.SDK_INT >= 21) {
        emojis.add("\ud83e\udd16");
      }
      emojis.add("\ud83d\udca9");
      emojis.add("\ud83d\ude3a");
      emojis.add("\ud83d\ude38");
      emojis.add("\ud83d\ude39");

      emojis.add("\ud83d\ude3b");
      emojis.add("\ud83d\ude3c");
      emojis.add("\ud83d\ude3d");
      emojis.add("\ud83d\ude40");
      emojis.add("\ud83d\ude3f");

      emojis.add("\ud83d\ude3e");
      emojis.add("\ud83d\ude48");
      emojis.add("\ud83d\ude49");
      emojis.add("\ud83d\ude4a");
      emojis.add("\ud83d\udc40");

      emojis.add("\ud83d\udc44");
      emojis.add("\ud83d\udc8b");
      emojis.add("\ud83d\udc98");
      emojis.add("\u2764\ufe0f");
      emojis.add("\ud83d\udc94");

      emojis.add("\ud83d\udc95");
      emojis.add("\ud83d\udc96");
      emojis.add("\ud83d\udc8c");
      emojis.add("\ud83d\udca4");
      emojis.add("\ud83d\udc84");

      emojis.add("\ud83d\udc8d");
      emojis.add("\ud83d\udc8e");
      emojis.add("\ud83d\udc51");
      emojis.add("\ud83c\udf1a");
      emojis.add("\ud83c\udf89");

      emojis.add("\ud83c\udf81");
    }

    return emojis;
  }
}
