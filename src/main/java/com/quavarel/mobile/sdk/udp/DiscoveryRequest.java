package com.quavarel.mobile.sdk.udp;

/**
 * 局域网内查找 HUB 的广播请求：类型 0xB0，内容 {"key_type":n}。HUB 以类型 0xB1 的包应答。
 */
public class DiscoveryRequest extends Packet {

    public static final int TYPE = 0xB0;

    public DiscoveryRequest(int requestType) {
        super(TYPE, nextSequence(), "{\"key_type\":" + requestType + "}");
    }
}
