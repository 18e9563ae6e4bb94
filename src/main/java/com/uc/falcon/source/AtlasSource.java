/*
 * Parses a texture-atlas XML document from a stream Input into an AtlasInfo that holds the image
 * path, the atlas size and a map of sprite rectangles. output is the Output entry point and only
 * casts its argument to Input before calling parseAtlas. Parsing walks the pull-parser events once
 * and reads attributes on start tags only. Non-stream inputs and XML or I/O failures give null.
 */
package com.uc.falcon.source;

import android.text.TextUtils;
import android.util.Xml;

import com.uc.falcon.base.Output;
import com.uc.falcon.base.model.AtlasInfo;
import com.uc.falcon.base.model.Input;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AtlasSource implements Output {

    @Override
    public Object output(Object in) {
        return parseAtlas((Input)in);
    }

    public AtlasInfo parseAtlas(Input input) {
        if (input.getType() == Input.Type.STREAM) {
            XmlPullParser parser = Xml.newPullParser();
            try {
                AtlasInfo info = new AtlasInfo();
                parser.setInput(input.getData(), "utf-8");
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            String name = parser.getName();
                            if ("TextureAtlas".equals(name)) {
                                info.imgPath = parser.getAttributeValue(null, "imagePath");
                                // Integer.valueOf throws NumberFormatException when width or
                                // height is missing or not numeric. Neither catch clause handles
                                // that exception, so it reaches the caller.
                                info.width = Integer.valueOf(parser.getAttributeValue(null, "width"));
                                info.height = Integer.valueOf(parser.getAttributeValue(null, "height"));
                            } else if ("sprite".equals(name)) {
                                AtlasInfo.Sprite sprite = new AtlasInfo.Sprite();
                                sprite.name = parser.getAttributeValue(null, "");
                                if (sprite.name != null) {
                                    // Removes .png or .jpg wherever it occurs, so icon.png becomes
                                    // icon; the sprite is stored in the map under this stripped
                                    // name.
                                    sprite.name = sprite.name.replaceAll("(\\.png)|(\\.jpg)", "");
                                }
                                sprite.x = parseIntAttribute(parser, "", 0);
                                sprite.y = parseIntAttribute(parser, "", 0);
                                sprite.w = parseIntAttribute(parser, "", 0);
                                sprite.h = parseIntAttribute(parser, "", 0);
                                // Keeps the largest sprite height seen so far: sprites of height
                                // 12, 30 and 20 leave it at 30 if it started lower.
                                info.maxLineHeight = Math.max(info.maxLineHeight, sprite.h);
                                info.sprites.put(sprite.name, sprite);
                            }
                            break;
                    }
                    event = parser.next();
                }
                // Reached only after END_DOCUMENT, so a parse that throws midway never returns a
                // partial atlas.
                return info;

            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Returns defValue when the attribute is absent or empty, since TextUtils.isEmpty accepts
     * null; other text is parsed and throws if it is not numeric.
     */
    private int parseIntAttribute(XmlPullParser parser, String key, int defValue) {
        String value = parser.getAttributeValue(null, key);
        return TextUtils.isEmpty(value) ? defValue : Integer.valueOf(value);
    }

}
