package com.garbeto.media.nier.bean.texture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.garbeto.media.nier.bean.core.RenderTask;
import com.garbeto.media.nier.bean.export.FrameExtractor;
import com.garbeto.media.opengl.GlLog;

import java.io.File;

/**
 * Loads a sticker's still image from disk into a GL texture. The constructor resolves one file
 * path from the render task. load() decodes that file once into a cached bitmap, uploads it and
 * records its size. BaseTexture.bind calls load() while the id is -1 and falls back to the empty
 * texture when the id stays unset.
 */
public class FileTexture extends BaseTexture {
    private String path;

    private Bitmap bitmap;

    public FileTexture(RenderTask task) {
        this.path = resolvePath(task);
    }

    /**
     * Type 3 uses the sticker path as it is. Otherwise, a capture-frame sticker with a non-empty
     * path asks FrameExtractor for a last-frame path, and any other sticker treats its path as a
     * directory. The result is null for a null task, an empty capture path or a directory with no
     * match.
     */
    private String resolvePath(RenderTask task) {
        String filePath = null;
        if(task != null) {
            if(task.getType() == 3) {
                filePath = task.getStickerInfo().getPath();
            } else if(task.getStickerInfo().isCaptureFrame()) {
                if(!task.getStickerInfo().getPath().isEmpty()) {
                    filePath = FrameExtractor.getInstance().getLastFramePath(task);
                }
            } else {
                filePath = findImageFile(task.getStickerInfo().getPath());
            }
        }
        return filePath;
    }

    /**
     * listFiles returns null when the path is not a readable directory, which gives null here.
     * Otherwise the first .jpg or .png in listFiles order wins; that order is unspecified and the
     * suffix match is case-sensitive.
     */
    private String findImageFile(String path) {
        File file = new File(path);
        File[] files = file.listFiles((dir, name) -> name.endsWith(".jpg") || name.endsWith(".png"));
        if(files != null && files.length > 0) {
            return files[0].getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Returns 0 after an upload, or -1 when the path is empty or decoding fails. The decoded
     * bitmap is kept, so loading again after release() skips the decode and uploads the same
     * pixels.
     */
    @Override
    public int load() {
        if(!TextUtils.isEmpty(path)) {
            if(bitmap == null) {
                bitmap = BitmapFactory.decodeFile(path);
            }
            if(bitmap != null) {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
                textureId = GlLog.loadTexture(bitmap, true);
                return 0;
            }
        }
        return -1;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getTextureId() {
        return textureId;
    }

}
