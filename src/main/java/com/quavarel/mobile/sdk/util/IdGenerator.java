/*
 * Maps a seed to a name-based (MD5, version 3) UUID of its UTF-8 bytes; a null seed hashes as the
 * text "null".
 */
package com.quavarel.mobile.sdk.util;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 为本地生成的对象（如没有视频信息的用户视频消息）生成稳定的标识：同一种子总得到同一标识。
 */
public final class IdGenerator {

    private IdGenerator() {
    }

    public static String generate(String seed) {
        return UUID.nameUUIDFromBytes(String.valueOf(seed).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
