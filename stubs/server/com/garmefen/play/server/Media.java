// Stands in for the app's stream and image hosts: audio made as silent MP3 frames (live HLS as playlists of them, each
// segment led by an ID3 timestamp), logos and QR codes as one-colour PNGs.
package com.garmefen.play.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

class Media {

    /** MPEG-1 Layer III, 64 kbit/s, 32 kHz, mono: 288 bytes and 36 ms a frame; zero side info decodes as silence. */
    private static final int FRAME_BYTES = 288;
    private static final int FRAME_MS = 36;
    static final int ICY_METAINT = 8000;
    /** Live HLS: segment length, and how many of the newest segments the playlist lists. */
    static final int SEGMENT_SECONDS = 4;
    private static final int PLAYLIST_SEGMENTS = 5;

    static byte[] silence(long durationMs) {
        int frames = (int) Math.max(1, durationMs / FRAME_MS);
        byte[] audio = new byte[frames * FRAME_BYTES];
        for (int i = 0; i < frames; i++) {
            System.arraycopy(new byte[]{(byte) 0xFF, (byte) 0xFB, 0x58, (byte) 0xC0}, 0, audio, i * FRAME_BYTES, 4);
        }
        return audio;
    }

    /**
     * Sends audio in real time until the listener hangs up. With ICY metadata asked for, a StreamTitle block follows
     * every ICY_METAINT audio bytes, the title changing every ten seconds through the given titles.
     */
    static void live(OutputStream out, boolean icy, List<String> titles) throws IOException {
        byte[] second = silence(1000);
        int sinceMeta = 0;
        try {
            for (long seconds = 0; ; seconds++) {
                for (byte b : second) {
                    out.write(b);
                    if (icy && ++sinceMeta == ICY_METAINT) {
                        writeTitle(out, titles.get((int) (seconds / 10 % titles.size())));
                        sinceMeta = 0;
                    }
                }
                out.flush();
                Thread.sleep(second.length / FRAME_BYTES * FRAME_MS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A live HLS media playlist of the newest MP3 segments (segmentPath + number + ".mp3") after secondsLive of
     * streaming; it has no end tag, so the player reloads it for the segments that follow.
     */
    static String livePlaylist(String segmentPath, long secondsLive) {
        long newest = secondsLive / SEGMENT_SECONDS;
        long first = Math.max(0, newest - PLAYLIST_SEGMENTS + 1);
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        for (long segment = first; segment <= newest; segment++) {
            playlist.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(segmentPath).append(segment).append(".mp3\n");
        }
        return playlist.toString();
    }

    /**
     * Live HLS segment number: its silence behind an ID3 tag whose PRIV frame com.apple.streaming.transportStreamTimestamp
     * holds the segment's start (33-bit, 90 kHz), which places packed audio in HLS; the player waits for it from the
     * second segment on. The tag's sizes stay under 128, so they read the same as plain and synchsafe integers.
     */
    static byte[] liveSegment(long number) {
        byte[] owner = "com.apple.streaming.transportStreamTimestamp\0".getBytes(StandardCharsets.ISO_8859_1);
        byte[] audio = silence(SEGMENT_SECONDS * 1000);
        ByteBuffer segment = ByteBuffer.allocate(20 + owner.length + 8 + audio.length);
        segment.put("ID3".getBytes(StandardCharsets.ISO_8859_1)).put(new byte[]{4, 0, 0}).putInt(10 + owner.length + 8);
        segment.put("PRIV".getBytes(StandardCharsets.ISO_8859_1)).putInt(owner.length + 8).putShort((short) 0).put(owner);
        segment.putLong(number * SEGMENT_SECONDS * 90_000 & 0x1FFFFFFFFL).put(audio);
        return segment.array();
    }

    private static void writeTitle(OutputStream out, String title) throws IOException {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        out.write(blocks);
        out.write(Arrays.copyOf(text, blocks * 16));
    }

    /** A square PNG in one colour taken from the name, so different pictures look different. */
    static byte[] placeholderImage(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((name.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.8f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
