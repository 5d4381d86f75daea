// Stand-in for Minecraft's packet buffer: bytes written, then read in order.
package net.minecraft.network;

import java.util.Arrays;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[0];
    private int read;

    public void writeBytes(byte[] more) {
        int end = bytes.length;
        bytes = Arrays.copyOf(bytes, end + more.length);
        System.arraycopy(more, 0, bytes, end, more.length);
    }

    public int readableBytes() {
        return bytes.length - read;
    }

    public void readBytes(byte[] into) {
        System.arraycopy(bytes, read, into, 0, into.length);
        read += into.length;
    }
}
