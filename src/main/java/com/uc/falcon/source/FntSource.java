/*
 * Reads a text bitmap-font descriptor line by line into an FntMap. Each line is dispatched on its
 * first token to a handler for info, common, char or page records, and other records are ignored.
 * The stream comes from handing the input's string form to Falcon.load, and the directory part of
 * that same string is reused to resolve page image files. Each handler splits its tokens at = and
 * copies integer values into the map, while page and char entries go into the pages and chars maps
 * keyed by id. A null stream gives null; otherwise the reader is closed and the filled map
 * returned.
 */
package com.uc.falcon.source;

import com.uc.falcon.Falcon;
import com.uc.falcon.base.Output;
import com.uc.falcon.base.model.FntMap;
import com.uc.falcon.base.model.Input;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FntSource implements Output {
    @Override
    public Object output(Object in) {
        return parseFnt((Input) in);
    }

    public FntMap parseFnt(Input input) {
        InputStream stream = Falcon.load(input.toString(), InputStream.class);
        if (stream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line = "";
            FntMap fnt = new FntMap();
            while (true) {
                try {
                    // An IOException from readLine is printed and the loop calls readLine again;
                    // only a null line ends the loop.
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    System.out.println("->" + line);
                    // Splitting on runs of spaces means char id=65   x=2 yields the tokens char,
                    // id=65 and x=2 with no empty entries. A line with a leading space still gets
                    // an empty first token, which matches no record type.
                    String[] items = line.split(" +");
                    // Page records need the input path to resolve their image file, so they go to
                    // a separate handler and skip the remaining checks.
                    if ("page".equals(items[0])) {
                        parsePage(input, items, fnt);
                        continue;
                    }
                    if ("char".equals(items[0])) {
                        parseChar(items, fnt);
                    } else if ("common".equals(items[0])) {
                        parseCommon(items, fnt);
                    } else if ("info".equals(items[0])) {
                        parseInfo(items, fnt);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return fnt;
        } else {
            return null;
        }
    }

    private void parseInfo(String[] items, FntMap fnt) {
        for (int i = 1; i < items.length; i++) {
            String[] pair = items[i].split("=");
            if ("padding".equals(pair[0])) {
                // Padding holds four comma-separated values in left, top, right, bottom order:
                // padding=1,2,3,4 sets left 1, top 2, right 3, bottom 4.
                String[] padding = pair[1].split(",");
                fnt.paddingLeft = Integer.valueOf(padding[0]);
                fnt.paddingTop = Integer.valueOf(padding[1]);
                fnt.paddingRight = Integer.valueOf(padding[2]);
                fnt.paddingBottom = Integer.valueOf(padding[3]);
            } else if ("spacing".equals(pair[0])) {
                // spacing=2,3 sets spaceX to 2 and spaceY to 3. Parsing errors here are not
                // IOExceptions, so parseFnt's catch does not handle them.
                String[] spacing = pair[1].split(",");
                fnt.spaceX = Integer.valueOf(spacing[0]);
                fnt.spaceY = Integer.valueOf(spacing[1]);
            }
        }
    }

    private void parseCommon(String[] items, FntMap fnt) {
        for (int i = 1; i < items.length; i++) {
            // Only scaleW and scaleH are kept from a common record; all other keys are skipped.
            String[] pair = items[i].split("=");
            if ("scaleH".equals(pair[0])) {
                fnt.scaleH = Integer.valueOf(pair[1]);
            } else if ("scaleW".equals(pair[0])) {
                fnt.scaleW = Integer.valueOf(pair[1]);
            }
        }
    }

    private void parseChar(String[] items, FntMap fnt) {
        // A fresh Char, tied to this FntMap as an inner-class instance, is built for each char
        // line; fields whose keys never match keep their defaults.
        FntMap.Char cha = fnt.new Char();
        for (int i = 1; i < items.length; i++) {
            String[] pair = items[i].split("=");
            if ("".equals(pair[0])) {
                cha.id = Integer.valueOf(pair[1]);
            } else if ("".equals(pair[0])) {
                cha.x = Integer.valueOf(pair[1]);
            } else if ("".equals(pair[0])) {
                cha.y = Integer.valueOf(pair[1]);
            } else if ("width".equals(pair[0])) {
                cha.width = Integer.valueOf(pair[1]);
            } else if ("height".equals(pair[0])) {
                cha.height = Integer.valueOf(pair[1]);
            } else if ("xoffset".equals(pair[0])) {
                cha.xoffset = Integer.valueOf(pair[1]);
            } else if ("yoffset".equals(pair[0])) {
                cha.yoffset = Integer.valueOf(pair[1]);
            } else if ("xadvance".equals(pair[0])) {
                cha.xadvance = Integer.valueOf(pair[1]);
            } else if ("page".equals(pair[0])) {
                cha.page = Integer.valueOf(pair[1]);
            } else if ("".equals(pair[0])) {
                cha.chnl = Integer.valueOf(pair[1]);
            }

        }
        // The entry is keyed by whatever cha.id holds after the loop, so a record that never sets
        // it is stored under the field's default value.
        fnt.chars.put(cha.id, cha);
    }

    private void parsePage(Input input, String[] items, FntMap fnt) {
        FntMap.Page page = fnt.new Page();
        for (int i = 1; i < items.length; i++) {
            String[] pair = items[i].split("=");
            if ("".equals(pair[0])) {
                page.id = Integer.valueOf(pair[1]);
            } else if ("file".equals(pair[0])) {
                int index = input.toString().lastIndexOf("/");
                // Resolves the page file against the descriptor's directory. For an input whose
                // string form is fonts/big.fnt and file=./big_0.png, the prefix is fonts/ and the
                // result is fonts/big_0.png. With no slash, index is -1, the prefix is empty and
                // only the file name remains.
                page.file = input.toString().substring(0, index + 1) + pair[1].replaceFirst("\\./", "");
            }
        }
        fnt.pages.put(page.id, page);
    }
}
