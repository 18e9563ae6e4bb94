/*
 * Reads and writes the text items in an MP4 file's moov/udta/meta/ilst box, using the mp4parser
 * library. getMetadata walks that box path and returns each UTF-8 item as a (type, value) pair.
 * insertMetadata sets the desc item. It shrinks a free box inside moov to absorb the growth when
 * it can, and it shifts chunk offsets when moov comes before mdat. It then writes the target file
 * in three pieces: the bytes before moov, the new moov, and the bytes after the old moov. Each
 * piece uses its own helper, which opens the target by path.
 */
package com.garbeto.media.metadata;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.garbeto.media.nier.util.ResourceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;

import org.mp4parser.Box;
import org.mp4parser.Container;
import org.mp4parser.IsoFile;
import org.mp4parser.boxes.apple.AppleDescriptionBox;
import org.mp4parser.boxes.apple.AppleItemListBox;
import org.mp4parser.boxes.apple.Utf8AppleDataBox;
import org.mp4parser.boxes.iso14496.part12.ChunkOffsetBox;
import org.mp4parser.boxes.iso14496.part12.FreeBox;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MetaBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.UserDataBox;
import org.mp4parser.tools.Path;

/**
 * 插入元数据
 */
public class MetaDataInserter {
    /**
     * 获取某个视频的元数据
     *
     * @param path    需要判断的视频路径
     */
    public static List<Pair<String, String>> getMetadata(Context context, String path) {
        // Returns null in several cases: an empty path, a missing file, a directory, any absent
        // box on the moov/udta/meta/ilst path, or an exception while parsing. An empty list means
        // ilst exists but holds no UTF-8 items.
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (f.exists() && !f.isDirectory()) {
                IsoFile meta = null;
                try {
                    meta = new IsoFile(path);
                    MovieBox moov = meta.getMovieBox();
                    if (moov == null) {
                        return null;
                    }
                    UserDataBox udta = (UserDataBox) Path.getPath(moov, "udta");
                    if (udta == null) {
                        return null;
                    }
                    MetaBox mmeta = (MetaBox) Path.getPath(udta, "meta");
                    if (mmeta == null) {
                        return null;
                    }

                    AppleItemListBox ilst = (AppleItemListBox) Path.getPath(mmeta, "ilst");
                    if (ilst == null) {
                        return null;
                    }
                    List<Pair<String, String>> infoList = new ArrayList<>();
                    for (Box box : ilst.getBoxes()) {
                        // Items held in any other data box type are skipped.
                        if (box instanceof Utf8AppleDataBox) {
                            Utf8AppleDataBox data = (Utf8AppleDataBox) box;
                            Pair<String, String> item = new Pair<>(data.getType(), data.getValue());
                            infoList.add(item);
                        }
                    }
                    return infoList;

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every exit, including the early null returns, so the IsoFile is
                    // released each time.
                    ResourceUtils.closeQuietly(meta);
                }
            }
        }

