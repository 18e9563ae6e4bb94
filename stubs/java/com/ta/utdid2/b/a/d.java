// Stand-in for the UTDID SDK's folder of settings files on external storage (not served by any registry).
package com.ta.utdid2.b.a;

import java.io.File;

public class d {
    private final File dir;

    public d(String dirPath) {
        this.dir = new File(dirPath);
    }

    public b_2 a(String name, int mode) {
        return new b_2(new File(dir, name + ".properties"));
    }
}
