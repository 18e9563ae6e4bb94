/*
 * Tells whether a path, classified by Input as a file or an asset, names something that exists.
 * Files use File.exists. Assets are first opened as a file, then, if that fails, listed as a
 * directory. Any other type counts as missing.
 */
package com.uc.falcon.decode;

import android.content.res.AssetManager;

import com.uc.falcon.Falcon;
import com.uc.falcon.base.model.Input;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input的存在的相关判断
 */
public class InputExistence {
    //判断输入对应的文件或assets资源是否存在
    public static boolean exists(String path){
        boolean exist = true;
        Input input = new Input(path);
        if (input.getType() == Input.Type.FILE){
            //检测文件是否存在
            File file = new File(input.getValue());
            exist = file.exists();
        }else if (input.getType() == Input.Type.ASSET){
            AssetManager manager = Falcon.getAssets();
            if (manager != null) {
                try {
                    // A successful open proves the asset is a file; the stream is closed at once.
                    InputStream is = manager.open(input.getValue());
                    if (is != null) {
                        is.close();
                    } else {
                        exist = false;
                    }
                } catch (IOException e) {
                    //打开失败时，按目录检查
                    try {
                        // A missing asset path lists as empty, so only a non-empty listing counts
                        // as an existing directory.
                        String[] list = manager.list(input.getValue());
                        if (list == null || list.length <= 0) {
                            exist = false;
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        exist = false;
                    }
                }
            } else {
                // Without an AssetManager no asset can be checked, so it counts as missing.
                exist = false;
            }
        }else{
            exist = false;
        }
        return exist;
    }
}
