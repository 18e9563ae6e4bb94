/*
 * Runs a fixed list of checkers and sends their results as one HawkEye analytics event. Each Item
 * carries a name in k1, a detail in k2 and a code in k3, where 2 marks a flagged result. report
 * counts the flagged items and shows a dev-build notification for each one. It then serializes the
 * items and a summary map with Gson before encoding and sending them.
 */
package com.calbenor.base.manager.hawk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.w;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.calbenor.base.R;
import com.calbenor.base.analytics.AnalyticsReporter;
import com.calbenor.base.analytics.event.TaskEvent;
import com.calbenor.base.app.AppContext;
import com.calbenor.base.app.AppSettings;
import com.calbenor.base.util.BitRotateCodec;
import com.calbenor.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 上报类，负责核对不同item的状态、上报items的里各项内容 */
public class HawkReporter {

    /** 核对过程，排列执行 */
    public static void runChecks() {
        // Insertion order fixes each checker's position in k4 and in the k5 flag string, so
        // reordering the list shifts every later flag.
        List<HawkChecker> checkers = new ArrayList<>();
        checkers.add(new DataPathChecker());
        checkers.add(new EnvironmentChecker());
        checkers.add(new PackageNameCheck());
        checkers.add(new SocketModeCheck());
        checkers.add(new Arrow5());
        checkers.add(new BinderCheck());
        checkers.add(new InstrumentationCheck());
        checkers.add(new SmsPermissionCheck());
        checkers.add(new Arrow9());
        checkers.add(new CsaChecker());
        List<Item> items = new ArrayList<>();
        for (HawkChecker checker : checkers) {
          Item item = checker.check();
          // Keeps each detail string at most 1024 characters before serialization.
          if (CollectionUtils.length(item.k2) > 1024) {
            item.k2 = item.k2.substring(0, 1024);
          }
          items.add(item);
        }
        report(items);
    }

    /** 上报检查结果 */
  private static void report(List<Item> items) {
    // logs[i] is true only when items[i] has k3 equal to 2, and aimed turns true once any item
    // does.
    boolean[] logs = new boolean[items.size()];
    boolean aimed = false;
    for (int i = 0; i < items.size(); i ++) {
      Item item = items.get(i);
      logs[i] = item.k3 == 2;
      aimed = aimed || item.k3 == 2;

      if (item.k3 == 2) {
        notifyAimed(item);
      }
    }

    // 嗅探结果信息,与k5的flag定义需一致
    String allAnswerJson = "";
    try {
      // If serialization fails, k4 is sent as an empty string while the other summary fields are
      // still filled.
      allAnswerJson = new Gson().toJson(items);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }

    // 汇总结果Json
    Map<String, String> resultMap = new HashMap<>();
    resultMap.put("k1", "1.0.2");
    resultMap.put("k2", "" + CollectionUtils.size(items));
    resultMap.put("k3", "" + (aimed ? 1 : 0));
    resultMap.put("k4", allAnswerJson);
    // Example: items with k3 values 1, 2 and 3 give k5 "010", k3 "1" and k2 "3".
    resultMap.put("k5", encodeFlags(logs));
    String resultJson = "";
    try {
      resultJson = new Gson().toJson(resultMap);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }

    // Only a non-empty summary goes through BitRotateCodec.decode, and the aimed flag is also sent
    // as a separate plain parameter.
    if (!CollectionUtils.isEmpty(resultJson)) {
      resultJson = BitRotateCodec.decode(resultJson);
    }

    TaskEvent event = new TaskEvent();
    event.setEventName("HawkEye");
    event.addParam("k1", resultJson);
    event.addParam("k2", "" + (aimed ? 1 : 0));
    AnalyticsReporter.report(event);
  }

    private static void notifyAimed(Item item) {
      // Nothing is shown outside dev builds, or when no NotificationManager is available.
      if (AppSettings.isDevBuild()) {
        NotificationManager notificationManager =
            (NotificationManager) AppContext.getAppContext()
            .getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
          return;
        }
        String channelId = "devMsgChannel";

        // Notification channels exist only from Android O, so earlier versions skip creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          NotificationChannel channel = new NotificationChannel(channelId, "dev",
              NotificationManager.IMPORTANCE_HIGH);
          notificationManager.createNotificationChannel(channel);
        }

        w.c builder = new w.c(AppContext.getAppContext(), channelId);
        builder.a(R.drawable.ugc_login_warning_icon);

        w.b_2 bigContentStyle = new w.b_2(builder);
        bigContentStyle.a(item.k1 + " isAimed, Pls contact Developers");
        bigContentStyle.b("This appears in dev mode only" + "\n" + item.k2);
        Notification notification = bigContentStyle.a();
        // The elapsed milliseconds, cast to int, serve as the notification id, so notifications
        // posted at different moments usually do not replace each other.
        notificationManager.notify((int) SystemClock.elapsedRealtime(), notification);
      }
    }

    /** 根据items数组生成一个flags */
    private static String encodeFlags(boolean[] logs) {
        // Appends one character per flag in array order, so an empty array gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (boolean log : logs) {
            sb.append(log ? '1' : '0');
        }
        return sb.toString();
    }
}