        return null;
    }

    /**
     * 插入元数据
     *
     * @param sourcePath 源文件路径
     * @param targetPath 输出文件路径
     * @param desc       写入的描述
     * @throws FileNotFoundException      文件不存在
     */
    public void insertMetadata(Context context, String sourcePath, String targetPath, String desc) throws IOException {
        getMetadata(context, sourcePath);
        File f = new File(sourcePath);
        if (!f.exists()) {
            throw new FileNotFoundException("File " + sourcePath + " not exists");
        }
        IsoFile isoFile = new IsoFile(sourcePath);

        // Takes the first moov box; get(0) throws if the file has none.
        MovieBox movieBox = isoFile.getBoxes(MovieBox.class).get(0);
        // The free box is searched for only inside moov.
        FreeBox freeBox = findFreeBox(movieBox);
        boolean beforeMdat = isMoovBeforeMdat(isoFile);
        // Sizes are read before any edit so that the growth of moov can be measured later.
        long oldMoovSize = movieBox.getSize();
        // This becomes moov's byte offset: the sum of the sizes of all top-level boxes before it.
        // For example, a 32-byte ftyp and an 8-byte free ahead of moov give 40.
        long oldMoovBoxPos = 0;
        for (Box box : isoFile.getBoxes()) {
            String type = box.getType();
            if ("moov".equals(type)) {
                break;
            } else {
                oldMoovBoxPos = oldMoovBoxPos + box.getSize();
            }
        }

        UserDataBox userDataBox = (UserDataBox) Path.getPath(movieBox, "udta");
        if (userDataBox == null) {
            userDataBox = new UserDataBox();
            movieBox.addBox(userDataBox);
        }

        MetaBox metaBox = (MetaBox) Path.getPath(userDataBox, "meta");
        if (metaBox == null) {
            // A new meta box gets a handler of type mdir before it is attached.
            metaBox = new MetaBox();
            HandlerBox handlerBox = new HandlerBox();
            handlerBox.setHandlerType("mdir");
            metaBox.addBox(handlerBox);
            userDataBox.addBox(metaBox);
        }

        AppleItemListBox ilst = (AppleItemListBox) Path.getPath(metaBox, "ilst");
        if (ilst == null) {
            ilst = new AppleItemListBox();
            metaBox.addBox(ilst);
        }

        AppleDescriptionBox appleDescriptionBox = (AppleDescriptionBox) Path.getPath(ilst, "desc");
        if (appleDescriptionBox == null) {
            appleDescriptionBox = new AppleDescriptionBox();
            ilst.addBox(appleDescriptionBox);
        }

        appleDescriptionBox.setDataCountry(0);
        appleDescriptionBox.setDataLanguage(0);
        appleDescriptionBox.setValue(desc);

        // getSize is computed again from the edited children, so the difference is the number of
        // bytes the desc item added. For example, an old size of 5000 and a new size of 5060 give
        // 60.
        long newMoovSize = movieBox.getSize();
        long moovSizeDiff = newMoovSize - oldMoovSize;
        // The free box is resized only when its payload is larger than the growth. A 100-byte
        // payload with a 60-byte growth becomes 40 bytes, and the recomputed difference is then 0.
        if (freeBox != null) {
            if (freeBox.getData().limit() > moovSizeDiff) {
                freeBox.setData(ByteBuffer.allocate((int) (freeBox.getData().limit() - moovSizeDiff)));
                newMoovSize = movieBox.getSize();
                moovSizeDiff = newMoovSize - oldMoovSize;
            }
        }

        // Chunk offsets are absolute file positions, so they move only when moov comes before mdat
        // and its size changed. When moov comes after mdat, the mdat bytes keep their positions.
        if (beforeMdat && moovSizeDiff != 0) {
            shiftChunkOffsets(movieBox, moovSizeDiff);
        }

        // serialize the updated moov box
        ExposedByteArrayOutputStream baos = new ExposedByteArrayOutputStream();
        // The subclass exposes its internal array so the serialized moov can be wrapped without
        // copying. Only the first size() bytes of that array are used.
        WritableByteChannel bb = Channels.newChannel(baos);
        movieBox.getBox(bb);
        // The source is closed before the three writes below reopen files by path. The tail is
        // read from just past the old moov and written at newMoovSize + oldMoovBoxPos, which is
        // right after the new moov.
        isoFile.close();

        // copy everything before moov
        transferRange(f, targetPath, 0, 0, oldMoovBoxPos);

        // moov
        writeBuffer(targetPath, oldMoovBoxPos, ByteBuffer.wrap(baos.getBuffer(), 0, baos.size()));

        // copy the rest after the old moov
        copyRange(f, targetPath, newMoovSize + oldMoovBoxPos, oldMoovSize + oldMoovBoxPos, f.length() - (oldMoovSize + oldMoovBoxPos));
    }

    /**
     * copy read file, write to another
     *
     * @param file         源文件
     * @param targetPath   待写入的文件路径
     * @param sPosOfTarget 待写入的位置
     * @param sPosOfSrc    源文件需要拷贝的位置
     * @param countOfSrc   源文件需要拷贝的数量
     */
    private void copyRange(File file, String targetPath, long sPosOfTarget, long sPosOfSrc, long countOfSrc) throws IOException {
        // Nothing is opened when the count is zero or negative.
        if (countOfSrc <= 0) {
            return;
        }
        RandomAccessFile oldFile = null;
        RandomAccessFile targetFile = null;
        try {
            oldFile = new RandomAccessFile(file, "r");
            // Mode rw creates the target if it is absent and does not truncate it, so the bytes
            // written earlier by the other helpers stay in place.
            targetFile = new RandomAccessFile(new File(targetPath), "rw");

            oldFile.seek(sPosOfSrc);
            targetFile.seek(sPosOfTarget);

            // Copies in 512 KiB reads. The loop ends only when the summed read counts equal
            // countOfSrc exactly, so the source must hold that many bytes past sPosOfSrc.
            byte[] bytes = new byte[1024 * 512];
            long writeCount = 0;
            while (writeCount != countOfSrc) {
                int t = oldFile.read(bytes);
                targetFile.write(bytes, 0, t);
                writeCount += t;
                Log.i("MetaDataInsert", "writeCount:" + writeCount);
            }
        } finally {
            if (targetFile != null) {
                try {
                    targetFile.close();
                } catch (IOException e) {
                }
            }
            if (oldFile != null) {
                try {
                    oldFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void transferRange(File file, String targetPath, long sPosOfTarget, long sPosOfSrc, long countOfSrc) throws IOException {
        if (countOfSrc <= 0) {
            return;
        }
        FileChannel oldFile = null;
        FileChannel targetFile = null;
        try {
            oldFile = new RandomAccessFile(file, "r").getChannel();
            targetFile = new RandomAccessFile(new File(targetPath), "rw").getChannel();

            oldFile = oldFile.position(sPosOfSrc);
            targetFile = targetFile.position(sPosOfTarget);
            long transferred = 0;
            while (true) {
                // transferFrom writes into the target at the position given, reads from the source
                // channel's current position, and may move fewer bytes than asked, so the loop
                // repeats. In the only call both start positions are 0, so the position passed
                // equals the number of bytes already moved.
                transferred += targetFile.transferFrom(oldFile, transferred + sPosOfSrc, countOfSrc - transferred);
                if (transferred == countOfSrc) {
                    break;
                }
                Log.i("MetaDataInsert", "transferred:" + transferred);
            }
            Log.i("MetaDataInsert", "transferred:" + transferred);
        } finally {
            if (targetFile != null) {
                try {
                    targetFile.close();
                } catch (IOException e) {
                }
            }
            if (oldFile != null) {
                try {
                    oldFile.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    /**
     * write source buffer to the file
     *
     * @param targetPath   要写入的文件
     * @param sPosOfTarget 在文件中写入的位置
     * @param buffer       要写入的数据
     */
    private void writeBuffer(String targetPath, long sPosOfTarget, ByteBuffer buffer) throws IOException {
        FileChannel targetFile = null;
        try {
            targetFile = new RandomAccessFile(new File(targetPath), "rw").getChannel();
            targetFile.position(sPosOfTarget);
            int writeCount = 0;
            int limit = buffer.limit();
            while (true) {
                // Each write advances the buffer's position. The position is also set to the
                // running count before the next try, and the loop stops once all limit bytes are
                // written.
                writeCount += targetFile.write(buffer);
                if (writeCount == limit) {
                    break;
                }
                ((Buffer) buffer).position(writeCount);
                Log.i("MetaDataInsert", "writeCount:" + writeCount);
            }
            Log.i("MetaDataInsert", "writeCount:" + writeCount);
        } finally {
            if (targetFile != null) {
                try {
                    targetFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private boolean isMoovBeforeMdat(IsoFile isoFile) {
        // An mvex box under moov marks a fragmented file, and false is returned for it without
        // scanning the top-level boxes.
        Box b1 = Path.getPath(isoFile, "moov[0]/mvex[0]");
        if (b1 == null) {
            // No Fragmented file
            List<Box> boxes = isoFile.getBoxes();
            // The answer depends on whichever of moov or mdat comes first among the top-level
            // boxes. If neither appears, the method throws.
            for (Box box : boxes) {
                String type = box.getType();
                if ("moov".equals(type)) {
                    return true;
                } else if ("mdat".equals(type)) {
                    return false;
                }
            }
            throw new RuntimeException("I need moov or mdat. Otherwise all this doesn't make sense");
        }

        return false;
    }

    private FreeBox findFreeBox(Container container) {
        FreeBox freeBox = null;
        List<Box> boxes = container.getBoxes();
        // Searches depth-first in box order, so each child container is searched fully before its
        // later siblings. Returns the first FreeBox found, or null if there is none.
        for (Box box : boxes) {
            Log.i("MetaDataInsert", "type:" + box.getType());
            if (box instanceof FreeBox) {
                freeBox = (FreeBox) box;
                break;
            } else if (box instanceof Container) {
                freeBox = findFreeBox((Container) box);
                if (freeBox != null) {
                    break;
                }
            }
        }
        return freeBox;
    }

    private void shiftChunkOffsets(MovieBox movieBox, long offset) {
        // Gathers the chunk offset box of every track. It tries stco first, then st64, then co64,
        // and uses the first name that matches in any track.
        List<Box> moofBoxes = Path.getPaths((Box) movieBox, "trak/mdia[0]/minf[0]/stbl[0]/stco[0]");

        if (moofBoxes.isEmpty()) {
            moofBoxes = Path.getPaths((Box) movieBox, "trak/mdia[0]/minf[0]/stbl[0]/st64[0]");
        }

        if (moofBoxes.isEmpty()) {
            moofBoxes = Path.getPaths((Box) movieBox, "trak/mdia[0]/minf[0]/stbl[0]/co64[0]");
        }

        for (Box chunkOffsetBox : moofBoxes) {
            ChunkOffsetBox chunkOffset = (ChunkOffsetBox) chunkOffsetBox;
            // Details are parsed first so that getChunkOffsets returns the table.
            if (!chunkOffset.isParsed()) {
                chunkOffset.parseDetails();
            }
            long[] offsets = chunkOffset.getChunkOffsets();
            // Adds the shift to each entry of the returned array. For example, 1000 with a growth
            // of 60 becomes 1060.
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = offsets[i] + offset;
            }
        }
    }

    /**
     * getBuffer returns ByteArrayOutputStream's protected array, which can be longer than the
     * bytes written.
     */
    private static class ExposedByteArrayOutputStream extends ByteArrayOutputStream {
        byte[] getBuffer() {
            return buf;
        }
    }
}
