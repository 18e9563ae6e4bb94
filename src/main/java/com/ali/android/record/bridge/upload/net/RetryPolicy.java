/*
 * Decides whether a failed upload request for a path should be retried, by counting retries per
 * path and comparing that count with a limit chosen from the exception. Error codes from 550 to
 * 701 take their limit from a fixed table. Any other code takes it from the exception's cause,
 * where network errors depend on whether upload is currently reachable. A retry is granted by
 * incrementing the path's count and then sleeping two seconds on the calling thread before
 * returning true, so shouldRetry blocks its caller.
 */
package com.ali.android.record.bridge.upload.net;

import android.os.SystemClock;

import com.calbenor.base.app.MGException;
import com.calbenor.base.net.detect.NetworkDetector;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class RetryPolicy {
    /**
     * Retries granted so far, keyed by path. Entries are only added or incremented here and
     * nothing in this class removes or resets them, so a path's count carries across every later
     * failure for that path on the same instance.
     */
    private Map<String, Integer> retryCounts = new HashMap<>();

    /**
     * @param path
     * @param exception
     * @return true->retry false->not retry
     */
    public boolean shouldRetry(String path, MGException exception) {
        // A null exception never earns a retry and leaves the count untouched.
        if (exception == null) {
            return false;
        }
        int count = 0;
        if (retryCounts.containsKey(path)) {
            count = retryCounts.get(path);
        }
        int limit = 0;
        int errorCode = exception.getErrorCode();
        // Only codes 550 through 701 inclusive consult the table. Any other code, such as 404 or
        // 800, goes to delayFor and is judged by the cause instead.
        if (errorCode >= 550 && errorCode <= 701) {
            limit = delayForErrorCode(exception.getErrorCode());
        } else {
            limit = delayFor(exception);
        }
        // The test is <=, so a limit of N grants N + 1 retries. With limit 1, counts 0 and 1 each
        // retry and store 1 then 2, and the third failure sees 2 > 1 and returns false. A limit of
        // 0 still grants one retry.
        if (count <= limit) {
            retryCounts.put(path, count + 1);
            // The fixed two-second pause happens on the caller's thread, after the count has
            // already been stored.
            SystemClock.sleep(2000);
            return true;
        } else {
            return false;
        }
    }


    /**
     * 异常重试次数
     *
     * @param exception
     */
    private int delayFor(MGException exception) {
        // Returns a retry limit, not a delay. Network-level causes get 1000 when NetworkDetector
        // reports upload reachable, so retrying goes on while it is. They get 0 when it is not,
        // which still allows one retry.
        if (exception != null) {
            Throwable cause = exception.getCause();
            if (cause instanceof UnknownHostException
                    || cause instanceof SocketTimeoutException
                    || cause instanceof ConnectException
                    || cause instanceof SocketException) {
                return NetworkDetector.checkUploadReachable() ? 1000 : 0;
            }
            // A FileNotFoundException whose text contains the no-such-file message gets limit 0,
            // i.e. one retry. Other FileNotFoundExceptions fall through to 30.
            if (cause instanceof FileNotFoundException && cause.toString().contains("No such file or directory")) {
                return 0;
            }
        }
        // A null cause, or any cause type not matched above, gets the default limit of 30.
        return 30;
    }


    /**
     * errorcode 重试次数
     *
     * @param errorCode
     */
    private int delayForErrorCode(int errorCode) {
        // Like delayFor, this yields a retry limit per code. In-range codes with no case fall to
        // the default 30: 550, 566, 588 to 598, 624 to 665 and 667 to 699. Example: 567 maps to 3,
        // so with the <= test in shouldRetry it is retried four times before shouldRetry returns
        // false.
        int delayTimes = 0;
        switch (errorCode) {
            case 551:
                delayTimes = 1;
                break;
            case 552:
                delayTimes = 1;
                break;
            case 553:
                delayTimes = 1;
                break;
            case 554:
                delayTimes = 1;
                break;
            case 555:
                delayTimes = 1;
                break;
            case 556:
                delayTimes = 1;
                break;
            case 557:
                delayTimes = 1;
                break;
            case 558:
                delayTimes = 1;
                break;
            case 559:
                delayTimes = 1;
                break;
            case 560:
                delayTimes = 1;
                break;
            case 561:
                delayTimes = 1;
                break;
            case 562:
                delayTimes = 1;
                break;
            case 563:
                delayTimes = 1;
                break;
            case 564:
                delayTimes = 0;
                break;
            case 565:
                delayTimes = 0;
                break;
            case 567:
                delayTimes = 3;
                break;
            case 568:
                delayTimes = 1;
                break;
            case 569:
                delayTimes = 1;
                break;
            case 570:
                delayTimes = 1;
                break;
            case 571:
                delayTimes = 1;
                break;
            case 572:
                delayTimes = 1;
                break;
            case 573:
                delayTimes = 1;
                break;
            case 574:
                delayTimes = 1;
                break;
            case 575:
                delayTimes = 10;
                break;
            case 576:
                delayTimes = 0;
                break;
            case 577:
                delayTimes = 0;
                break;
            case 578:
                delayTimes = 0;
                break;
            case 579:
                delayTimes = 0;
                break;
            case 580:
                delayTimes = 0;
                break;
            case 581:
                delayTimes = 0;
                break;
            case 582:
                delayTimes = 0;
                break;
            case 583:
                delayTimes = 0;
                break;
            case 584:
                delayTimes = 0;
                break;
            case 585:
                delayTimes = 0;
                break;
            case 586:
                delayTimes = 10;
                break;
            case 587:
                delayTimes = 0;
                break;
            case 599:
                delayTimes = 10;
                break;
            case 600:
                delayTimes = 1;
                break;
            case 601:
                delayTimes = 1;
                break;
            case 602:
                delayTimes = 1;
                break;
            case 603:
                delayTimes = 1;
                break;
            case 604:
                delayTimes = 10;
                break;
            case 605:
                delayTimes = 10;
                break;
            case 606:
                delayTimes = 10;
                break;
            case 607:
                delayTimes = 1;
                break;
            case 608:
                delayTimes = 1;
                break;
            case 609:
                delayTimes = 1;
                break;
            case 610:
                delayTimes = 1;
                break;
            case 611:
                delayTimes = 1;
                break;
            case 612:
                delayTimes = 1;
                break;
            case 613:
                delayTimes = 1;
                break;
            case 614:
                delayTimes = 1;
                break;
            case 615:
                delayTimes = 1;
                break;
            case 616:
                delayTimes = 1;
                break;
            case 617:
                delayTimes = 1;
                break;
            case 618:
                delayTimes = 1;
                break;
            case 619:
                delayTimes = 10;
                break;
            case 620:
                delayTimes = 1;
                break;
            case 621:
                delayTimes = 1;
                break;
            case 622:
                delayTimes = 1;
                break;
            case 623:
                delayTimes = 10;
                break;
            case 666:
                delayTimes = 1;
                break;
            case 700:
                delayTimes = 1;
                break;
            case 701:
                delayTimes = 1;
                break;
            default:
                delayTimes = 30;
                break;
        }
        return delayTimes;
    }
}
