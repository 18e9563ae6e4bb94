/*
 * Holds one quality's encoded source and turns it into a playable url on the first getUrl call,
 * caching it in url.
 */
package com.calbenor.base.model.play;

import com.calbenor.base.util.network.AesCipher;
import com.calbenor.base.util.CollectionUtils;

import java.io.Serializable;

public class VideoUri implements Serializable {

  private static final long serialVersionUID = 8150833970360314621L;

  private String quality;
  private String url;
  private String source;
  private String vid;

  /**
   * Package-private; url stays unset until getUrl resolves it.
   */
  VideoUri(final String quality, final String vid, final String source) {
    this.quality = quality;
    this.vid = vid;
    this.source = source;
  }

  public String getQuality() {
    return quality;
  }

  public String getUrl() {
    // Resolve the playable url lazily from the source on first access
    if (CollectionUtils.isEmpty(url)) {
      // LOCAL uses source unchanged, BACKUP decrypts it, and other qualities build from vid,
      // lowercased quality and decrypted source.
      if ("LOCAL".equals(quality)) {
        url = source;
      } else if ("BACKUP".equals(quality)) {
        url = AesCipher.decrypt(source);
      } else {
        url = MGMediaInfo.buildVideoUrl(vid, quality.toLowerCase(), AesCipher.decrypt(source));
      }
    }
    return url;
  }
}
