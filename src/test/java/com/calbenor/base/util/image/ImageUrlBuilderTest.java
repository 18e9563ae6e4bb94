/*
 * Checks how ImageUrlBuilder writes an x-oss-process resize into image URLs on its host, and that
 * URLs on other hosts come back unchanged.
 */
package com.calbenor.base.util.image;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUrlBuilderTest {

    @Test
    public void ossResizeIsAddedOrReplaced() {
        // Height is width times ratio: 340 × 1.5 = 510.
        assertEquals("http://img.mage.example/a.jpg?x-oss-process=image/resize,m_fill,w_340,h_510/format,webp",
                ImageUrlBuilder.buildRatioUrl("http://img.mage.example/a.jpg", 400, 1.5f));
        // An existing resize is replaced in place, with w_510,h_680 becoming w_225,h_225, and the
        // trailing &k=v is kept.
        assertEquals("http://img.mage.example/a.jpg?x-oss-process=image/resize,m_fill,w_225,h_225/format,webp&k=v",
                ImageUrlBuilder.buildSquareUrl(
                        "http://img.mage.example/a.jpg?x-oss-process=image/resize,m_fill,w_510,h_680/format,webp&k=v", 225));
    }

    @Test
    public void otherHostsAreLeftAlone() {
        assertEquals("http://cdn.other.example/a.jpg", ImageUrlBuilder.buildSquareUrl("http://cdn.other.example/a.jpg", 225));
    }
}
