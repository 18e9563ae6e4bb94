/*
 * Estimates image download throughput from finished downloads collected between idle updates. Each
 * addTask records a download's start, end and size and recomputes the present speed over the span
 * of all tasks so far; update, when any task was larger than 5 KB, pushes that speed into a
 * three-entry history and averages it, and always clears the tasks for the next round.
 */
package com.calbenor.base.util.image;

import com.calbenor.base.util.CollectionUtils;
import com.calbenor.base.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;

public class ImageDownloadSpeed {

    private float averageSpeed = 0;
    private float presentSpeed = 0;
    private List<Float> speedHistory = new ArrayList<>();
    private List<Task> tasks = new ArrayList<>();
    private boolean needsUpdate = false;

    ImageDownloadSpeed() {
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    void addTask(ImageLoadManager.DownloadTask task) {
        tasks.add(Task.builder()
                      .begin(task.startTime)
                      .end(task.endTime)
                      .size(task.data.length).build());

        computePresentSpeed();
    }

    void update() {
        log("enter idle update=" + needsUpdate);
        if (needsUpdate) {
            logTasks();
            recordSpeed();
            logSpeeds();
            computeAverageSpeed();
        }
        reset();
    }

    private void computePresentSpeed() {
        long size = 0;
        long tb = 0;
        long te = 0;

        for (Task task : tasks) {
            // Zero acts as "not yet set", so the first task seeds both bounds.
            if (tb == 0) {
                tb = task.begin;
            } else if (tb > task.begin) {
                tb = task.begin;
            }

            if (te == 0) {
                te = task.end;
            } else if (te < task.end) {
                te = task.end;
            }

            size += task.size;

            if (task.size > 1024 * 5) {
                needsUpdate = true;
            }
        }

        if (te > tb) {
            // Speed over the whole span, in bytes per unit of the task timestamps: tasks of 3000
            // and 7000 bytes spanning 100 to 600 give 10000 / 500 = 20, and the 7000-byte task
            // sets needsUpdate.
            presentSpeed = size / (te - tb);
            log("presentSpeed=" + presentSpeed + ", " + size + "/" + (te - tb));
        }
    }

    private void recordSpeed() {
        speedHistory.add(presentSpeed);
        // Keeps only the three most recent speeds.
        if (CollectionUtils.size(speedHistory) > 3) {
            speedHistory.remove(0);
        }
    }

    private void computeAverageSpeed() {
        if (CollectionUtils.isEmpty(speedHistory)) {
            return;
        }
        long total = 0;
        for (float speed : speedHistory) {
            // The compound assignment narrows each running sum to long, so fractions drop: 20, 30
            // and 41.5 sum to 91, and dividing by 3 gives 30.
            total += speed;
        }
        averageSpeed = total / CollectionUtils.size(speedHistory);
        log("averageSpeed=" + averageSpeed);
    }

    private void logTasks() {
        StringBuilder log = new StringBuilder("DPTask: ");
        for (Task task : tasks) {
            log.append("\nsize=")
               .append(task.size)
               .append(", b=").append(task.begin)
               .append(", e=").append(task.end)
               .append(", cost=").append(task.end - task.begin);
        }
        log(log.toString());
    }

    private void logSpeeds() {
        StringBuilder log = new StringBuilder("DP speeds: ");
        for (float speed : speedHistory) {
            log.append(speed).append(",");
        }
        log(log.toString());
    }

    private void reset() {
        // Runs even without an update, so small downloads never carry over to the next round.
        tasks.clear();
        needsUpdate = false;
    }

    @Builder
    static class Task {
        long begin;
        long end;
        long size;
    }

    private void log(String message) {
        Logger.debug("ImageDownloadSpeed", message);
    }
}
