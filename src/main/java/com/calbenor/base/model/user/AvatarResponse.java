/*
 * The avatar is nested as data inside the standard envelope. A caller checks getStatus and then
 * reads getData().getAvatarUrl(), where getData may be null.
 */
package com.calbenor.base.model.user;

import android.support.annotation.Keep;

import com.calbenor.base.net.model.BaseDataApiModel;

/**
 * The answer of the avatar upload: the stored picture's url.
 */
@Keep
public class AvatarResponse extends BaseDataApiModel<AvatarResponse.Avatar> {
    private static final long serialVersionUID = 1L;

    @Keep
    public static class Avatar {
        private String avatarUrl;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }
    }
}
