/*
 * Creates each missing folder along a path, parent first, by splitting it on the file separator
 * and rebuilding it one part at a time.
 */
package com.elviria.screenshot;

import java.io.File;

public class AppUtils {

    public static void initFolder(String path) {
        if (path == null || path.equals("")) {
            return;
        }
        String[] paths = path.split(File.separator);
        String tmp_path = "";
        for (int i = 0; i < paths.length; i++) {
            // Empty parts, as from "/a//b", are skipped, so /a and then /a/b are made.
            if (!paths[i].equals("")) {
                tmp_path += File.separator + paths[i];
                File f = new File(tmp_path);
                if (!f.exists()) {
                    f.mkdir();
                }
            }
        }
    }
}
