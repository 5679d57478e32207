package com.prisario.music;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Writes silent WAV files (44.1 kHz, 16-bit mono) for the tests. */
public final class Wav {

    private Wav() {
    }

    /** A silent WAV of {@code dataBytes} bytes of samples (88200 = one second) in a temp folder. */
    public static File write(String name, int dataBytes) throws IOException {
        // 44 header bytes, then samples left at zero by allocate, which gives silence.
        ByteBuffer b = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN);
        // 36 + dataBytes is the file length minus 8; 88200 is 44100 samples × 2 bytes.
        b.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataBytes);
        // A new temp folder per call lets equal names coexist.
        File file = new File(Files.createTempDirectory("wav").toFile(), name);
        Files.write(file.toPath(), b.array());
        return file;
    }
}
