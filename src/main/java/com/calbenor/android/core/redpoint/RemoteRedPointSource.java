package com.calbenor.android.core.redpoint;

import android.util.SparseArray;

import com.calbenor.android.api.GatewayApi;
import com.calbenor.android.entity.redpoint.RedPointItem;
import com.calbenor.android.entity.redpoint.RedPointResponse;
import com.calbenor.base.account.ServiceRegistry;
import com.calbenor.base.manager.KeyValueStore;
import com.calbenor.base.model.redpoint.RedPointStatus;
import com.calbenor.base.net.ResponseCallback;
import com.calbenor.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches red point items from the gateway and turns them into RedPointStatus values keyed by
 * label.
 */
public class RemoteRedPointSource implements RedPointSource {
    private boolean loading = false;

    /**
     * Maps server type to label. Types not listed here (4, 8 or any new one) get the label "",
     * which matches no point in the tree, so mergeItems ignores them.
     */
    private SparseArray<String> labelsByType;

    RemoteRedPointSource() {
        labelsByType = new SparseArray<>();
        labelsByType.put(1, "main_follow");
        labelsByType.put(2, "notice_misc");
        labelsByType.put(3, "notice_private");

        labelsByType.put(5, "record_magic");
        labelsByType.put(6, "record_duet");
        labelsByType.put(7, "me_follower");
        labelsByType.put(9, "launch_notify");
        labelsByType.put(10, "me_mission");
        labelsByType.put(11, "wallet_invite_income");
        labelsByType.put(12, "wallet_hot_income");
        labelsByType.put(13, "wallet_praise_income");
        labelsByType.put(14, "wallet_mission_income");
    }

    @Override
    public synchronized void requestRedPoints(final RedPointChannel channel, final KeyValueStore.MapCallback callback) {
        // While a request is in flight, further calls return at once. The flag is cleared only in
        // onSuccess or onError.
        if (!loading) {
            loading = true;
            GatewayApi.getRedDotInfo(new ResponseCallback<RedPointResponse>() {
                @Override
                public void onSuccess(RedPointResponse value) {
                    // A null response or item list still clears loading but leaves every point
                    // unchanged.
                    if (value != null && value.getItems() != null) {
                        RedPointManager manager = (RedPointManager) ServiceRegistry.getKeyValueStore();
                        manager.applyItems(channel, convertItems(value.getItems()));
                    }
                    loading = false;
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    loading = false;
                }
            });
        }
    }

    @Override
    public void clearRedPoint(RedPointChannel channel, String key) {
        RedPointStatus point = channel.getPoints().get(key);
        // A type of -1 is not reported to the server.
        if (point.getType() != -1) {
            GatewayApi.readRedDot(point.getType(), null);
        }
    }

    private List<RedPointStatus> convertItems(List<RedPointItem> items) {
        List<RedPointStatus> result = new ArrayList<>();

        for (RedPointItem item : items) {
            // These two labels are built with needLogin false so they pass filterVisible when no
            // user is logged in. All other labels need a login.
            if (getLabel(item).equals("record_duet") || getLabel(item).equals("record_magic")) {
                result.add(RedPointStatus.builder()
                        .setType(item.getType())
                        .setName(getLabel(item))
                        .setShow(item.isShow())
                        .setNum(item.getNum())
                        .setTime(toLong(item.getTime()))
                        .setImg(CollectionUtils.isEmpty(item.getImg())? "" : item.getImg())
                        .setExtra(CollectionUtils.isEmpty(item.getExtra())? "" : item.getExtra())
                        .setNeedLogin(false)
                        .build());
                continue;
            }
            result.add(RedPointStatus.builder()
                    .setType(item.getType())
                    .setName(getLabel(item))
                    .setShow(item.isShow())
                    .setNum(item.getNum())
                    .setTime(toLong(item.getTime()))
                    .setImg(CollectionUtils.isEmpty(item.getImg())? "" : item.getImg())
                    .setExtra(CollectionUtils.isEmpty(item.getExtra())? "" : item.getExtra())
                    .setNeedLogin(true)
                    .build());

        }

        return result;
    }

    /**
     * A null or non-numeric time becomes 0, e.g. "abc" -> 0, which never counts as newer than a
     * stored time in mergeItems.
     */
    private long toLong(String longString) {
        try {
            return Long.parseLong(longString);
        } catch (Exception ignored) {
        }
        return 0;
    }

    private String getLabel(RedPointItem item) {
        return labelsByType.get(item.getType(), "");
    }
}
