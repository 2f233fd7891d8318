/*
 * Finds the app's install channel id (tgid) and publishes it on SDKModel, on a background thread.
 * On the first run, readTgid parses the installed APK. The ZIP end-of-central-directory record
 * gives the central directory offset, the APK Signing Block before that directory may hold an
 * entry with APK_CHANNEL_BLOCK_ID, and the ZIP comment may hold text as well. The helpers pass
 * their results through the static directoryOffset and comment fields, and the final comment text
 * is parsed as JSON for its tgid key.
 */
package com.sy277.sdk.channel;

import android.content.Context;
import android.text.TextUtils;

import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.utils.L;
import com.sy277.sdk.utils.SPUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * V1 & V2 & V3 打包方式
 */
public class ApkChannelReader {
    /**
     * Fallback tgid, used for missing or non-JSON channel text, for a missing tgid key, or when
     * reading the APK fails.
     */
    private static final String DEFAULT_TGID = "ea0000002";

    // ZIP End of Central Directory (EOCD)
    private static final byte[] END_OF_CENTRAL_DIR_SIGNATURE = new byte[]{0x50, 0x4b, 0x05, 0x06};
    // APK Signing Block 末尾的魔数，位于中央目录之前16字节
    private static final String APK_SIG_BLOCK_MAGIC = "APK Sig Block 42";
    /**
     * Shared static state: set while the ZIP is parsed and read later by readTgid, so it keeps its
     * value from any earlier parse in the same process.
     */
    private static long directoryOffset = 0L;
    /**
     * getBlocks sets this first, and a ZIP comment read after it overwrites it, so the ZIP comment
     * wins when both exist.
     */
    private static String comment = "";
    // ZIP Central Directory File Header (CDFH)
    // 中央目录数据中目录的标识符
    private static final byte[] CENTRAL_DIR_SIGNATURE = new byte[]{0x50, 0x4b, 0x01, 0x02};
    // ID - Value for APK Signing Block
    // APK Signing Block中对应的id key
    private static final byte[] APK_CHANNEL_BLOCK_ID = new byte[]{(byte) 0xff, 0x55, 0x11, (byte) 0x88};
    private static final byte[] V2_BLOCK_ID = new byte[]{0x1a, (byte) 0x87, 0x09, 0x71};
    private static final byte[] V3_BLOCK_ID = new byte[]{(byte) 0xc0, 0x68, 0x53, (byte) 0xf0};
    private static final byte[] EMPTY_BLOCK_ID = new byte[]{0x77, 0x65, 0x72, 0x42};


