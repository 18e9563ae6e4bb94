/*
 * Debug screen that downloads every URL in a chosen list file, one at a time, and logs running
 * timing and size totals. A button click goes to startTask, which queues runTestTask on a shared
 * pool of four threads. runTestTask clears the stop flag, reads the list and queues runTask, which
 * downloads each URL with ImageDownloader and logs totals after each one. The stopped flag is
 * written by the cancel button, onDestroyView and runTestTask, and the loop reads it before each
 * download. Two input bars save image argument strings through DebugSettings.
 */
package com.calbenor.android.test.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.calbenor.android.R;
import com.calbenor.android.ui.widgets.InputBar;
import com.calbenor.android.ui.widgets.PrefixedLogList;
import com.calbenor.base.app.DebugSettings;
import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.FileUtils;
import com.calbenor.base.util.TimeUtils;
import com.calbenor.base.util.ViewUtils;
import com.calbenor.base.util.log.FastDateFormat;
import com.calbenor.base.util.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageTestFragment extends Fragment
{
    private View rootView;
    private PrefixedLogList logPanel;
    private boolean stopped = false;
    private InputBar[] imageArgs = new InputBar[2];

    private FastDateFormat timeFormat = FastDateFormat.getInstance("HH:mm:ss.SSS");

    /**
     * Static, so the pool outlives any one fragment and is shared by every list run; with four
     * threads, several lists can download at the same time.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(4);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated once and reused when the fragment view is recreated, so the log
        // panel and input bars stay bound to it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_test_image, container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Ends the download loop at the next task boundary; a download already in progress still
        // completes.
        stopped = true;
    }

    private void initViews()
    {
        ViewUtils.setActivityTitle(getActivity(), "Test Image");
        logPanel = new PrefixedLogList().attachList((ListView) rootView.findViewById(R.id.lv_log))
                .setPrefixType(0);
        int[] inputIds = new int[]{R.id.input_img_args1, R.id.input_img_args2};
        for(int i = 0; i < 2; i++) {
            // The lambda can only capture an effectively final value, so each row gets its own
            // copy of the index.
            final int index = i;
            imageArgs[i] = new InputBar().bind(rootView.findViewById(inputIds[i]))
                    .setHint("/quality,Q_88/sharpen,150/bright,30/format,webp")
                    .setInputText(DebugSettings.getDebugImgArgs(index))
                    .setButtonText("Set")
                    .setSubmitListener((text) -> {
                        DebugSettings.setDebugImgArgs(index, text);
                        log("set image args" + index + ": " + text);
                    });
        }
        ViewUtils.setOnClickById(rootView, R.id.btn_vmate, (v) -> startTask("vmate.txt"));
        ViewUtils.setOnClickById(rootView, R.id.btn_mage, (v) -> startTask("mage.txt"));
        ViewUtils.setOnClickById(rootView, R.id.btn_cancel, (v) -> stopped = true);

    }

    private void startTask(String fileName)
    {
        executor.execute(() -> runTestTask(fileName));
    }

    private void runTestTask(String fileName)
    {
        // Reset on every start so that an earlier cancel does not stop the new run; it also lets
        // any other list that is still running continue.
        stopped = false;

        final List<ImageTask> tasks = loadImageList(fileName);
        executor.execute(() -> runTask(tasks));
    }

    private static class ImageTask
    {
        String url;
        String startTimeText;
        String endTimeText;
        long costMillis;
        long length;
        boolean success;
        String errorMessage;
        public ImageTask(String url)
        {
            this.url = url;
            this.startTimeText = "";
            this.endTimeText = "";
            // -1 means not measured yet, and length keeps this value when the download fails.
            this.costMillis = -1;
            this.length = -1;
            this.success = false;
            this.errorMessage = "";
        }
    }

    private List<ImageTask> loadImageList(String fileName)
    {
        List<ImageTask> result = new ArrayList<>();
        String stringData = FileUtils.readString("/sdcard/mage/img_list/" + fileName);
        for (String line : stringData.split("\n")) {
            if (!CollectionUtils.isEmpty(line)) {
                result.add(new ImageTask(line));
            }
        }
        return result;
    }

    private void runTask(List<ImageTask> tasks)
    {
        log("runTask, count = " + tasks.size());
        // The count is logged first, so an empty list still leaves a line in the panel before the
        // method returns.
        if (CollectionUtils.isEmpty(tasks)) {
            return;
        }
        int idx = 0;
        long totalTime = 0;
        long totalLength = 0;
        long succ = 0;
        long fail = 0;
        for (final ImageTask task : tasks) {
            if (stopped) {
                break;
            }

            ImageDownloader downloader = new ImageDownloader(task.url);
            // Taken before start(), so costMillis also covers building the request and validating
            // the bytes, not only network time.
            final long downloadStart = System.currentTimeMillis();
            task.startTimeText = timeFormat.format(downloadStart);
            // start() downloads synchronously, so the callback has run by the time it returns
            downloader.start((succeeded, imageBytes, errorMessage) -> {
                task.success = succeeded;
                if (succeeded) {
                    task.length = imageBytes.length;
                } else {
                    task.errorMessage = errorMessage;
                }
                final long downloadFinished = System.currentTimeMillis();
                task.endTimeText = timeFormat.format(downloadFinished);
                task.costMillis = downloadFinished - downloadStart;
            });

            // Only successful tasks add to time and length, so the averages are over successes.
            // For example, costs of 100, 200 and 300 ms plus one failure give average 200,
            // success=3, failed=1.
            if (task.success) {
                totalTime += task.costMillis;
                totalLength += task.length;
                succ++;
            } else {
                fail++;
            }
            idx ++;
            // The succ == 0 check avoids dividing by zero before the first success. The total
            // passes totalTime/1000, so 1999 ms counts as 1.
            log("task "+idx+" / "+ tasks.size() + ", average cost=" + (succ == 0 ? 0 : totalTime/succ) + "(ms)"
                    + ", total=" + TimeUtils.formatDuration(totalTime/1000)
                    + ", average length=" + (succ == 0 ? 0 : totalLength/succ)
                    + ", total lenght=" +totalLength + ", success=" + succ + ", failed=" + fail);
        }
    }

    private void log(String message)
    {
        Logger.debug("TestImage", message);
        logPanel.append(message);
    }

}