    /**
     * Returns at once, because the lookup and the SDKModel writes run on a new thread;
     * SDKModel.channel may not be updated yet when this returns, and the lock covers only starting
     * that thread. A non-empty appTgid becomes channel, while oldChannel always gets the cached or
     * parsed tgid.
     */
    public static synchronized void read(final Context context, final String appTgid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Because the first result is cached under TGID, the APK is parsed only while that
                // key is absent.
                SPUtils spUtils = new SPUtils(context, "CHANNEL");
                if (spUtils.contains("TGID")) {
                    String old_tgid = spUtils.getString("TGID", DEFAULT_TGID);
                    if (TextUtils.isEmpty(appTgid)) {
                        SDKModel.getInstance().channel = old_tgid;
                    } else {
                        SDKModel.getInstance().channel = appTgid;
                    }
                    SDKModel.getInstance().oldChannel = old_tgid;
                    L.e("APK CHANNEL is : " + old_tgid);
                } else {
                    String apkPath = context.getApplicationInfo().sourceDir;
                    File apkFile = new File(apkPath);
                    String new_tgid;
                    try {
                        // readTgid handles JSON and IO errors itself. This catch handles runtime
                        // errors, such as the negative seek in scanForEndOfCentralDir.
                        new_tgid = readTgid(apkFile);
                    } catch (Exception e) {
                        new_tgid = DEFAULT_TGID;
                    }
                    // The fallback is cached as well, so a failed parse is not retried on later
                    // launches.
                    spUtils.putString("TGID", new_tgid);
                    if (TextUtils.isEmpty(appTgid)) {
                        SDKModel.getInstance().channel = new_tgid;
                    } else {
                        SDKModel.getInstance().channel = appTgid;
                    }
                    SDKModel.getInstance().oldChannel = new_tgid;
                    L.e("APK CHANNEL is : " + new_tgid);
                }
            }
        }).start();
    }

    /**
     * Example: {"tgid":"abc"} gives abc, while JSON without tgid, or text that is not JSON, gives
     * DEFAULT_TGID.
     */
    private static String readTgid(File apk) {
        String tgid = DEFAULT_TGID;
        try {
            long fileLength = apk.length();
            RandomAccessFile zip = new RandomAccessFile(apk, "r");
            FileChannel channel = zip.getChannel();
            readEndOfCentralDir(channel, fileLength);
            zip.close();
            if (comment != null && !comment.isEmpty()) {
                tgid = (new JSONObject(comment)).optString("tgid", DEFAULT_TGID);
            }
        } catch (JSONException e) {
        } catch (IOException e) {
        }
        return tgid;
    }

    /**
     * The 22-byte EOCD record keeps the central directory offset at byte 16, and with no comment
     * it starts at fileLength - 22. Otherwise the last two bytes are read as a payload length n,
     * and the EOCD comment-length field at fileLength - 4 - n must equal n + 2. Example: n = 30
     * puts the EOCD at fileLength - 54 and reads the 30 payload bytes from fileLength - 32. If
     * neither layout matches, scanForEndOfCentralDir searches for the record.
     */
    private static void readEndOfCentralDir(FileChannel channel, long fileLength) throws IOException {
        // 判断下eocd后面的一个数字
        channel.position(fileLength - 2);
        ByteBuffer wrap = ByteBuffer.allocate(2);
        wrap.order(ByteOrder.LITTLE_ENDIAN);
        channel.read(wrap);
        short commentSizeMax = wrap.getShort(0);
        // 这种情况属于commentSizeMax还没有实际的注释但已经出现EOCD
        if (commentSizeMax == 0 && isEndOfCentralDir(channel, fileLength - 22)) {
            readDirectoryOffset(channel, fileLength - 6);
            return;
        }
        // 这种情况属于注释末尾带有长度，校验EOCD中记录的注释长度
        channel.position(fileLength - 4 - commentSizeMax);
        wrap = ByteBuffer.allocate(2);
        wrap.order(ByteOrder.LITTLE_ENDIAN);
        channel.read(wrap);
        short commentSizeMaxCheck = wrap.getShort(0);
        if (commentSizeMax == (commentSizeMaxCheck - 2) && isEndOfCentralDir(channel, fileLength
                - 24 - commentSizeMax)) {
            readDirectoryOffset(channel, fileLength - 8 - commentSizeMax);
            wrap = ByteBuffer.allocate(commentSizeMax);
            channel.position(fileLength - commentSizeMaxCheck);
            channel.read(wrap);
            comment = new String(wrap.array());
            return;
        }
        // 这种情况属于不太正常的apk文件
        scanForEndOfCentralDir(channel, fileLength);
    }

    /**
     * The signing block ends just before the central directory with its 8-byte size and a 16-byte
     * magic, and the same size value also starts the block at directoryOffset - 8 - size. Both
     * copies must match before its ID-value pairs, which begin at directoryOffset - size, are
     * walked.
     */
    private static void processV2(final FileChannel channel) throws IOException {
        // 检查是否有apk-sig-block
        channel.position(directoryOffset - 16);
        ByteBuffer wrap = ByteBuffer.allocate(16);
        channel.read(wrap);
        if (!new String(wrap.array()).equals(APK_SIG_BLOCK_MAGIC)) {
            return;
        }
        // 通过apk-sig-block size获取起始位置
        channel.position(directoryOffset - 24);
        wrap = ByteBuffer.allocate(8);
        wrap.order(ByteOrder.LITTLE_ENDIAN);
        channel.read(wrap);
        long sizeAgain = wrap.getLong(0);
        channel.position(directoryOffset - 8 - sizeAgain);
        ((Buffer) wrap).clear();
        channel.read(wrap);
        if (sizeAgain != wrap.getLong(0)) {
            return;
        }
        getBlocks(channel, directoryOffset - sizeAgain);
    }

    /**
     * Each pair is an 8-byte length, then a 4-byte id, then length - 4 value bytes. The position
     * advances by length + 8 and stops at the trailing size field. Example: length 20 means a
     * 16-byte value and a next pair 28 bytes on. If several pairs match, the last one is kept.
     */
    private static void getBlocks(FileChannel channel, long start) throws IOException {
        long blockSize, position = start, until = directoryOffset - 24;
        while (position < until) {
            channel.position(position);
            ByteBuffer wrap = ByteBuffer.allocate(8);
            wrap.order(ByteOrder.LITTLE_ENDIAN);
            channel.read(wrap);
            blockSize = wrap.getLong(0);
            wrap = ByteBuffer.allocate(4);
            wrap.order(ByteOrder.LITTLE_ENDIAN);
            channel.read(wrap);
            if (Arrays.equals(wrap.array(), APK_CHANNEL_BLOCK_ID)) {
                wrap = ByteBuffer.allocate((int) (blockSize - 4));
                channel.read(wrap);
                comment = new String(wrap.array());
            }
            position += (blockSize + 8);
        }
    }

    /**
     * The offset is a 4-byte little-endian int. It is accepted, and the signing block searched,
     * only if a central directory header signature lies at that offset.
     */
    private static void readDirectoryOffset(FileChannel channel, long offset) throws IOException {
        channel.position(offset);
        ByteBuffer wrap = ByteBuffer.allocate(4);
        wrap.order(ByteOrder.LITTLE_ENDIAN);
        channel.read(wrap);
        long dirOffset = wrap.getInt(0);
        if (isCentralDirHeader(channel, dirOffset)) {
            directoryOffset = dirOffset;
            processV2(channel);
        }
    }

    /**
     * Reads 4 bytes at offset; a read past the end leaves the buffer zeroed, so the check returns
     * false.
     */
    private static boolean isEndOfCentralDir(FileChannel channel, long offset) throws IOException {
        channel.position(offset);
        ByteBuffer wrap = ByteBuffer.allocate(4);
        channel.read(wrap);
        return Arrays.equals(wrap.array(), END_OF_CENTRAL_DIR_SIGNATURE);
    }

    private static boolean isCentralDirHeader(FileChannel channel, long offset) throws IOException {
        channel.position(offset);
        ByteBuffer wrap = ByteBuffer.allocate(4);
        channel.read(wrap);
        return Arrays.equals(wrap.array(), CENTRAL_DIR_SIGNATURE);
    }

    /**
     * Steps back one byte at a time until an EOCD signature is read. All bytes after its 22 fixed
     * bytes count as the comment, which is kept only if the EOCD's own length field agrees.
     * Example: an EOCD at fileLength - 60 gives commentSize 38, checked against the field at
     * fileLength - 40.
     */
    private static void scanForEndOfCentralDir(FileChannel channel, long fileLength) throws IOException {
        long eocdOffset, maxEocdOffset = fileLength - 21;
        for (eocdOffset = maxEocdOffset; !isEndOfCentralDir(channel, eocdOffset); eocdOffset--) {

        }
        // The central directory offset is at EOCD+16, as in readEndOfCentralDir.
        readDirectoryOffset(channel, eocdOffset + 16);
        ByteBuffer wrap = ByteBuffer.allocate(2);
        int commentSize = (int) (fileLength - (eocdOffset + 22));
        wrap.order(ByteOrder.LITTLE_ENDIAN);
        channel.position(fileLength - commentSize - 2);
        channel.read(wrap);
        if (commentSize == wrap.getShort(0)) {
            wrap = ByteBuffer.allocate(commentSize);
            channel.position(fileLength - commentSize);
            channel.read(wrap);
            comment = new String(wrap.array());
        }
    }

}
